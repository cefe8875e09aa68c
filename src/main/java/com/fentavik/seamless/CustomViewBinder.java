package com.fentavik.seamless;

/**
 * Immutable set of view IDs that tells the ad renderer which views in a custom layout hold each ad
 * element. It can only be created through Builder, so every field is set exactly once.
 */
public class CustomViewBinder {
    /**
     * Layout resource iD of ad's main view for this binder
     */
    public final int layoutID;

    /**
     * View ID of ad's headline
     */
    public final int titleID;

    /**
     * View ID of ad's text
     */
    public final int textID;

    /**
     * View ID of ad's call to action button
     */
    public final int callToActionID;

    /**
     * View ID of ad's main image
     */
    public final int mainImageID;

    /**
     * View ID of ad's icon
     */
    public final int iconImageID;

    /**
     * View ID of ad's social context
     */
    public final int socialContextID;

    /**
     * View ID of ad's star rating
     */
    public final int ratingID;

    /**
     * View ID of ad's sponsor
     */
    public final int sponsorID;

    /**
     * Copies each value out of the builder, so later setter calls on the same builder do not
     * change this binder.
     */
    private CustomViewBinder(Builder builder) {
        layoutID = builder.layoutID;

        titleID = builder.titleID;
        textID = builder.textID;
        callToActionID = builder.callToActionID;
        mainImageID = builder.mainImageID;
        iconImageID = builder.iconImageID;
        socialContextID = builder.socialContextID;
        ratingID = builder.ratingID;
        sponsorID = builder.sponsorID;
    }

    /**
     * Only the layout ID is required. Any view ID that is never set stays 0, the Java default for
     * int.
     */
    public static final class Builder {
        private final int layoutID;
        private int titleID;
        private int textID;
        private int callToActionID;
        private int mainImageID;
        private int iconImageID;
        private int socialContextID;
        private int ratingID;
        private int sponsorID;

        /**
         * Create a new builder for this view binder with default values
         *
         * @param layoutResourceID the resource ID of this view
         * @see #layoutID
         */
        public Builder(int layoutResourceID) {
            layoutID = layoutResourceID;
        }

        /**
         * Set the View ID of headline
         */
        public final Builder titleID(int titleViewID) {
            titleID = titleViewID;
            return this;
        }

        /**
         * Set the View ID of text
         */
        public final Builder textID(int textViewID) {
            textID = textViewID;
            return this;
        }

        /**
         * Set the View ID of call to action button
         */
        public final Builder callToActionID(int callToActionButtonViewID) {
            callToActionID = callToActionButtonViewID;
            return this;
        }

        /**
         * Set the View ID of main image
         */
        public final Builder mainImageID(int mainImageImageViewID) {
            mainImageID = mainImageImageViewID;
            return this;
        }

        /**
         * Set the View ID of icon image
         */
        public final Builder iconImageID(int iconImageImageViewID) {
            iconImageID = iconImageImageViewID;
            return this;
        }

        /**
         * Set the View ID of Social Context
         */
        public final Builder socialContextID(int socialContextViewID) {
            socialContextID = socialContextViewID;
            return this;
        }

        /**
         * Set the View ID of star rating
         */
        public final Builder ratingID(int ratingViewID) {
            ratingID = ratingViewID;
            return this;
        }

        /**
         * Set the View ID of sponsor
         */
        public final Builder sponsorID(int sponsorViewID) {
            sponsorID = sponsorViewID;
            return this;
        }

        /**
         * Every call returns a new binder, so one builder can produce several binders with the
         * same values.
         */
        public final CustomViewBinder build() {
            return new CustomViewBinder(this);
        }
    }
}
