/*
 * Declares a two-way event bridge between Java and a WebView: handlers register per event name
 * through on and off, send dispatches events with an optional payload and callback, and configure
 * attaches the bridge.
 */
package com.zenrilix;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {

    void on(String event, JockeyHandler... handlers);

    void off(String event);

    void send(String event, WebView webView);

    void send(String event, WebView webView, Object payload);

    void send(final String event, WebView webView, JockeyCallback callback);

    void send(final String event, WebView webView, Object payload, JockeyCallback callback);

    void triggerCallbackOnWebView(WebView webView, int callbackId);

    void configure(WebView webView);

    boolean handles(String jockeyUrl);

    void setOnValidateListener(OnValidateListener onValidateListener);

    void setWebViewClient(WebViewClient webViewClient);

    public interface OnValidateListener {
        boolean validate(String url);
    }
}
