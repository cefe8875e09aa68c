/*
 * Background service built on BaseService with a fixed name; its binder gives bound clients the
 * service instance itself.
 */
package com.fentavik.seamless.instream.core;

import android.os.Binder;
import android.os.IBinder;

import com.fentavik.seamless.instream.backbone.BaseService;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;

import java.util.Map;

public class InstreamService extends BaseService {

    public static final int RUN_TOKEN_REQUEST = 10063872;

    public static final String KEY_DONE_LISTENER = "on.job.done.listener";
    public static final String KEY_BUNDLE_DATA = "bundle.data.map";

    private static final int MAX_EMPTY_MAP = 2;

    public InstreamService() {
        super("Instream Ads Service");
    }

    @Override
    public void handleProcess(int process, Map<String, Object> bundle) {
        switch (process) {
            default:
                return;
        }
    }

    /**
     * Each call creates a new binder, and every one of them returns this same service.
     */
    @Override
    protected IBinder getServiceBinder() {
        return new InstreamServiceBinder();
    }

    public void fetchInstreamAdsAsynch(String tokenValue, OnJobDoneListener<Object> asyncGetter) {

    }

    /**
     * Bound clients cast the IBinder they receive to this class and call getInstreamService to
     * reach the service's methods directly.
     */
    public class InstreamServiceBinder extends Binder {
        public InstreamService getInstreamService() {
            return InstreamService.this;
        }
    }
}
