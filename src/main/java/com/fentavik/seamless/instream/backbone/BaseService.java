/*
 * Runs a service whose messages are handled on its own background thread. onCreate starts a
 * HandlerThread, and BaseHandler passes each message's what and Map payload to the subclass's
 * handleProcess. The binder comes from the subclass once, at construction, and onDestroy stops the
 * loop.
 */
package com.fentavik.seamless.instream.backbone;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

public abstract class BaseService extends Service {

	protected class BaseHandler extends Handler {

		public BaseHandler(Looper looper) {
			super(looper);
		}

		// Handle incoming messages here 
		public void handleMessage(Message msg) {
			// msg.obj is cast unchecked; a non-Map payload throws ClassCastException on the
			// handler thread.
			handleProcess(msg.what, (Map<String, Object>)msg.obj);
		}
		
	}
	
	private IBinder binder = null;
	
	protected volatile Looper looper = null;
	protected volatile BaseHandler handler = null;

	public BaseService(String name) {
		super();
		// Called during construction, before any subclass constructor body runs.
		binder = getServiceBinder();
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	// This is just to create a background looper for ourselves!
	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread handlerThread = new HandlerThread("Base Service");
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new BaseHandler(looper);
	}

	public abstract void handleProcess(int what, Map<String, Object> data);
	protected abstract IBinder getServiceBinder();

	public void onDestroy() {
		looper.quit();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return 0;
	}

}
