package com.fentavik.seamless.util;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fentavik.seamless.model.ImpressionObservable;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts an ad view as seen once it has been shown on screen for a second: the first frame it is
 * shown in starts the count, a later frame at least a second on marks it observed and tells the
 * listener.
 */
public class ViewImpressionObserver {

	private static final long IMPRESSION_MILLIS = 1000;

	/**
	 * Logs each impression observed.
	 */
	public static class SeamlessOnViewImpressionObservedListener {

		public void onViewImpressionObserved(ImpressionObservable observable, View view) {
			Log.i("Seamless", "Impression observed on " + view);
		}
	}

	private final SeamlessOnViewImpressionObservedListener listener;
	private final Map<View, ViewTreeObserver.OnPreDrawListener> observedViews = new HashMap<View, ViewTreeObserver.OnPreDrawListener>();

	private ViewImpressionObserver(SeamlessOnViewImpressionObservedListener listener) {
		this.listener = listener;
	}

	public static ViewImpressionObserver newInstance(SeamlessOnViewImpressionObservedListener listener) {
		return new ViewImpressionObserver(listener);
	}

	/**
	 * Watches the view for the observable's impression; a view already watched or an impression
	 * already observed is left as it is.
	 */
	public void observe(final ImpressionObservable observable, final View view) {
		if (observable == null || view == null || observable.isImpressionObserved() || observedViews.containsKey(view)) {
			return;
		}
		ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!view.isShown()) {
					observable.setImpressionStartTimestamp(0);
				} else if (observable.getImpressionStartTimestamp() == 0) {
					observable.setImpressionStartTimestamp(SystemClock.uptimeMillis());
				} else if (SystemClock.uptimeMillis() - observable.getImpressionStartTimestamp() >= IMPRESSION_MILLIS) {
					observable.setImpressionObserved(true);
					remove(view);
					listener.onViewImpressionObserved(observable, view);
				}
				return true;
			}
		};
		observedViews.put(view, preDrawListener);
		view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	public void removeAll() {
		for (View view : observedViews.keySet().toArray(new View[0])) {
			remove(view);
		}
	}

	private void remove(View view) {
		ViewTreeObserver.OnPreDrawListener preDrawListener = observedViews.remove(view);
		if (preDrawListener != null) {
			view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		}
	}
}
