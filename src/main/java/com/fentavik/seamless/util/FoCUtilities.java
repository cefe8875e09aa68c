package com.fentavik.seamless.util;

import java.util.List;

/**
 * Tells whether a URL may be called free of charge: it must start with an entry of the
 * manifest's whitelist.
 */
public class FoCUtilities {

	private static FoCUtilities sharedInstance = null;

	public static synchronized FoCUtilities sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FoCUtilities();
		}
		return sharedInstance;
	}

	public boolean isInWhiteList(String url) {
		List<String> whiteList = WhiteListUtil.sharedInstance().getWhiteList();
		if (url == null || whiteList == null) {
			return false;
		}
		for (String entry : whiteList) {
			if (entry != null && !entry.isEmpty() && url.startsWith(entry)) {
				return true;
			}
		}
		return false;
	}
}
