/*
 * Loads one full-screen ad for the given ad id and entity, picking the ad network from the first
 * ad model that InstreamAdsManager returns. The constructor starts the lookup at once. Its
 * callback builds a keyword string from that model's targets. Then, on the UI thread of the
 * still-live Activity, it either loads a MoPub interstitial or loads a Google interstitial. For
 * MoPub, this class forwards the interstitial's events to the InterstitialManagerListener; the
 * Google interstitial shows itself as soon as it loads. The MoPub interstitial is kept in a field
 * so destroyAd can release it.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.GoogleAdRequestProvider;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterstitialWorker implements MoPubInterstitial.InterstitialAdListener {
	MoPubInterstitial mInterstitial;
	InterstitialManagerListener listener;
	Context context;
	WeakReference<Activity> activityWeak;
	String category;
	String type;
	int orientation;

	/**
	 * The context must be an Activity, because it is cast for the weak reference and the cast
	 * throws otherwise. In landscape the entity sent to the lookup gets the suffix "land", so
	 * "home" becomes "homeland", while the type field keeps the plain entity.
	 */
	public InterstitialWorker(Context context, String adId, String entity, InterstitialManagerListener interstitialManagerListener, String category, int orientation) {
		this.context = context;
		listener = interstitialManagerListener;
		this.category = category;
		this.type = entity;
		// Held weakly so a pending lookup does not keep a finished Activity alive; if it has been
		// collected by the time the result arrives, no ad is loaded.
		this.activityWeak = new WeakReference<Activity>((Activity) context);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			interstitialWorker(context, adId, interstitialManagerListener, category, entity + "land");
		} else {
			interstitialWorker(context, adId, interstitialManagerListener, category, entity);
		}
	}

	private void interstitialWorker(Context context, String adId, InterstitialManagerListener interstitialManagerListener, String category, String entity) {
		InstreamAdsManager.onActivityCreate(adId, entity, null, false, new OnJobDoneListener<List<InstreamAdModel>>() {

			@Override
			public void onJobDone(int jobCode, final List<InstreamAdModel> result) {
				final Activity activity = activityWeak.get();
				// A null or empty result ends the request here, and the listener is not called.
				if (result == null || result.isEmpty()) {
					return;
				}
				if (activity != null) {
					// Ad objects are created and loaded on the main thread, so the rest of the
					// work is posted there.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							StringBuilder stringBuilder = new StringBuilder(100);
							if (result.isEmpty()) {
								return; // ad failed
							}

							// Only the first model's targets are used; each yields a keyword
							// fragment that is appended with no separator added here.
							if (result.get(0).getTargetList() != null) {
								for (int i = 0; i < result.get(0).getTargetList().size(); i++) {
									Target targetModel = result.get(0).getTargetList().get(i);
									stringBuilder.append(InstreamAdModel.getTargetKeywords(context, targetModel, DeviceUtilities.getCurrentDevice()));
								}
								if (stringBuilder.length() > 0) {
									// Removes the final character of the joined fragments.
									stringBuilder.setLength(stringBuilder.length() - 1);
								}
							}

							
							InstreamAdModel model = result.get(0);
							if ("mopub".equals(model.getSource())) { //mopub
								mInterstitial = new MoPubInterstitial(activity, result.get(0).getAdUnitId());
								// MoPub gets keywords only when at least one target produced text.
								if (!TextUtils.isEmpty(stringBuilder.toString())) { //adding only if exists.
									mInterstitial.setKeywords(stringBuilder.toString());
								}
								mInterstitial.setInterstitialAdListener(InterstitialWorker.this);
								mInterstitial.load();
							} else { //google
								final InterstitialAd mGoogleInterstitial = new InterstitialAd(context);
								mGoogleInterstitial.setAdUnitId(model.getAdUnitId());
								
								AdListener adLis = new AdListener() {
									@Override
									public void onAdClosed() {
										super.onAdClosed();
									}

									@Override
									public void onAdFailedToLoad(int i) {
										super.onAdFailedToLoad(i);
									}

									@Override
									public void onAdLeftApplication() {
										super.onAdLeftApplication();
									}

									@Override
									public void onAdOpened() {
										super.onAdOpened();
									}

									@Override
									public void onAdLoaded() {
										// The Google interstitial is shown from its own load
										// callback, without any call to the manager listener.
										if (mGoogleInterstitial.isLoaded()) {
											mGoogleInterstitial.show();
										}
									}
								};
								mGoogleInterstitial.setAdListener(adLis);

								String key = stringBuilder.toString();
								//Pre processing for Google ads targeting format.
								if (key.contains(".")) {
									// replaceAll treats its first argument as a regex, so the dot
									// is quoted; an unquoted "." would replace every character.
									// For example "os.14:en" becomes "os_14_en" after both
									// replacements.
									key = key.replaceAll(Pattern.quote("."), Matcher.quoteReplacement("_"));
								}
								if (key.contains(":")) {
									key = key.replaceAll(Pattern.quote(":"), Matcher.quoteReplacement("_"));
								}

								//Check for content url and request the Ad accordingly.
								GoogleAdRequestProvider adRequestProvider = GoogleAdRequestProvider.sharedInstance();
								AdRequest adRequest = null;
								// Both branches send the same keyword and interstitial settings
								// from the shared provider; the content URL is added only when one
								// is set.
								if (adRequestProvider.getContentURLInterstitial() != null) {
									//With content url
									adRequest = new AdRequest.Builder().addKeyword("sdfp="+key)
											.setBirthday(adRequestProvider.getBirthdayInterstitial())
											.setGender(adRequestProvider.getGenderInterstitial())
											.setLocation(adRequestProvider.getLocationInterstitial())
											.tagForChildDirectedTreatment(adRequestProvider.isChildTreatmentEnabledInterstitial())
											.setContentUrl(adRequestProvider.getContentURLInterstitial())
											.build();													
								}
								else {
									//without content url
									adRequest = new AdRequest.Builder().addKeyword("sdfp="+key)
											.setBirthday(adRequestProvider.getBirthdayInterstitial())
											.setGender(adRequestProvider.getGenderInterstitial())
											.tagForChildDirectedTreatment(adRequestProvider.isChildTreatmentEnabledInterstitial())
											.setLocation(adRequestProvider.getLocationInterstitial())
											.build();	
								}								
								if (mGoogleInterstitial.getAdUnitId() != null) {
									mGoogleInterstitial.loadAd(adRequest);
								}
							}
						}
					});
				}
			}
		}, category, context);
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// Only a ready interstitial is passed on, with true as the second argument; the listener
		// is set again on that instance before it is handed over.
		if (interstitial.isReady()) {
			interstitial.setInterstitialAdListener(this);
			listener.onInterstitialLoad(interstitial, true);
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		listener.onInterstitialFailed(errorCode.toString());
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		String href = null;
		// The click is reported with the first link found in the ad's response markup, or null
		// when there is no response or no link.
		if (!TextUtils.isEmpty(interstitial.getResponseString())) {
			href = getHref(interstitial.getResponseString());
		}
		listener.onInterstitialClicked(interstitial, href);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		listener.onInterstitialDismissed(interstitial);
	}

	public void destroyAd() {
		// Releases the MoPub interstitial and drops the listener; since the listener is then null,
		// a second call does nothing.
		if (mInterstitial != null && listener != null) {
			mInterstitial.destroy();
			listener = null;
		}
	}

	public String getHref(String html) {
		// The non-greedy group stops at the first closing quote, so text holding href="a" and
		// later href="b" yields "a"; with no match the method returns null.
		Pattern p = Pattern.compile("href=\"(.*?)\"");
		Matcher m = p.matcher(html);
		String result = null;
		if (m.find()) {
			result = m.group(1);
		}
		return result;
	}
}
