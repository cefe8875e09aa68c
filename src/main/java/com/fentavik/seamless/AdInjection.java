/*
 * Turns a list of InstreamAdModel placements into ad rows merged into a host list, either a
 * ListAdapter (generateAdContainers) or a RecyclerView.Adapter (generateRecyclerAdContainers).
 * Each method wraps the host adapter at once, returns the wrapper, and starts one load per model:
 * MoPub native fetches for MAIA groups and custom native ads, and MoPub or Google banners for the
 * rest. Load callbacks store the ad in the model, mark it loaded, mostly report it to
 * injectionListener and refresh the wrapper, locking on the wrapper so their updates don't
 * interleave. Which constructor was used decides which host adapter, listener and layout manager
 * fields are set, so each generate method needs its matching constructor.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fentavik.seamless.adapter.AdvertisementAdapter;
import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.adapter.SeamlessRecyclerAdapterNew;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.listener.FeedAdPlacementListener;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.listener.RecyclerFeedListener;
import com.fentavik.seamless.model.CustomNativeAd;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.GoogleAdRequestProvider;
import com.fentavik.seamless.util.MoPubNativeUtility;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdInjection {

	/**
	 * Set only by the list constructor; the recycler constructor leaves it null, so the null
	 * checks in the recycler path skip every onAdInjected call.
	 */
	private FeedAdPlacementListener injectionListener;
	private Context context;
	private Adapter adapter;
	private RecyclerView.Adapter rAdapter;
	private CustomizationHelper customizationHelper;
	private Activity activity;
	private FeedListener listener;
	private RecyclerFeedListener recyclerFeedListener;
	/**
	 * Read once at construction and null when no RecyclerView was given; null turns off the
	 * scroll-back-to-top step after a recycler load.
	 */
	private RecyclerView.LayoutManager lm;
	/**
	 * Used only to decide whether MAIA groups fit the list: a GridView with more than one column
	 * does not.
	 */
	private View userViewGroup;
	/**
	 * Only the first binder is used, for each CustomNativeAd built after a native load; a null or
	 * empty list leaves the binder unset.
	 */
	private ArrayList<CustomViewBinder> viewBinder;

	/**
	 * List-mode constructor: sets adapter, listener, injectionListener and userViewGroup, and
	 * leaves rAdapter, recyclerFeedListener and lm null.
	 */
	public AdInjection(Context context, Adapter adapter, CustomizationHelper customizationHelper, Activity activity, FeedAdPlacementListener injectionListener, View userViewGroup, FeedListener listener, ArrayList<CustomViewBinder> viewBinder) {
		this.context = context;
		this.adapter = adapter;
		this.activity = activity;
		this.customizationHelper = customizationHelper;
		this.injectionListener = injectionListener;
		this.userViewGroup = userViewGroup;
		this.listener = listener;
		this.viewBinder = viewBinder;
	}

	/**
	 * Recycler-mode constructor: leaves adapter, listener, injectionListener and userViewGroup
	 * null.
	 */
	public AdInjection(Context context, RecyclerView.Adapter adapter, RecyclerView recyclerView, CustomizationHelper customizationHelper, Activity activity, RecyclerFeedListener recyclerFeedListener, ArrayList<CustomViewBinder> viewBinder) {
		this.context = context;
		this.rAdapter = adapter;
		this.activity = activity;
		this.recyclerFeedListener = recyclerFeedListener;
		this.customizationHelper = customizationHelper;
		this.viewBinder = viewBinder;
		if (recyclerView != null)
			lm = recyclerView.getLayoutManager();
	}

	/**
	 * Wraps rAdapter and starts one asynchronous load per model in result; each success notifies
	 * a change of the row at that model's getIndex(), so the returned adapter fills in as responses
	 * arrive.
	 */
	public RecyclerView.Adapter generateRecyclerAdContainers(final List<InstreamAdModel> result) {
		int originalItemSize = result.size();
		final SeamlessRecyclerAdapterNew seamlessRecyclerAdapter = new SeamlessRecyclerAdapterNew(context,
				result,
				rAdapter,
				customizationHelper,
				ViewImpressionObserver.
						newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener())
				, new UnitConverter(),
				viewBinder);

		for (int i = 0; i < originalItemSize; i++) {
			final InstreamAdModel model = result.get(i);

			// In recycler mode every MAIA model is treated as a group of native sub-ads, whatever
			// its source.
			if (model.getType() == InstreamAdModel.ADTYPE.MAIA) {
				List<InstreamAdModel> maiaList = model.getSubInstreamAdModelList();
				int maiaListSize = maiaList.size();
				// maiaList keeps the original sub-ads for issuing the fetches, while the model
				// gets a new SortedInstreamAdModelList that each successful sub-ad is added to as
				// it arrives.
				model.setSubInstreamAdModelList(new InstreamAdModel.SortedInstreamAdModelList(maiaListSize));
				for (int j = 0; j < maiaListSize; j++) {
					final InstreamAdModel maia = maiaList.get(j);
					MoPubNativeUtility.shareInstance(maia).fetchNativeResponseAsych(activity, new OnJobDoneListener<Object>() {
						@Override
						public void onJobDone(int responseCode, Object r) {
							// The response is stored even when null, so a failed fetch clears the
							// sub-ad's advertisement; only non-null responses touch the model's
							// list and the adapter.
							maia.setAdvertisement(r);
							if (r != null) {
								synchronized (seamlessRecyclerAdapter) {
									// An empty list means this is the group's first success, so
									// the group is marked loaded and reported once, before this
									// sub-ad is added.
									if (model.getSubInstreamAdModelList().size() == 0) {
										model.setLoaded(true);
										if (injectionListener != null) {
											injectionListener.onAdInjected(model.getIndex());
										}
									}
									maia.setAdvertisement(r);
									model.getSubInstreamAdModelList().add(maia);
									// The whole group sits in one row at model.getIndex(), so only
									// that row is refreshed.
									seamlessRecyclerAdapter.notifyItemChanged(model.getIndex());
									if (lm != null) {
										if (lm instanceof LinearLayoutManager) {
											// If the top item was fully visible, scroll back to 0
											// so an ad filled in at the top is shown instead of
											// leaving the viewport where it was.
											if (((LinearLayoutManager.class.cast(lm)).findFirstCompletelyVisibleItemPosition() == 0)) {
												lm.scrollToPosition(0);
											}
										}
									}
								}
							}
						}
					});
				}
			} else if (model.getType() == InstreamAdModel.ADTYPE.CUSTOM_NATIVE_AD_ && "mopub".equals(model.getSource())) {
				// A MoPub custom native ad fetches one response for the model itself rather than
				// for sub-ads.
				MoPubNativeUtility.shareInstance(model).fetchNativeResponseAsych(activity, new OnJobDoneListener<Object>() {
					@Override
					public void onJobDone(int responseCode, Object r) {
						model.setAdvertisement(r);
						if (r != null) {
							synchronized (seamlessRecyclerAdapter) {
								seamlessRecyclerAdapter.notifyItemChanged(model.getIndex());
								// A null CustomNativeAd marks this model's first response; later
								// responses replace the CustomNativeAd and advertisement without
								// reporting again.
								if (model.getCustomNativeAd() == null) {
									model.setLoaded(true);
									if (injectionListener != null) {
										injectionListener.onAdInjected(model.getIndex());
									}
								}
								CustomNativeAd customNativeAd = new CustomNativeAd();
								if (viewBinder != null) {
									if (!viewBinder.isEmpty())
										customNativeAd.setCustomViewBinder(viewBinder.get(0));
								}
								model.setCustomNativeAd(customNativeAd);
								model.setAdvertisement(r);
								seamlessRecyclerAdapter.notifyItemChanged(model.getIndex());
								if (lm != null) {
									if (lm instanceof LinearLayoutManager) {
										// Same top-of-list check as in the MAIA branch.
										if (((LinearLayoutManager.class.cast(lm)).findFirstCompletelyVisibleItemPosition() == 0)) {
											lm.scrollToPosition(0);
										}
									}
								}
							}
						}
					}
				});
			} else {
				// Every other model, whatever its source, loads as a MoPub banner; its keywords
				// are every target's keyword string for the current device, appended in order.
				StringBuilder stringBuilder = new StringBuilder();
				for (int a = 0, targetQuantity = model.getTargetList().size(); a < targetQuantity; a++) {
					Target target = model.getTargetList().get(a);
					stringBuilder.append(InstreamAdModel.getTargetKeywords(context, target,
							DeviceUtilities.getCurrentDevice()));
				}
				// Drops the final character of the joined keywords; the length check keeps
				// setLength from getting -1 when there are no targets or all gave empty strings.
				if (stringBuilder.length() > 0) {

					stringBuilder.setLength(stringBuilder.length() - 1);

				}
				MoPubView mopubView = new MoPubView(context);
				// An empty keyword string is not passed to the view.
				if (!TextUtils.isEmpty(stringBuilder.toString()))
					mopubView.setKeywords(stringBuilder.toString());
				mopubView.setAdUnitId(model.getAdUnitId());
				// Autorefresh is off so the row's ad changes only when this code loads it;
				// onBannerLoaded turns it off again on the loaded banner.
				mopubView.setAutorefreshEnabled(false);
				mopubView.loadAd();
				mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {

					@Override
					public void onBannerLoaded(MoPubView banner) {
						// Unlike the native paths, every banner load marks the model loaded and
						// reports it, with no first-response check.
						synchronized (seamlessRecyclerAdapter) {
							banner.setAutorefreshEnabled(false);
							model.setAdvertisement(banner);
							model.setLoaded(true);
							if (injectionListener != null) {
								injectionListener.onAdInjected(model.getIndex());
							}
							seamlessRecyclerAdapter.notifyItemChanged(model.getIndex());
							if (lm != null) {
								if (lm instanceof LinearLayoutManager) {
									if (((LinearLayoutManager.class.cast(lm)).findFirstCompletelyVisibleItemPosition() == 0)) {
										lm.scrollToPosition(0);
									}
								}
							}
						}
					}

					@Override
					public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
						// Recycler mode keeps the failed model in result but marks it unloaded and
						// notifies a change of its row, which stays empty.
						model.setAdvertisement(null);
						model.setLoaded(false);
						seamlessRecyclerAdapter.notifyItemChanged(model.getIndex());
					}

					@Override
					public void onBannerClicked(MoPubView banner) {
						// The click target is the first href value in the banner's response, or
						// null when the response is empty or holds none.
						String href = null;
						if (!TextUtils.isEmpty(banner.getResponseString())) {
							href = getHref(banner.getResponseString());
						}
						recyclerFeedListener.onAdClicked(banner, href);
					}

					@Override
					public void onBannerExpanded(MoPubView banner) {
					}

					@Override
					public void onBannerCollapsed(MoPubView banner) {
					}
				});
			}
		}

		return seamlessRecyclerAdapter;
	}

	/**
	 * Wraps the host ListAdapter and an AdvertisementAdapter over result in a SeamlessAdapter,
	 * then starts the same kinds of loads as the recycler path. Every refresh is a whole-list
	 * notifyDataSetChanged, and a failed banner's model is removed from result instead of being
	 * kept unloaded.
	 */
	public ListAdapter generateAdContainers(final List<InstreamAdModel> result) {
		int originalItemSize = result.size();
		final AdvertisementAdapter advAdapter = new AdvertisementAdapter(result, customizationHelper, new UnitConverter(), ViewImpressionObserver.
				newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener()), viewBinder);
		final SeamlessAdapter seamlessAdapter = new SeamlessAdapter(
				adapter,
				advAdapter);

		for (int i = 0; i < originalItemSize; i++) {
			final InstreamAdModel model = result.get(i);

			// MAIA groups here need a list view and a MoPub source; a MAIA model lacking either
			// falls through to the banner branch below.
			if (model.getType() == InstreamAdModel.ADTYPE.MAIA && userViewGroup != null && "mopub".equals(model.getSource())) {
				boolean isMaiaCompatible;
				if (userViewGroup instanceof GridView)
					isMaiaCompatible = GridView.class.cast(userViewGroup).getNumColumns() > 1 ? false : true;
				else
					isMaiaCompatible = true;
				// An incompatible group, e.g. in a GridView with 3 columns, is skipped: nothing is
				// fetched for it.
				if (isMaiaCompatible) {
					List<InstreamAdModel> maiaList = model.getSubInstreamAdModelList();
					int maiaListSize = maiaList.size();
					model.setSubInstreamAdModelList(new InstreamAdModel.SortedInstreamAdModelList(maiaListSize));
					for (int j = 0; j < maiaListSize; j++) {
						final InstreamAdModel maia = maiaList.get(j);
						MoPubNativeUtility.shareInstance(maia).fetchNativeResponseAsych(activity, new OnJobDoneListener<Object>() {
							@Override
							public void onJobDone(int responseCode, Object r) {
								maia.setAdvertisement(r);
								if (r != null) {
									synchronized (seamlessAdapter) {
										// Same first-success check as in the recycler path, but
										// the whole list is refreshed.
										if (model.getSubInstreamAdModelList().size() == 0) {
											model.setLoaded(true);
											if (injectionListener != null) {
												injectionListener.onAdInjected(model.getIndex());
											}
										}
										maia.setAdvertisement(r);
										model.getSubInstreamAdModelList().add(maia);
										seamlessAdapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
				}
			} else if (model.getType() == InstreamAdModel.ADTYPE.CUSTOM_NATIVE_AD_ && "mopub".equals(model.getSource())) {
				MoPubNativeUtility.shareInstance(model).fetchNativeResponseAsych(activity, new OnJobDoneListener<Object>() {
					@Override
					public void onJobDone(int responseCode, Object r) {
						model.setAdvertisement(r);
						if (r != null) {
							synchronized (seamlessAdapter) {
								// The first response reports injection; later ones only rebuild
								// the CustomNativeAd.
								if (model.getCustomNativeAd() == null) {
									model.setLoaded(true);
									if (injectionListener != null) {
										injectionListener.onAdInjected(model.getIndex());
									}
								}
								CustomNativeAd customNativeAd = new CustomNativeAd();
								if (viewBinder != null) {
									if (!viewBinder.isEmpty())
										customNativeAd.setCustomViewBinder(viewBinder.get(0));
								}
								model.setCustomNativeAd(customNativeAd);
								model.setAdvertisement(r);
								seamlessAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			} else {
				StringBuilder stringBuilder = new StringBuilder();
				for (int a = 0, targetQuantity = model.getTargetList().size(); a < targetQuantity; a++) {
					Target target = model.getTargetList().get(a);
					stringBuilder.append(InstreamAdModel.getTargetKeywords(context, target,
							DeviceUtilities.getCurrentDevice()));
				}
				if (stringBuilder.length() > 0) {

					stringBuilder.setLength(stringBuilder.length() - 1);

				}
				// Only MoPub sources get a MoPubView; any other source is loaded as a Google
				// AdView.
				if ("mopub".equals(model.getSource())) {


					MoPubView mopubView = new MoPubView(context);
					if (!TextUtils.isEmpty(stringBuilder.toString()))
						mopubView.setKeywords(stringBuilder.toString());
					mopubView.setAdUnitId(model.getAdUnitId());
					mopubView.setAutorefreshEnabled(false);
					mopubView.loadAd();
					mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {

						@Override
						public void onBannerLoaded(MoPubView banner) {
							synchronized (seamlessAdapter) {
								banner.setAutorefreshEnabled(false);
								model.setAdvertisement(banner);
								model.setLoaded(true);
								if (injectionListener != null) {
									injectionListener.onAdInjected(model.getIndex());
								}
								seamlessAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
							model.setAdvertisement(null);
							// A failed banner's model is removed from result before the list is
							// refreshed.
							result.remove(model);
							seamlessAdapter.notifyDataSetChanged();
						}

						@Override
						public void onBannerClicked(MoPubView banner) {
							String href = null;
							if (!TextUtils.isEmpty(banner.getResponseString())) {
								href = getHref(banner.getResponseString());
							}
							// Uses the FeedListener set by the list-mode constructor.
							listener.onAdClicked(banner, href);
						}

						@Override
						public void onBannerExpanded(MoPubView banner) {
						}

						@Override
						public void onBannerCollapsed(MoPubView banner) {
						}
					});

				} else {
					// The listener is attached before the size and request are set up, so load
					// callbacks find it in place.
					final AdView mGoogleAdView = new AdView(context);
					mGoogleAdView.setAdListener(new AdListener() {
						public void onAdClosed() {
							super.onAdClosed();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							model.setAdvertisement(null);
							result.remove(model);
							seamlessAdapter.notifyDataSetChanged();
						}

						public void onAdLeftApplication() {
							super.onAdLeftApplication();

						}

						public void onAdOpened() {
							super.onAdOpened();
						}

						// Success stores the AdView itself as the advertisement and refreshes the
						// list; this path does not call injectionListener.
						public void onAdLoaded() {
							synchronized (seamlessAdapter) {
								model.setAdvertisement(mGoogleAdView);
								model.setLoaded(true);
								seamlessAdapter.notifyDataSetChanged();
							}
						}
					});

					mGoogleAdView.setAdUnitId(model.getAdUnitId());
					// A null size, for dimensions larger than every candidate, leaves the view
					// unsized, and the check below then skips loadAd.
					AdSize finalAdSize = calculateAdSize(model.getSize().getWidth(), model.getSize().getHeight());
					if (finalAdSize != null)
						mGoogleAdView.setAdSize(finalAdSize);

					GoogleAdRequestProvider googleAdRequestProvider = GoogleAdRequestProvider.sharedInstance();
					AdRequest adRequest;
					// The content URL is added only when one was set; the other banner extras are
					// passed either way.
					if (googleAdRequestProvider.getContentURLBanner() != null)
						adRequest = new AdRequest.Builder().
								setBirthday(googleAdRequestProvider.getBirthdayBanner()).
								setGender(googleAdRequestProvider.getGenderBanner()).
								tagForChildDirectedTreatment(googleAdRequestProvider.isChildTreatmentEnabledBanner()).
								setLocation(googleAdRequestProvider.getLocationBanner()).
								setContentUrl(googleAdRequestProvider.getContentURLBanner()).
								build();
					else
						adRequest = new AdRequest.Builder().
								setBirthday(googleAdRequestProvider.getBirthdayBanner()).
								setGender(googleAdRequestProvider.getGenderBanner()).
								tagForChildDirectedTreatment(googleAdRequestProvider.isChildTreatmentEnabledBanner()).
								setLocation(googleAdRequestProvider.getLocationBanner()).
								build();

					// Loads only when both a size and an ad unit id are set.
					if (mGoogleAdView.getAdSize() != null && mGoogleAdView.getAdUnitId() != null)
						mGoogleAdView.loadAd(adRequest);

				}
			}
		}
		return seamlessAdapter;
	}


	/**
	 * Returns the text inside the quotes of the first href="..." in input, or null if there is
	 * none; the lazy group stops at the first closing quote, so <a href="x" href="y"> gives x.
	 */
	public String getHref(String input) {
		String output = null;
		Pattern p = Pattern.compile("href=\"(.*?)\"");
		Matcher m = p.matcher(input);
		if (m.find()) {
			output = m.group(1);
		}
		return output;
	}

	/**
	 * Picks the first standard size that holds both dimensions, tried in the order 320x50,
	 * 300x250, 468x60, 728x90. For example 300x250 fails BANNER on height (250 > 50) and gives
	 * MEDIUM_RECTANGLE, 468x60 fails the first two on width and gives FULL_BANNER, and 400x200
	 * fits none and gives null.
	 */
	private AdSize calculateAdSize(int width, int height) {
		AdSize finalAdSize = null;
		if (width <= AdSize.BANNER.getWidth() && height <= AdSize.BANNER.getHeight())
			finalAdSize = AdSize.BANNER;
		else if (width <= AdSize.MEDIUM_RECTANGLE.getWidth() && height <= AdSize.MEDIUM_RECTANGLE.getHeight())
			finalAdSize = AdSize.MEDIUM_RECTANGLE;
		else if (width <= AdSize.FULL_BANNER.getWidth() && height <= AdSize.FULL_BANNER.getHeight())
			finalAdSize = AdSize.FULL_BANNER;
		else if (width <= AdSize.LEADERBOARD.getWidth() && height <= AdSize.LEADERBOARD.getHeight())
			finalAdSize = AdSize.LEADERBOARD;
		else
			finalAdSize = null;
		return finalAdSize;
	}

}
