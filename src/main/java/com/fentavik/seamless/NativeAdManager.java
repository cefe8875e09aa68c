/*
 * Requests one native ad through InstreamAdsManager and, when a model comes back, fetches its
 * MoPub native response, reporting the outcome to the NativeAdListener. Building the manager
 * starts the request at once, so the listener has to be set on the Builder before build. Once an
 * ad has loaded, the caller attaches the response to its own view with registerCustomNativeAd and
 * releases it with unregisterCustomNativeAd.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.NativeAdListener;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.MoPubNativeUtility;

import java.util.List;

public class NativeAdManager {
	final Context context;
	final String entity;
	final AdCategory.AdCategories category;
	final NativeAdListener listener;

	public static final class Builder {
		private Context context;
		private String entity;
		private AdCategory.AdCategories category;
		private NativeAdListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public final Builder entity(String entity) {
			this.entity = entity;
			return this;
		}

		public final Builder category(AdCategory.AdCategories category) {
			this.category = category;
			return this;
		}

		public final Builder listener(NativeAdListener listener) {
			this.listener = listener;
			return this;
		}

		public NativeAdManager build() {
			return new NativeAdManager(this);
		}
	}

	private NativeAdManager(Builder builder) {
		this.context = builder.context;
		this.entity = builder.entity;
		this.category = builder.category;
		this.listener = builder.listener;

		// The request starts inside the constructor; every outcome, success or failure, goes to
		// the listener given to the Builder.
		initSeamlessRequest();
	}

	private void initSeamlessRequest() {
		// The category enum is turned into the form the lookup takes by
		// AdCategory.generateProperAdCategories.
		InstreamAdsManager.onActivityCreate(entity, "Custom Native", "", false, new OnJobDoneListener<List<InstreamAdModel>>() {

			@Override
			public void onJobDone(int jobCode, List<InstreamAdModel> result) {
				if (result == null || result.isEmpty()) {
					listener.onNativeAdFailed("Ad Failed");
				} else {
					InstreamAdModel model = result.get(0);
					// A null first model, or a context that is no Activity, which the native
					// request needs, is reported as a failure.
					if (model != null && context instanceof Activity) {
						initMopubRequest(model);
					} else {
						listener.onNativeAdFailed("Ad Failed");
					}
				}
			}
		}, AdCategory.generateProperAdCategories(category), context);
	}

	private void initMopubRequest(InstreamAdModel model) {
		MoPubNativeUtility
			.shareInstance(model).fetchNativeResponseAsych((Activity) context, new OnJobDoneListener<Object>() {

				@Override
				public void onJobDone(int jobCode, Object objData) {
					// Anything other than a NativeResponse, including null, is reported as "Ad
					// Failed".
					if (objData != null && objData instanceof NativeResponse) {
						listener.onNativeAdLoaded((NativeResponse) objData);
					} else {
						listener.onNativeAdFailed("Ad Failed");
					}
				}
			});
	}

	public void registerCustomNativeAd(View view, NativeResponse nativeResponse) {
		final NativeResponse finalResponse = nativeResponse;
		// Clicks on the caller's view are forwarded to the response, and prepare then binds the
		// response to that view.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finalResponse.handleClick(v);
			}
		});
		nativeResponse.prepare(view);
	}

	public void unregisterCustomNativeAd(NativeResponse nativeResponse) {
		// Releases the response; call it once the view showing the ad is no longer used.
		nativeResponse.destroy();
	}
}
