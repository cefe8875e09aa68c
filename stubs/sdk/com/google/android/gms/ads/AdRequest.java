/*
 * Stand-in for Google Mobile Ads (an ad service that can't be had here): an ad request. The
 * stand-in serves no audience, so of the targeting it is given it keeps the keywords alone.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {

    /**
     * The error a load reports for a request it can't make.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Set<String> keywords;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public static final class Builder {
        private final Set<String> keywords = new LinkedHashSet<String>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
