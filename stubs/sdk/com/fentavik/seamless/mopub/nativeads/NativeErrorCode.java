/*
 * Stand-in for the MoPub SDK (an ad service that can't be had here): the one native error it
 * reports.
 */
package com.fentavik.seamless.mopub.nativeads;

public enum NativeErrorCode {
    MISSING_AD_UNIT_ID
}
