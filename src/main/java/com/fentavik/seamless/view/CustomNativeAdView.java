package com.fentavik.seamless.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentavik.seamless.CustomViewBinder;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.ImpressionObservable;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.util.ViewImpressionObserver;

/**
 * Holds the layout of one native ad and shows a model's NativeResponse in it: the title, text and
 * call to action go to the views the app's binder names, or to those of the library's own layouts
 * when there is no binder. A click anywhere on the ad goes to the response.
 */
public class CustomNativeAdView extends FrameLayout implements ImpressionObservable {

	private long impressionStartTimestamp = 0;
	private boolean impressionObserved = false;

	public CustomNativeAdView(Context context) {
		super(context);
	}

	public void loadMoPubNative(Context context, InstreamAdModel model, ViewImpressionObserver impressionObserver, CustomViewBinder viewBinder) {
		if (!(model.getAdvertisement() instanceof NativeResponse)) {
			return;
		}
		final NativeResponse nativeResponse = (NativeResponse) model.getAdvertisement();
		setText(viewBinder != null ? viewBinder.titleID : R.id.seamless_native_title, nativeResponse.getTitle());
		setText(viewBinder != null ? viewBinder.textID : R.id.seamless_native_text, nativeResponse.getText());
		setText(viewBinder != null ? viewBinder.callToActionID : R.id.seamless_native_cta, nativeResponse.getCallToAction());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				nativeResponse.handleClick(view);
			}
		});
		nativeResponse.prepare(this);
		if (impressionObserver != null) {
			impressionObserver.observe(this, this);
		}
	}

	private void setText(int viewId, String text) {
		View view = viewId == 0 ? null : findViewById(viewId);
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	@Override
	public void setImpressionStartTimestamp(long impressionStartTimestamp) {
		this.impressionStartTimestamp = impressionStartTimestamp;
	}

	@Override
	public long getImpressionStartTimestamp() {
		return impressionStartTimestamp;
	}

	@Override
	public void setImpressionObserved(boolean impressionObserved) {
		this.impressionObserved = impressionObserved;
	}

	@Override
	public boolean isImpressionObserved() {
		return impressionObserved;
	}
}
