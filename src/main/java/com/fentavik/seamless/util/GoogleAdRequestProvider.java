/*
 * Holds ad-targeting values for two placements, banner and interstitial, in one instance that is
 * created on the first call to sharedInstance. Callers either set all five values for a placement
 * at once through the setGoogleExtraParams methods or set them one at a time, and readers fetch
 * them through the getters. Banner and interstitial values live in separate fields, so writing one
 * placement never changes the other.
 */
package com.fentavik.seamless.util;

import android.location.Location;
import android.text.TextUtils;

import java.util.Date;

public class GoogleAdRequestProvider {

	private static GoogleAdRequestProvider sharedInstance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GoogleAdRequestProvider sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new GoogleAdRequestProvider();
		}

		return sharedInstance;
	}

	private GoogleAdRequestProvider() {

	}

	public void setGoogleExtraParamsBanner(String contentURL, Date birthday,
			int gender, Location location, boolean isChild) {

		// A null or empty content URL is stored as null, so the getter returns null and never "".
		// For example, "" leads to setContentURLBanner(null).
		if (null != contentURL && !TextUtils.isEmpty(contentURL)) {
			setContentURLBanner(contentURL);
		} else {
			setContentURLBanner(null);
		}

		// Passing null stores null, which clears any birthday set by an earlier call.
		if (null != birthday) {
			setBirthdayBanner(birthday);
		} else {
			setBirthdayBanner(null);
		}

		// Gender is stored as given, with no range check.
		setGenderBanner(gender);

		if (null != location) {
			setLocationBanner(location);
		} else {
			setLocationBanner(null);
		}

		setChildTreatmentEnabledBanner(isChild);

	}

	/**
	 * Does the same as the banner method but writes only the interstitial fields.
	 */
	public void setGoogleExtraParamsInterstitial(String contentURL,
			Date birthday, int gender, Location location, boolean isChild) {
		if (null != contentURL && !TextUtils.isEmpty(contentURL)) {
			setContentURLInterstitial(contentURL);
		} else {
			setContentURLInterstitial(null);
		}

		if (null != birthday) {
			setBirthdayInterstitial(birthday);
		} else {
			setBirthdayInterstitial(null);
		}

		setGenderInterstitial(gender);

		if (null != location) {
			setLocationInterstitial(location);
		} else {
			setLocationInterstitial(null);
		}

		setChildTreatmentEnabledInterstitial(isChild);

	}

	/**
	 * Until a setter runs, the getters return these defaults: null, false or 0.
	 */
	private String contentURLInterstitial = null;
	private String contentURLBanner = null;
	private boolean childTreatmentEnabledBanner = false;
	private boolean childTreatmentEnabledInterstitial = false;
	private int genderInterstitial = 0;
	private int genderBanner = 0;
	private Date birthdayInterstitial = null;
	private Date birthdayBanner = null;
	private Location locationInterstitial = null;
	private Location locationBanner = null;

	public int getGenderInterstitial() {
		return genderInterstitial;
	}

	public void setGenderInterstitial(int genderInterstitial) {
		this.genderInterstitial = genderInterstitial;
	}

	public int getGenderBanner() {
		return genderBanner;
	}

	public void setGenderBanner(int genderBanner) {
		this.genderBanner = genderBanner;
	}

	public Date getBirthdayInterstitial() {
		return birthdayInterstitial;
	}

	public void setBirthdayInterstitial(Date dateGiven) {
		this.birthdayInterstitial = dateGiven;
	}

	public Date getBirthdayBanner() {
		return birthdayBanner;
	}

	public void setBirthdayBanner(Date dateGiven) {
		this.birthdayBanner = dateGiven;
	}

	public Location getLocationInterstitial() {
		return locationInterstitial;
	}

	public void setLocationInterstitial(Location locationInterstitial) {
		this.locationInterstitial = locationInterstitial;
	}

	public Location getLocationBanner() {
		return locationBanner;
	}

	public void setLocationBanner(Location locationBanner) {
		this.locationBanner = locationBanner;
	}

	public String getContentURLInterstitial() {
		return contentURLInterstitial;
	}

	public void setContentURLInterstitial(String contentURLInterstitial) {
		this.contentURLInterstitial = contentURLInterstitial;
	}

	public String getContentURLBanner() {
		return contentURLBanner;
	}

	public void setContentURLBanner(String contentURLBanner) {
		this.contentURLBanner = contentURLBanner;
	}

	public boolean isChildTreatmentEnabledInterstitial() {
		return childTreatmentEnabledInterstitial;
	}

	public void setChildTreatmentEnabledInterstitial(
			boolean childTreatmentEnabled) {
		this.childTreatmentEnabledInterstitial = childTreatmentEnabled;
	}

	public boolean isChildTreatmentEnabledBanner() {
		return childTreatmentEnabledBanner;
	}

	public void setChildTreatmentEnabledBanner(boolean childTreatmentEnabled) {
		this.childTreatmentEnabledBanner = childTreatmentEnabled;
	}

}
