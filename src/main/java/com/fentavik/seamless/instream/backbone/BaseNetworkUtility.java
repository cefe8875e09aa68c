/*
 * Sends one HTTP request at a time per instance through a shared OkHttp client and hands the
 * response body to each listener that asked while it was in flight. fetchDataAsynch starts a
 * RequestWorker when the status is IDLE and otherwise only queues the listener. The worker builds
 * and runs the request on a background thread, then on the main thread resets the status to IDLE
 * and drains the queue. The status field and the listener list are shared between these steps and
 * guarded by the list's lock.
 */
package com.fentavik.seamless.instream.backbone;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.util.HttpUtilities;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseNetworkUtility extends BaseObject {
	
	static class Status {
		public static final int IDLE = 0;
		public static final int BUSY = 1;
	}

	private int requestStatus = Status.IDLE;
	/**
	 * Listeners waiting for the current request; emptied on each completion.
	 */
	private final List<OnJobDoneListener<Object>> asynchGetterStack = new ArrayList<OnJobDoneListener<Object>>();
	
	/**
	 * Static, so every instance of every subclass sends through the same client.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	public final class RequestWorker extends AsyncTask<Void, Void, String>{

		private String url;
		private Headers headers;
		private RequestBody body;
		private Context context;
		private Device device;
		
		/**
		 * The device supplies the User-Agent and S- header values; it must be non-null because
		 * request calls its methods unconditionally.
		 */
		public RequestWorker(Context context, Device device) {
			this.context = context;
			this.device = device;
		}

		@Override
		protected String doInBackground(Void... values) {
			return request(url, headers, body, context);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Going back to IDLE and draining happen under the same lock fetchDataAsynch takes. A
			// new caller therefore either joins this batch before the drain, or starts a fresh
			// request, as does a listener that fetches again from its own callback.
			synchronized (asynchGetterStack) {
				setStatus(BaseNetworkUtility.Status.IDLE);
				// 1 when a response body was received, 0 otherwise
				drainAsynchGetterStack((result != null? 1: 0), result);
			}
		}
		
		/**
		 * Builds a POST when a body is given and otherwise a GET by OkHttp's default, then runs it
		 * synchronously, so it must stay off the main thread. Returns the body text for any
		 * response, whatever its status code, and null after logging when any exception is thrown.
		 */
		public final String request(String url, Headers headers, RequestBody body, Context context) {

	        Request.Builder builder = new Request.Builder();
	        
	        if (url != null) {
	        	builder.url(url);
	        }
	        
	        if (body != null) {
	        	builder.post(body);
	        }
	        
	        String userAgent = HttpUtilities.sharedInstance().getUserAgent(device);
	        // set replaces same-named values from the caller, so these four always win; without
	        // caller headers a fresh set is built.
	        if (headers != null) {
	        	headers = headers.newBuilder()
		        		.set("User-Agent", userAgent)
		        		.set("S-Device-Name", device.getName())
		        		.set("S-Adv-Id", device.getAdvertisingID(context))
		        		.set("S-Device-Language", Locale.getDefault().getLanguage())
		        		.build();
	        } else {
	        	headers = new Headers.Builder()
	        			.add("User-Agent", userAgent)
	        			.set("S-Device-Name", device.getName())
		        		.set("S-Adv-Id", device.getAdvertisingID(context))
		        		.set("S-Device-Language", Locale.getDefault().getLanguage())
		        		.build();
	        }
	        
	        builder.headers(headers);
	        
	        Request request = builder.build();

	        try {
	            Response response = client.newCall(request).execute();
	            return response.body().string();
	        } catch (Exception e) {
	            log("Failed request for url: " + url, Log.ERROR, e);
	        }
	        
	        return null;
	    }
		
		public RequestWorker setUrl(String url) {
			this.url = url;
			return this;
		}

		public RequestWorker setHeaders(Headers headers) {
			this.headers = headers;
			return this;
		}

		public RequestWorker setBody(RequestBody body) {
			this.body = body;
			return this;
		}
		
	}
	
	/**
	 * While a request is in flight the listener joins it and receives that request's result; the
	 * url, headers and body passed here are then not used.
	 */
	@SuppressWarnings("unchecked")
	public void fetchDataAsynch(String url, Headers headers, RequestBody body, OnJobDoneListener<Object> asynchGetter, 
			Context context, Device device) {
		
		synchronized (asynchGetterStack) {
			switch(getRequestStatus()) {
			case Status.IDLE:
				setStatus(Status.BUSY);
				addAsynchGetter(asynchGetter);
				RequestWorker requestWorker = new RequestWorker(context, device).setUrl(url).setHeaders(headers).setBody(body);
				// The thread-pool executor lets requests from different instances run in parallel;
				// older platforms use plain execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					requestWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
				} else {
					requestWorker.execute(new Void[]{});
				}
				break;
				
			case Status.BUSY:
				addAsynchGetter(asynchGetter);
				break;
			}
		}
		
	}

	private void addAsynchGetter(OnJobDoneListener<Object> asynchGetter) {
		synchronized (asynchGetterStack) {
			// A null listener is skipped, but the request still starts.
			if (asynchGetter != null) {
				asynchGetterStack.add(asynchGetter);
			}
		}
	}

	private synchronized void drainAsynchGetterStack(int jobStatus, Object obj) {
		// Listeners are called last-in first-out, on the main thread, because this runs from
		// onPostExecute. Only those waiting now get this result; one added by a callback waits
		// for its own request.
		List<OnJobDoneListener<Object>> waiting = new ArrayList<OnJobDoneListener<Object>>(asynchGetterStack);
		asynchGetterStack.clear();
		while (waiting.size() > 0) {
			OnJobDoneListener<Object> asynchGetter = waiting.remove(waiting.size() - 1);
			asynchGetter.completeJob(jobStatus, obj);
		}
	}
	
	private int getRequestStatus() {
		return this.requestStatus;
	}
	
	private void setStatus(int status) {
		this.requestStatus = status;
	}
}
