/*
 * Relays a banner's load, failure and click events to the app's BannerManagerListener. Until a
 * listener is set, each event is dropped.
 */
package com.fentavik.seamless.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubView;

/**
 * The cell a BannerManager's banner is placed in; it tells the app's listener what became of it.
 */
public class SeamlessMMAView extends FrameLayout {

	/**
	 * Null until setBannerManagerListener is called, and the null checks below depend on that.
	 */
	private BannerManagerListener bannerManagerListener = null;

	public SeamlessMMAView(Context context) {
		super(context);
	}

	public void setBannerManagerListener(BannerManagerListener bannerManagerListener) {
		this.bannerManagerListener = bannerManagerListener;
	}

	public void adLoaded() {
		if (bannerManagerListener != null) {
			bannerManagerListener.onBannerLoad(this);
		}
	}

	public void adFailed() {
		if (bannerManagerListener != null) {
			// Failures always report this fixed cause, whatever actually went wrong.
			bannerManagerListener.onBannerFailed(this, "Ad Failed");
		}
	}

	public void adClicked(MoPubView moPubView, String href) {
		if (bannerManagerListener != null) {
			// The click is reported with the banner view itself, not with this cell.
			bannerManagerListener.onBannerClicked(moPubView, href);
		}
	}
}
