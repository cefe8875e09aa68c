package com.fentavik.seamless.listener;

/**
 * Receives the text a background request returned, or null.
 */
public interface AsyncResponse {

    void processFinish(String output);
}
