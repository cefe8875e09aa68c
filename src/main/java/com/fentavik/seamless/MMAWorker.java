/*
 * Builds a SeamlessMMAView banner container for the given ad id, size and entity, and fills it
 * from the first ad model that InstreamAdsManager returns. The constructor starts the lookup. Its
 * callback creates the container, hands it the BannerManagerListener and builds a keyword string
 * from the model's targets. On the UI thread of the still-live Activity, it then loads either a
 * MoPub banner or a Google AdView sized from the model. Both network paths end in the same steps
 * on the container: on load it is made visible and given the ad view, and on failure it is told
 * and hidden. destroyAd releases whichever network view was created.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.GoogleAdRequestProvider;
import com.fentavik.seamless.view.SeamlessMMAView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MMAWorker implements MoPubView.BannerAdListener {
	MoPubView moPubView;
	AdView googleAdView;
	SeamlessMMAView adView;
	Context context;
	WeakReference<Activity> activityWeak;
	String category;
	String adSize;
	String type;
	boolean isLeaderBoard;

	public MMAWorker(Context context, String adSize, String adId, String entity, BannerManagerListener bannerManagerListener, String category, boolean isLeaderBoard) {
		this.context = context;
		this.category = category;
		this.adSize = adSize;
		this.type = entity;
		this.isLeaderBoard = isLeaderBoard;

		// The context must be an Activity, since it is cast here and the cast throws otherwise; it
		// is held weakly so a pending lookup does not keep it alive.
		this.activityWeak = new WeakReference<Activity>((Activity) context);
		mmaWorker(context, adId, adSize, bannerManagerListener, category, entity, isLeaderBoard);
	}

	private void mmaWorker(final Context context, final String adId, String size, final BannerManagerListener bannerManagerListener, final String category, String entity, final boolean isLeaderBoard) {
		InstreamAdsManager.onActivityCreate(adId, entity, size, isLeaderBoard, new OnJobDoneListener<List<InstreamAdModel>>() {

			@Override
			public void onJobDone(int jobCode, final List<InstreamAdModel> result) {
				final Activity activity = activityWeak.get();
				// A fresh container is created on every callback, before the result is checked, so
				// even a null or empty result is reported through adFailed on a container wired to
				// the listener.
				adView = new SeamlessMMAView(context);
				adView.setBannerManagerListener(bannerManagerListener);
				if (result == null || result.isEmpty()) {
					adView.adFailed();
					return;
				}
				// If the Activity has been collected, nothing more happens and the container stays
				// empty.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							StringBuilder stringBuilder = new StringBuilder(100);
							if (result.isEmpty()) {
								return; // ad failed
							}
							final InstreamAdModel sampleModel = result.get(0);

							// No ad is requested without a target list
							if (sampleModel.getTargetList() == null) {
								return;
							}
							// Only the first model's targets are used; each adds one keyword
							// fragment, and the last character of the joined text is then removed.
							for (int i = 0; i < result.get(0).getTargetList().size(); i++) {
								Target targetModel = result.get(0).getTargetList().get(i);
								stringBuilder.append(InstreamAdModel.getTargetKeywords(context, targetModel, DeviceUtilities.getCurrentDevice()));
							}
							if (stringBuilder.length() > 0) {
								stringBuilder.setLength(stringBuilder.length() - 1);
							}

							
							// MoPub receives the keyword text even when it is empty; its events
							// come back to this class through the BannerAdListener methods below.
							if ("mopub".equals(sampleModel.getSource())) { //mopub
								adView.setBannerManagerListener(bannerManagerListener);
								moPubView = new MoPubView(context);
								moPubView.setAdUnitId(sampleModel.getAdUnitId());
								moPubView.setKeywords(stringBuilder.toString());
								moPubView.loadAd();
								moPubView.setBannerAdListener(MMAWorker.this);
							} else { //google
								final AdView mGoogleAdView = new AdView(context);
								// Kept in a field so destroyAd can release it.
								googleAdView = mGoogleAdView;

								AdListener adLis = new AdListener() {
									@Override
									public void onAdClosed() {
										super.onAdClosed();
									}

									@Override
									public void onAdFailedToLoad(int i) {
										
										// A Google load failure takes the same path as
										// onBannerFailed: the container is told, then hidden.
										adView.adFailed();
										adView.setVisibility(View.GONE);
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
										adView.setVisibility(View.VISIBLE);
										// A View may have only one parent, so whatever parent
										// holds the ad view is cleared before the ad view is added
										// to the container.
										if (mGoogleAdView.getParent() != null) {
											((ViewGroup) mGoogleAdView.getParent()).removeAllViews();
										}
										adView.addView(mGoogleAdView);
										adView.adLoaded();
									}
								};

								adView.setBannerManagerListener(bannerManagerListener);
								mGoogleAdView.setAdListener(adLis);
								mGoogleAdView.setAdUnitId(sampleModel.getAdUnitId());
								// The model's width and height are matched to a standard Google
								// size by calculateAdSize; a null result leaves the AdView without
								// a size.
								AdSize bannerSize = calculateAdSize(sampleModel.getSize().getWidth(), sampleModel.getSize().getHeight());
								if (bannerSize != null) {
									mGoogleAdView.setAdSize(bannerSize);
								}
								String key = stringBuilder.toString();
								//Pre processing for Google ads targeting format.
								if (key.contains(".")) {
									// The dot is quoted because replaceAll takes a regex; with the
									// colon step below, "os.14:en" ends up as "os_14_en".
									key = key.replaceAll(Pattern.quote("."), Matcher.quoteReplacement("_"));
								}
								if (key.contains(":")) {
									key = key.replaceAll(Pattern.quote(":"), Matcher.quoteReplacement("_"));
								}
								
								//Check for content url and request the Ad accordingly.
								GoogleAdRequestProvider adRequestProvider = GoogleAdRequestProvider.sharedInstance();
								AdRequest adRequest = null;
								// Banner settings come from the shared provider in both branches;
								// only the content URL differs.
								if (adRequestProvider.getContentURLBanner() != null) {
									//With content url
									adRequest = new AdRequest.Builder().addKeyword("sdfp="+key)
											.setBirthday(adRequestProvider.getBirthdayBanner())
											.setGender(adRequestProvider.getGenderBanner())
											.tagForChildDirectedTreatment(adRequestProvider.isChildTreatmentEnabledBanner())
											.setLocation(adRequestProvider.getLocationBanner())
											.setContentUrl(adRequestProvider.getContentURLBanner())
											.build();
								}
								else {
									//without content url
									adRequest = new AdRequest.Builder().addKeyword("sdfp="+key)
											.setBirthday(adRequestProvider.getBirthdayBanner())
											.setGender(adRequestProvider.getGenderBanner())
											.tagForChildDirectedTreatment(adRequestProvider.isChildTreatmentEnabledBanner())
											.setLocation(adRequestProvider.getLocationBanner())
											.build();
								}								
								// The request is sent only when a size was matched and a unit id
								// is set; otherwise neither load nor failure reaches the
								// container.
								if (mGoogleAdView.getAdSize() != null && mGoogleAdView.getAdUnitId() != null) {
									mGoogleAdView.loadAd(adRequest);
								}
							}
						}
					});
				}
			}
		}, category, context);
	}

	/**
	 * Gives every ad the same target list, in place. MAIA ads pass it to each of their sub-models
	 * instead of holding it themselves. The returned list holds the same model objects in the same
	 * order.
	 */
	private List<InstreamAdModel> arrangeTargetingStats(List<InstreamAdModel> adList, List<Target> targetList) {
		List<InstreamAdModel> arrangedList = new ArrayList<InstreamAdModel>();
		for (int i = 0; i < adList.size(); i++) {
			InstreamAdModel adModel = adList.get(i);
			if (adModel.getType() == InstreamAdModel.ADTYPE.MAIA) { // MAIA
				List<InstreamAdModel> adModelTarget = adModel.getSubInstreamAdModelList();
				for (int j = 0; j < adModelTarget.size(); j++) {
					InstreamAdModel subModel = adModelTarget.get(j);
					subModel.setTargetList(targetList); // same targetList
				}
			} else {
				adModel.setTargetList(targetList);
			}
			arrangedList.add(adModel);
		}
		return arrangedList;
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		// The container is shown, the banner is detached from any earlier parent and added, and
		// then adLoaded is called, as in the Google path.
		adView.setVisibility(View.VISIBLE);
		if (banner.getParent() != null) {
			((ViewGroup) banner.getParent()).removeAllViews();
		}
		adView.addView(banner);
		adView.adLoaded();
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		adView.adFailed();
		adView.setVisibility(View.GONE);
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		String href = null;
		// The click is forwarded to the container with the first link in the banner's response
		// markup, or with null.
		if (!TextUtils.isEmpty(banner.getResponseString())) {
			href = getHref(banner.getResponseString());
		}
		adView.adClicked(banner, href);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
	}

	public void destroyAd() {
		// Either view may be null, because only the network chosen by the first model gets a view.
		if (moPubView != null) {
			moPubView.destroy();
		}
		if (googleAdView != null) {
			googleAdView.destroy();
		}
	}

	public String getHref(String html) {
		// The non-greedy group returns the first quoted href value only; no match gives null.
		Pattern p = Pattern.compile("href=\"(.*?)\"");
		Matcher m = p.matcher(html);
		String result = null;
		if (m.find()) {
			result = m.group(1);
		}
		return result;
	}

	private AdSize calculateAdSize(int width, int height) {
		// Sizes are tried in this order: BANNER 320x50, MEDIUM_RECTANGLE 300x250, FULL_BANNER
		// 468x60, LEADERBOARD 728x90. The first one that both the width and the height fit within
		// is returned. For 468x60 the first two fail on width and FULL_BANNER matches. For 400x200
		// none fits on both sides, so the method returns null.
		if (width <= AdSize.BANNER.getWidth() && height <= AdSize.BANNER.getHeight()) {
			return AdSize.BANNER;
		} else if (width <= AdSize.MEDIUM_RECTANGLE.getWidth() && height <= AdSize.MEDIUM_RECTANGLE.getHeight()) {
			return AdSize.MEDIUM_RECTANGLE;
		} else if (width <= AdSize.FULL_BANNER.getWidth() && height <= AdSize.FULL_BANNER.getHeight()) {
			return AdSize.FULL_BANNER;
		} else if (width <= AdSize.LEADERBOARD.getWidth() && height <= AdSize.LEADERBOARD.getHeight()) {
			return AdSize.LEADERBOARD;
		} else {
			return null;
		}
	}
}
