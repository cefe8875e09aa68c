/*
 * Stand-in for the MoPub SDK (an ad service that can't be had here): what a native request
 * carries besides its ad unit id.
 */
package com.fentavik.seamless.mopub.nativeads;

public class RequestParameters {

    private final String keywords;

    private RequestParameters(Builder builder) {
        keywords = builder.keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public static final class Builder {
        private String keywords;

        public final Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public final RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
