/*
 * Builds a banner placement from Builder settings and starts it at once: the constructor copies
 * every setting, writes the Google request extras into the shared GoogleAdRequestProvider and
 * creates an MMAWorker. Because the provider is shared, each build replaces the banner extras left
 * by any earlier build. All settings must go on the Builder before build(), since the built object
 * has no setters, and destroyAd passes teardown on to the worker.
 */
package com.fentavik.seamless;

import android.content.Context;
import android.location.Location;

import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.GoogleAdRequestProvider;

import java.util.Date;

public class BannerManager {

	final Context context;
	final String entity;
	final AdCategory.AdCategories category;
	final boolean isLeaderBoard;
	final BannerManagerListener listener;
	final String adSize;
	MMAWorker mmaWorker;
	/**
	 * Gender codes for setGender; an unset gender stays 0, which matches neither.
	 */
	final public static int GENDER_MALE = 1;
	final public static int GENDER_FEMALE = 2;
	final String contentURL;
	final Date birthday;
	final int gender;
	final Location location;
	final boolean childTreatment;

	/**
	 * Size strings for the Builder's adSize, written as width x height.
	 */
	final public static String BANNER = "320x50";
	final public static String MRE = "300x250";

	private BannerManager(final Builder builder) {
		context = builder.context;
		entity = builder.entity;
		category = builder.category;
		isLeaderBoard = builder.isLeaderBoard;
		adSize = builder.adSize;

		contentURL = builder.contentURL;
		birthday = builder.birthday;
		gender = builder.gender;
		location = builder.location;
		childTreatment = builder.childTreatment;

		listener = builder.listener;
		mmaWorker();
	}

	/**
	 * Sets the provider's banner extras first, then creates the worker with ad type "banner" and
	 * the category expanded by AdCategory.generateProperAdCategories.
	 */
	private void mmaWorker() {
		GoogleAdRequestProvider.sharedInstance().setGoogleExtraParamsBanner(contentURL,
				birthday,
				gender,
				location,
				childTreatment);

		mmaWorker = new MMAWorker(context, adSize, entity, "banner", listener, AdCategory.generateProperAdCategories(category), isLeaderBoard);
	}

	public void destroyAd() {
		if (mmaWorker != null)
			mmaWorker.destroyAd();
	}

	public static final class Builder {
		private Context context;
		private String entity;
		private AdCategory.AdCategories category;
		private String adSize;
		private boolean isLeaderBoard;
		private BannerManagerListener listener;

		private String contentURL;
		private Date birthday;
		private int gender;
		private Location location;
		private boolean childTreatment;

		/**
		 * Context and size are required up front; every other setting defaults to null, false or
		 * 0.
		 */
		public Builder(final Context context, final String adSize) {
			this.context = context;
			this.adSize = adSize;
		}

		public final Builder entity(final String value) {
			entity = value;
			return this;
		}

		public final Builder category(final AdCategory.AdCategories value) {
			category = value;
			return this;
		}

		public final Builder isLeaderBoard(final boolean value) {
			isLeaderBoard = value;
			return this;
		}

		public final Builder listener(final BannerManagerListener value) {
			listener = value;
			return this;
		}


		/*
		*
		*GoogleAdRequestProvider extra parameters
		 */
		public final Builder setContentURL(final String contentURL) {
			this.contentURL = contentURL;
			return this;
		}

		public final Builder setBirthday(final Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public final Builder setGender(final int gender) {
			this.gender = gender;
			return this;
		}

		public final Builder setLocation(final Location location) {
			this.location = location;
			return this;
		}

		public final Builder setChildTreatmentEnabled(final boolean childTreatment) {
			this.childTreatment = childTreatment;
			return this;
		}

		public BannerManager build() {
			return new BannerManager(this);
		}
	}

}
