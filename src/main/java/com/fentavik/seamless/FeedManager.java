package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.FeedAdPlacementListener;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.GoogleAdRequestProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FeedManager is a class to initiate seamless SDK and to pass Google ad content URL, gender, birthday, child
 * treatment status and geolocation along with the feed ad request. Ads are requested on build and injected
 * into the given adapter.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class FeedManager {

    private final static String TAG = FeedManager.class.getSimpleName();
    // Gender codes accepted by setGender. The unset default, 0, is passed to the request extras
    // unchanged.
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    // This field is static, so every new FeedManager replaces it with an instance built from its
    // own application context rather than from the activity.
    public static Picasso picasso;
    /**
     * Context in this adapter
     */
    final Context context;
    /**
     * Activity of this adapter
     */
    final Activity activity;
    /**
     * String of entity of this adapter
     */
    final String entity;

    final AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Categories of this adapter
     */
    final AdCategory.AdCategories category;

    final View userViewGroup;
    /**
     * Base adapter of this adapter
     */
    final Adapter adapter;

    /**
     * Feed listener receiving ad load and ad failure events
     */
    final FeedListener listener;

    /**
     * Ad placement listener handed to the ad injection
     */
    final FeedAdPlacementListener injectionListener;

    final String contentURL;
    final int gender;
    final Date birthday;
    final boolean childTreatment;

    final Location location;

    /**
     * Custom view Binder of this adapter
     */
    final ArrayList<CustomViewBinder> viewBinder;

    /**
     * Customization modules of this adapter
     */
    CustomizationHelper customizationHelper;

    /**
     * Final adapter of this adapter
     */
    SeamlessAdapter seamlessAdapter;

    /**
     * Default customization values are below
     */
    int customNativeAdQuantity = 0;

    // The customization fields below default to 0, 0f or null. They are read only inside
    // onJobDone, so setters called after build() still apply if they run before that callback.
    int containerBackgroundID;

    int cardBackgroundID;
    int cardButtonBackgroundID;
    int cardFooterBackgroundID;

    int paddingLeft;
    int paddingRight;
    int paddingTop;
    int paddingBottom;

    int customAdFramePaddingTop;
    int customAdFramePaddingBottom;

    String maiaContainerTitleColor;
    String maiaAppNameColor;
    String maiaSponsorColor;
    String maiaDescriptionColor;
    String maiaTaglineColor;
    String maiaDownloadInfoColor;
    String maiaCTAColor;

    float maiaContainerTitleSize;
    float maiaAppNameSize;
    float maiaSponsorSize;
    float maiaDescriptionSize;
    float maiaTaglineSize;
    float maiaDownloadInfoSize;
    float maiaCTASize;

    Typeface maiaContainerTitleFont;
    Typeface maiaAppNameFont;
    Typeface maiaSponsorFont;
    Typeface maiaDescriptionFont;
    Typeface maiaTaglineFont;
    Typeface maiaDownloadInfoFont;
    Typeface maiaCTAFont;

    // Building a manager starts the ad request at once. The context must be an Activity, otherwise
    // the cast below throws ClassCastException.
    private FeedManager(Builder builder) {
        picasso = Picasso.with(builder.context.getApplicationContext());
        context = builder.context;
        activity = (Activity) builder.context;
        entity = builder.entity;
        category = builder.category;
        adapter = builder.adapter;
        userViewGroup = builder.userViewGroup;
        onItemClickListener = builder.onItemClickListener;
        listener = builder.listener;
        injectionListener = builder.injectionListener;
        contentURL = builder.contentURL;
        childTreatment  = builder.childTreatment;
        gender = builder.gender;
        birthday = builder.birthday;
        location = builder.location;

        viewBinder = builder.viewBinder;

        // Must stay last, because injectAds and its callback read the fields assigned above.
        injectAds();
    }

    // The Google extras are set before the instream request starts so that the ads it loads carry
    // them. Results arrive in onJobDone, and every listener call is posted to the UI thread.
    private void injectAds() {

        // The provider is a shared singleton, so these banner extras also apply to later banner
        // requests made through it, not just this feed.
        GoogleAdRequestProvider.sharedInstance().setGoogleExtraParamsBanner(contentURL, birthday, gender, location, childTreatment);

        InstreamAdsManager.onActivityCreate(entity, "feed", null, false, new OnJobDoneListener<List<InstreamAdModel>>() {
            @Override
            public void onJobDone(final int status, final List<InstreamAdModel> result) {
                // A null or empty result reports failure with the original adapter and builds no
                // customization helper.
                if (result != null && !result.isEmpty()) {
                    customizationHelper = new CustomizationHelper(context);

                    // Right, top and left are limited to 32, the same limit the message states in
                    // dp. The bottom value is passed on as given. The AssertionError is thrown on
                    // the callback's thread, not from build().
                    if (paddingRight > 32 || paddingTop > 32 || paddingLeft > 32)
                        throw new AssertionError("padding cannot be bigger than 32dp.");

                    // Takes a snapshot of every customization field at this moment. Setter calls
                    // made after this point do not reach the helper.
                    customizationHelper.setCardBackgroundID(cardBackgroundID);
                    customizationHelper.setContainerBackgroundID(containerBackgroundID);
                    customizationHelper.setCardButtonBackgroundID(cardButtonBackgroundID);
                    customizationHelper.setCardFooterBackgroundID(cardFooterBackgroundID);
                    customizationHelper.setPadding(paddingBottom, paddingTop, paddingLeft, paddingRight);
                    customizationHelper.setCustomAdFramePaddingBottom(customAdFramePaddingBottom);
                    customizationHelper.setCustomAdFramePaddingTop(customAdFramePaddingTop);
                    customizationHelper.setMaiaAppNameColor(maiaAppNameColor);
                    customizationHelper.setMaiaAppNameFont(maiaAppNameFont);
                    customizationHelper.setMaiaAppNameSize(maiaAppNameSize);
                    customizationHelper.setMaiaContainerTitleColor(maiaContainerTitleColor);
                    customizationHelper.setMaiaContainerTitleFont(maiaContainerTitleFont);
                    customizationHelper.setMaiaContainerTitleSize(maiaContainerTitleSize);
                    customizationHelper.setMaiaCTAColor(maiaCTAColor);
                    customizationHelper.setMaiaCTAFont(maiaCTAFont);
                    customizationHelper.setMaiaCTASize(maiaCTASize);
                    customizationHelper.setMaiaSponsorColor(maiaSponsorColor);
                    customizationHelper.setMaiaSponsorFont(maiaSponsorFont);
                    customizationHelper.setMaiaSponsorSize(maiaSponsorSize);
                    customizationHelper.setMaiaDescriptionColor(maiaDescriptionColor);
                    customizationHelper.setMaiaDescriptionFont(maiaDescriptionFont);
                    customizationHelper.setMaiaDescriptionSize(maiaDescriptionSize);
                    customizationHelper.setMaiaTaglineFont(maiaTaglineFont);
                    customizationHelper.setMaiaTaglineColor(maiaTaglineColor);
                    customizationHelper.setMaiaTaglineSize(maiaTaglineSize);
                    customizationHelper.setMaiaDownloadInfoColor(maiaDownloadInfoColor);
                    customizationHelper.setMaiaDownloadInfoFont(maiaDownloadInfoFont);
                    customizationHelper.setMaiaDownloadInfoSize(maiaDownloadInfoSize);


                    // Created on the callback thread. Only generateAdContainers and the listener
                    // calls run on the UI thread.
                    final AdInjection adInjection = new AdInjection(context, adapter, customizationHelper, activity, injectionListener, userViewGroup, listener, viewBinder);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (result.size() > 1) {
                                if (result.size() < 1) {
                                    listener.onAdFailed((ListAdapter) adapter);
                                } else {
                                    // The cast requires generateAdContainers to return a
                                    // SeamlessAdapter. The result is kept so that destroy() can
                                    // release it.
                                    final SeamlessAdapter adapter = (SeamlessAdapter) adInjection.generateAdContainers(result);
                                    seamlessAdapter = adapter;
                                    final AdapterView.OnItemClickListener seamlessOnItemClickListener = new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Translates a position in the combined list back to
                                            // the position in the caller's own adapter before
                                            // forwarding the click. onItemClickListener must be
                                            // non-null, or the click throws NullPointerException.
                                            int localPosition = adapter.itemInfoMap.get(position).localPosition;
                                            onItemClickListener.onItemClick(parent, view, localPosition, id);
                                        }
                                    };

                                    // Hands the combined adapter and the translating click
                                    // listener to the app. The listener must be non-null.
                                    listener.onAdLoad(adapter, seamlessOnItemClickListener);
                                }
                            } else {
                                if (result.size() < 1) {
                                    listener.onAdFailed((ListAdapter) adapter);
                                } else {
                                    // Same wrapping as the branch above: builds the adapter,
                                    // stores it for destroy(), and translates click positions.
                                    final SeamlessAdapter adapter = (SeamlessAdapter) adInjection.generateAdContainers(result);
                                    seamlessAdapter = adapter;
                                    final AdapterView.OnItemClickListener seamlessOnItemClickListener = new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            int localPosition = adapter.itemInfoMap.get(position).localPosition;
                                            onItemClickListener.onItemClick(parent, view, localPosition, id);
                                        }
                                    };

                                    listener.onAdLoad(adapter, seamlessOnItemClickListener);
                                }
                            }
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cast requires the adapter given to the builder to implement
                            // ListAdapter.
                            listener.onAdFailed((ListAdapter) adapter);
                        }
                    });
                }
            }
        }, AdCategory.generateProperAdCategories(category), context);
    }

    /**
     * Destroys the adapter if it has been initialized.
     */
    public void destroy() {
        // A no-op until ads have loaded, so it can be called at any time.
        if (seamlessAdapter != null)
            seamlessAdapter.destroy();
    }

    // Collects the targets of the sub-models of MAIA-type entries into one flat list. A null
    // sub-model list adds nothing, and an empty input returns an empty list.
    private List<Target> arrangeTargetingStats(List<InstreamAdModel> instreamAdModelList){
        List<Target> targetList = new ArrayList<>();

        for (int i = 0; i < instreamAdModelList.size(); i++) {
            InstreamAdModel instreamAdModel = instreamAdModelList.get(i);

            if (instreamAdModel.getType() == InstreamAdModel.ADTYPE.MAIA) {
                List<InstreamAdModel> adModelTarget = instreamAdModel.getSubInstreamAdModelList();

                if (adModelTarget != null)
                for (int j = 0; j < adModelTarget.size(); j++) {
                    InstreamAdModel ins = adModelTarget.get(j);

                    for (int k = 0; k < ins.getTargetList().size(); k++) {
                        targetList.add(ins.getTargetList().get(k));
                    }
                }
            }
        }

        return targetList;
    }

    // These setters only store values. They reach the ad views when onJobDone copies them into the
    // CustomizationHelper, so calls made after that have no effect on ads already loaded.
    public void setMaiaAdHeaderBackground(int id){
        this.cardBackgroundID = id;
    }

    public void setContainerBackground(int id){
        this.containerBackgroundID = id;
    }

    public void setMaiaCTAButtonBackground(int id) {
        this.cardButtonBackgroundID = id;
    }

    public void setMaiaAdFooterBackground(int id) {
        this.cardFooterBackgroundID = id;
    }

    // Arguments are in the order bottom, top, left, right, which is the same order setPadding
    // receives them. Right, top or left above 32 makes the ad load throw.
    public void setMargins(int bottom, int top, int left, int right) {
        paddingBottom = bottom;
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
    }

    // Stored as customAdFramePaddingTop, the padding above display ad frames. Default is 0.
    public void setDisplayAdTopMargin(int margin) {
        this.customAdFramePaddingTop = margin;
    }
    public void setDisplayAdBottomMargin(int margin) {
        this.customAdFramePaddingBottom = margin;
    }

    // Colors are stored as strings and passed to the helper unchanged. Their format is interpreted
    // there.
    public void setMaiaContainerTitleColor(String color) {
        this.maiaContainerTitleColor = color;
    }

    public void setMaiaAppNameColor(String color) {
        this.maiaAppNameColor = color;
    }

    public void setMaiaDescriptionColor(String color) {
        this.maiaDescriptionColor = color;
    }

    public void setMaiaSponsorColor(String color) {
        this.maiaSponsorColor = color;
    }

    // Text sizes default to 0f when never set.
    public void setMaiaContainerTitleSize(float size) {
        this.maiaContainerTitleSize = size;
    }

    public void setMaiaTaglineColor(String color) {
        this.maiaTaglineColor = color;
    }

    public void setMaiaDownloadInfoColor(String color) {
        this.maiaDownloadInfoColor = color;
    }

    public void setMaiaCTAColor(String color) {
        this.maiaCTAColor = color;
    }

    public void setMaiaAppNameSize(float size) {
        this.maiaAppNameSize = size;
    }

    public void setMaiaSponsorSize(float size) {
        this.maiaSponsorSize = size;
    }

    public void setMaiaDescriptionSize(float size) {
        this.maiaDescriptionSize = size;
    }

    public void setMaiaDownloadInfoSize(float size) {
        this.maiaDownloadInfoSize = size;
    }

    public void setMaiaTaglineSize(float size) {
        this.maiaTaglineSize = size;
    }

    public void setMaiaCTASize(float size) {
        this.maiaCTASize = size;
    }

    // Typefaces default to null when never set.
    public void setMaiaContainerTitleTypeFace(Typeface typeFace) {
        this.maiaContainerTitleFont = typeFace;
    }

    public void setMaiaAppNameTypeFace(Typeface typeFace) {
        this.maiaAppNameFont = typeFace;
    }

    public void setMaiaSponsorTypeFace(Typeface typeFace) {
        this.maiaSponsorFont = typeFace;
    }

    public void setMaiaDescriptionTypeFace(Typeface typeFace) {
        this.maiaDescriptionFont = typeFace;
    }

    public void setMaiaTaglineTypeFace(Typeface typeFace) {
        this.maiaTaglineFont = typeFace;
    }

    public void setMaiaDownloadInfoTypeFace(Typeface typeFace) {
        this.maiaDownloadInfoFont = typeFace;
    }

    public void setMaiaCTATypeFace(Typeface typeFace) {
        this.maiaCTAFont = typeFace;
    }

    /*
     * Builder Class for FeedManager Class
     */
    public static final class Builder {

        /**
         * None of these fields is validated. build() starts the request with whatever has been
         * set.
         */
        private Context context;
        private String entity;
        private AdCategory.AdCategories category;
        private Adapter adapter;
        private AdapterView.OnItemClickListener onItemClickListener;
        private FeedListener listener;
        private FeedAdPlacementListener injectionListener;
        private View userViewGroup;
        private String contentURL;
        private int gender;
        private Date birthday;
        private Location location;
        private boolean childTreatment;

        /**
         * Binders keep their insertion order, and duplicates are kept. FeedManager receives this
         * same list object, so binders added after build() also appear in the manager's list.
         */
        private ArrayList<CustomViewBinder> viewBinder = new ArrayList<>();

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
         * Function to assign onItemClickListener variable for this class
         * The user can easily listen click events in this way
         *
         * Click positions are translated back to the positions of the original adapter
         * before this listener is called.
         *
         * @param onItemClickListener callback interface for AdapterView
         */
        public final Builder onItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        /**
         * Function to assign listener variable for this class that is critical
         *
         * @param listener FeedListener for adLoad and adFailed events
         */
        public final Builder listener(FeedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Function to assign the ad placement listener that is handed to the ad injection
         *
         * @param listener FeedAdPlacementListener for ad placement events
         */
        public final Builder injectionListener(FeedAdPlacementListener listener) {
            this.injectionListener = listener;
            return this;
        }

        /**
         * Function to assign adapter variable for this class that is critical
         *
         * @param adapter BaseAdapter of content of the feed.
         */
        public final Builder adapter(Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Function to assign userViewGroup variable for this class that is critical
         *
         * @param userViewGroup parent view group of this view
         */
        public final Builder parentView(View userViewGroup) {
            this.userViewGroup = userViewGroup;
            return this;
        }

        /**
         * Function to assign contentURL value that is passed to the Google ad request extras.
         *
         * @param contentURL Google Ad content url.
         */
        public final Builder setContentURL(String contentURL) {
            this.contentURL = contentURL;
            return this;
        }

        /**
         * Function to assign gender value that is passed to the Google ad request extras.
         *
         * @param gender Gender, GENDER_MALE or GENDER_FEMALE.
         */
        public final Builder setGender(int gender) {
            // Any int is accepted. Only GENDER_MALE and GENDER_FEMALE are defined.
            this.gender = gender;
            return this;
        }

        /**
         * Function to assign birthday value that is passed to the Google ad request extras.
         *
         * @param birthday birthday value.
         */
        public final Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        /**
         * Function to assign location value that is passed to the Google ad request extras.
         *
         * @param location location value.
         */
        public final Builder setLocation(Location location) {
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
         * Function to add a viewBinder for this class
         * The user can easily customize Ad layout with own custom view binders
         *
         * @param customViewBinder take the binder to create custom views and customize
         */
        public final Builder viewBinder(CustomViewBinder customViewBinder) {
            viewBinder.add(customViewBinder);
            return this;
        }

        /**
         * Each call creates a new manager and starts a new ad request.
         */
        public FeedManager build() {
            return new FeedManager(this);
        }
    }
}
