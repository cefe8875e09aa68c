/*
 * Stand-in for the MoPub SDK (an ad service that can't be had here): the one error it reports.
 */
package com.fentavik.seamless.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
