package com.fentavik.seamless.util;

import java.util.Locale;

/**
 * The content categories an app can give a placement, and the names the ad server knows them by.
 */
public class AdCategory {

	public enum AdCategories {
		GENERAL, NEWS, SPORTS, ENTERTAINMENT, TECHNOLOGY, FINANCE, LIFESTYLE, GAMES
	}

	/**
	 * The server's name for a category, e.g. SPORTS gives "sports"; no category gives "".
	 */
	public static String generateProperAdCategories(AdCategories category) {
		return category == null ? "" : category.name().toLowerCase(Locale.ENGLISH);
	}
}
