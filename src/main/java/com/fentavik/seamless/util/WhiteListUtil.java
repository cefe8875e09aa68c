package com.fentavik.seamless.util;

import java.util.List;

/**
 * The whitelist of URLs that the last manifest sent; null when the manifest had none.
 */
public class WhiteListUtil {

	private static WhiteListUtil sharedInstance = null;

	private List<String> whiteList = null;

	public static synchronized WhiteListUtil sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new WhiteListUtil();
		}
		return sharedInstance;
	}

	public List<String> getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(List<String> whiteList) {
		this.whiteList = whiteList;
	}
}
