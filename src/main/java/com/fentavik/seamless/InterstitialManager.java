package com.fentavik.seamless;

import android.content.Context;
import android.location.Location;

import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.GoogleAdRequestProvider;

import java.util.Date;

/**
 * InterstitialManager is a class to initiate seamless SDK and to pass Google ad request extras
 * along with the interstitial ad request.
 */

public class InterstitialManager {
    private final static String TAG = InterstitialManager.class.getSimpleName();
    /**
     * Gender codes accepted by setGender. The unset default, 0, is passed to the request extras
     * unchanged.
     */
    public final static int GENDER_MALE = 1;
    public final static int GENDER_FEMALE = 2;

    /**
     * Context of this activity
     */
    final Context context;
    /**
     * String of entity for this activity
     */
    final String entity;
    /**
     * Categories of this adapter
     */
    final AdCategory.AdCategories category;
    /**
     * InterstitialManagerListener of this interstitial manager.
     */
    final InterstitialManagerListener listener;

    /**
     * Interstitial worker for this InterstitialManager class
     */
    InterstitialWorker interWorker;

    final Date birthday;
    final int gender;
    final Location location;
    final String contentURL;
    final boolean childTreatment;

    /**
     * Building a manager starts the interstitial load at once. Unlike FeedManager, any Context is
     * accepted here.
     */
    private InterstitialManager(Builder builder) {
        context = builder.context;
        entity = builder.entity;
        category = builder.category;
        listener = builder.listener;
        contentURL = builder.contentURL;
        birthday = builder.birthday;
        gender = builder.gender;
        childTreatment = builder.childTreatment;
        location = builder.location;

        // Must stay last, because the worker setup reads the fields assigned above.
        interstitialWorker();
    }

    /**
     * The extras are set before the worker is created so that its request carries them.
     */
    private void interstitialWorker() {
        // The provider is a shared singleton, so these interstitial extras also apply to later
        // interstitial requests made through it.
        GoogleAdRequestProvider.sharedInstance().setGoogleExtraParamsInterstitial(contentURL, birthday, gender, location, childTreatment);
        // Read once at build time, so a later rotation does not update the value passed to the
        // worker. It is one of the Configuration.ORIENTATION_ constants.
        int orientation = context.getResources().getConfiguration().orientation;
        interWorker = new InterstitialWorker(context, entity, "interstitial", listener, AdCategory.generateProperAdCategories(category), orientation);
    }

    /**
     * Releases the worker's ad. Nothing here prevents it from being called more than once.
     */
    public void destroy() {
        if (interWorker != null)
            interWorker.destroyAd();
    }

    /*
     * Builder Class for InterstitialManager Class
     */
    public static final class Builder {
        /**
         * None of these fields is validated. build() starts the request with whatever has been
         * set.
         */
        private Context context;
        private String entity;
        private AdCategory.AdCategories category;
        private InterstitialManagerListener listener;
        private String contentURL;
        private Date birthday;
        private int gender;
        private Location location;
        private boolean childTreatment;

        /**
         * Function to assign context variable for this class that is critical
         * for this class
         *
         * @param context Context
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Function to assign entity variable that is required for this class
         *
         * @param entity Required entity value.
         */
        public final Builder entity(String entity) {
            this.entity = entity;
            return this;
        }

        /**
         * Function to assign category variable that is critical for this class.
         * @see AdCategory.AdCategories
         *
         * @param category Ad category from AdCategory.AdCategories
         */
        public final Builder category(AdCategory.AdCategories category) {
            this.category = category;
            return this;
        }

        /**
         * Function to assign listener variable for this class that is critical
         *
         * The listener for the interstitial ad. If you add this, you can easily execute your application logics
         * according to ad errors and ad loads.
         *
         * @param listener InterstitialManagerListener for interstitial ad events
         */
        public final Builder listener(InterstitialManagerListener listener) {
            this.listener = listener;
            return this;
        }
        /**
         * Function to assign contentURL value that is passed to the Google ad request extras.
         *
         * @param contentURL Google Ad content url.
         */
        public Builder setContentURL(String contentURL) {
            this.contentURL = contentURL;
            return this;
        }

        /**
         * Function to assign birthday value that is passed to the Google ad request extras.
         *
         * @param birthday birthday value.
         */
        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        /**
         * Function to assign gender value that is passed to the Google ad request extras.
         *
         * @param gender Gender, GENDER_MALE or GENDER_FEMALE.
         */
        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        /**
         * Function to assign location value that is passed to the Google ad request extras.
         *
         * @param location location value.
         */
        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /**
         * Function to assign childTreatment boolean value that is passed to the Google ad request extras
         * to tell if the current user is a child or not.
         *
         * @param kid boolean value to check if the user is a child or not.
         */
        public final Builder setChildTreatmentEnabled(boolean kid) {
            this.childTreatment = kid;
            return this;
        }

        /**
         * Each call creates a new manager and starts a new interstitial request.
         */
        public InterstitialManager build() {
            return new InterstitialManager(this);
        }
    }
}
