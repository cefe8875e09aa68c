/*
 * Loads one MoPub native ad per InstreamAdModel identifier and hands it to listeners, so callers
 * that arrive during a load share that single request. shareInstance keeps one instance per
 * identifier in a static map. fetchNativeResponseAsych answers at once from a cached response.
 * Otherwise it queues the listener and, if no request is in flight, sets BUSY and calls
 * requestMoPubNative. The network callback sets IDLE, stores or clears the cached response, and
 * drains the queue with status 1 and the response, or 0 and null. Once a non-null response is
 * cached, that instance makes no further requests.
 */
package com.fentavik.seamless.util;

import android.app.Activity;
import android.util.Log;

import com.fentavik.seamless.instream.backbone.BaseNetworkUtility;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.nativeads.MoPubNative;
import com.fentavik.seamless.mopub.nativeads.NativeErrorCode;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.mopub.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoPubNativeUtility extends BaseNetworkUtility {

	/**
	 * Entries are never removed, so each instance and its cached response last for as long as the
	 * class is loaded.
	 */
	private static HashMap<String, MoPubNativeUtility> sharedInstanceMap = new HashMap<String, MoPubNativeUtility>();
	private int requestStatus = Status.IDLE;
	/**
	 * Listeners waiting for the current request. They are drained from the end, so the listener
	 * added last is called first.
	 */
	private final List<OnJobDoneListener<Object>> asynchGetterStack = new ArrayList<OnJobDoneListener<Object>>();
	private InstreamAdModel adModel = null;
	private NativeResponse nativeResponse = null;

	/**
	 * Returns the shared instance for the given ad model, creating it on first
	 * use.
	 */
	public static MoPubNativeUtility shareInstance(InstreamAdModel adModel) {
		if (adModel == null) {
			throw new NullPointerException("adModel == null");
		}
		// Only the first model seen for an identifier is kept. A later model with the same
		// identifier gets the existing instance, and its ad unit and targets go unused.
		String key = adModel.getIdentifier();
		MoPubNativeUtility sharedInstance = sharedInstanceMap.get(key);

		if (sharedInstance == null) {
			sharedInstance = new MoPubNativeUtility();
			sharedInstance.setAdModel(adModel);
			sharedInstanceMap.put(key, sharedInstance);
		}

		return sharedInstance;
	}

	public void fetchNativeResponseAsych(Activity activity,
			OnJobDoneListener<Object> asynchGetter) {

		synchronized (asynchGetterStack) {
			// With a cached response the listener is called with status 1 right away, on the
			// caller's thread and while the lock is held.
			if (nativeResponse != null) {

				if (asynchGetter != null) {
					asynchGetter.completeJob(1, nativeResponse);
					Log.i("Seamless", "Using cached response");
				} else {
					Log.i("Seamless",
							"There exist a cached response but no audience");
				}
			} else {

				// The status is read and changed under the asynchGetterStack lock, so callers that
				// lock the same object start only one request. A null listener in the IDLE case
				// still starts a request but nothing is queued.
				switch (getRequestStatus()) {
				case MoPubNativeUtility.Status.BUSY:
					addAsynchGetter(asynchGetter);
					break;
				case MoPubNativeUtility.Status.IDLE:
				default:
					setStatus(Status.BUSY);
					addAsynchGetter(asynchGetter);
					requestMoPubNative(activity, adModel);
					break;
				}
			}

		}
	}

	/**
	 * Stores a listener waiting for the native response.
	 * 
	 * @param asynchGetter
	 */
	private void addAsynchGetter(OnJobDoneListener<Object> asynchGetter) {
		synchronized (asynchGetterStack) {

			if (asynchGetter != null) {
				asynchGetterStack.add(asynchGetter);
			}
		}
	}

	/**
	 * Whenever ,instance become ready with the ads object , this method
	 * iterates asynch listener and return object to all of them.
	 */
	private synchronized void drainAsynchGetterStack(int jobStatus,
			Object data) {

		// Only those waiting now get this result; one added by a callback waits for its own
		// request.
		List<OnJobDoneListener<Object>> waiting = new ArrayList<OnJobDoneListener<Object>>(asynchGetterStack);
		asynchGetterStack.clear();
		// Removing from the end reverses arrival order: listeners queued as A, B, C are called C,
		// B, A.
		while (waiting.size() > 0) {
			Log.i("Seamless", "Using fresh response");
			OnJobDoneListener<Object> asynchGetter = waiting
					.remove(waiting.size() - 1);
			asynchGetter.completeJob(jobStatus, data);
		}
	}

	private int getRequestStatus() {
		return requestStatus;
	}

	private void setStatus(int status) {
		requestStatus = status;
	}

	public InstreamAdModel getAdModel() {
		return adModel;
	}

	public void setAdModel(InstreamAdModel adModel) {
		this.adModel = adModel;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	static class Status {
		public static final int IDLE = 0;
		public static final int BUSY = 1;
	}

	/**
	 * RequestMoPubNative start ad request loading from mopub server.
	 * */
	@SuppressWarnings("deprecation")
	private void requestMoPubNative(final Activity activity,
			InstreamAdModel adModel) {

		MoPubNative.MoPubNativeNetworkListener nativeListener = new MoPubNative.MoPubNativeNetworkListener() {
			@Override
			public void onNativeLoad(NativeResponse nativeResponse) {

				// The response is stored before draining, so a listener that fetches again from
				// inside its callback gets the cached response.
				setStatus(MoPubNativeUtility.Status.IDLE);
				MoPubNativeUtility.this.nativeResponse = nativeResponse;
				drainAsynchGetterStack(1, nativeResponse);
			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				// On failure the status is IDLE again, so a listener that refetches from its
				// callback starts a fresh request.
				setStatus(MoPubNativeUtility.Status.IDLE);
				MoPubNativeUtility.this.nativeResponse = null;
				drainAsynchGetterStack(0, null);
			}
		};

		MoPubNative moPubNative = new MoPubNative(activity,
				adModel.getAdUnitId(), nativeListener);

		RequestParameters requestParams = null;

		if (adModel.getTargetList() != null) {

			StringBuilder stringBuilder = new StringBuilder();

			for (int i = 0; i < adModel.getTargetList().size(); i++) {

				Target targetModel = adModel.getTargetList().get(i);

				stringBuilder.append(InstreamAdModel.getTargetKeywords(activity,
						targetModel, DeviceUtilities.getCurrentDevice()));
			}
			// The last character of the joined keywords is dropped. An empty result leaves
			// requestParams null, which leads to a request without keywords.
			if (stringBuilder.length() > 0) {
				stringBuilder.setLength(stringBuilder.length() - 1);

				requestParams = new RequestParameters.Builder().keywords(
						stringBuilder.toString()).build();
			}
		}

		if (requestParams != null) {
			moPubNative.makeRequest(requestParams);
		} else {
			moPubNative.makeRequest();
		}
	}

}
