/*
 * Builds list rows from a list of ad models. Each model's load state and type pick one of four row
 * kinds, and getView returns a Maia pager row, a banner row, a custom native row or an empty
 * placeholder. Banner and custom native rows are built once per position and cached in two
 * SparseArrays. Maia rows reuse convertView through a holder tag and remember each pager's
 * selected page by model identifier. Banner rows, native rows and every pager adapter share one
 * impression observer. destroy() releases the ads of every model and its sub-models, empties and
 * drops the observer, and clears both caches.
 */
package com.fentavik.seamless.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.fentavik.seamless.CustomViewBinder;
import com.fentavik.seamless.FeedManager;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.Size;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.ImpressionObservable;
import com.fentavik.seamless.model.RecycleBin;
import com.fentavik.seamless.mopub.common.MoPubBrowser;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;
import com.fentavik.seamless.view.CustomNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter {

    private static final String TAG = AdvertisementAdapter.class.getSimpleName();
    /**
     * Row type codes returned by getItemViewType; a list uses them as indices into its recycler,
     * so each must stay below getViewTypeCount().
     */
    private static final int VIEW_TYPE_MAIA = 0;
    private static final int VIEW_TYPE_BANNER  = 1;
    private static final int VIEW_TYPE_DUMMY  = 2;
    private static final int VIEW_TYPE_CUSTOM_NATIVE  = 3;

    /**
     * Banner rows keyed by adapter position, filled by getBannerView; getView returns the cached
     * row for a position instead of building or reusing another one.
     */
    SparseArray<View> adViewMap = new SparseArray<View>();
    /**
     * Custom native rows keyed by position, filled by getCustomNativeView and read by getView in
     * the same way as the banner cache.
     */
    SparseArray<View> customNativeAdViewMap = new SparseArray<View>();
    /**
     * Last selected pager page per model identifier, written by each pager's page-change listener
     * and read when a Maia row is bound, so a row scrolled away and back reopens on the same page.
     */
    private HashMap<String, Integer> currentItemMap = new HashMap<String, Integer>();
    public List<InstreamAdModel> modelList = null;
    private CustomizationHelper           customizationHelper = null;
    private UnitConverter                 unitConverter = null;
    /**
     * A single-type recycle bin created once and passed to every pager adapter that the Maia rows
     * create.
     */
    private RecycleBin maiaRecycleBin = null;
    private ViewImpressionObserver impressionObserver = null;
    /**
     * Number of custom view binders given to the constructor; it stays zero for a null or empty
     * list.
     */
    private int customNativeAdQuantity = 0;

    /**
     * Only the size of the binder list is kept; the binders themselves are not stored here.
     */
    public AdvertisementAdapter(List<InstreamAdModel> modelList, CustomizationHelper customizationHelper, UnitConverter unitConverter, ViewImpressionObserver impressionObserver, ArrayList<CustomViewBinder> viewBinder) {
        this.modelList = modelList;
        this.customizationHelper = customizationHelper;
        this.unitConverter = unitConverter;
        maiaRecycleBin = new RecycleBin();
        maiaRecycleBin.setViewTypeCount(1);
        this.impressionObserver = impressionObserver;

        if(viewBinder != null && !viewBinder.isEmpty()){
            this.customNativeAdQuantity = viewBinder.size();
        }
    }

    /**
     * For each top-level model, a MoPubView or NativeResponse advertisement is destroyed, and then
     * every sub-model that holds a NativeResponse. Clearing both caches afterwards means the next
     * getView call builds fresh rows.
     */
    public void destroy() {

        for(InstreamAdModel model : modelList) {

            if ( model.getAdvertisement() instanceof MoPubView) {
                ((MoPubView)model.getAdvertisement()).destroy();
            } else if ( model.getAdvertisement() instanceof NativeResponse) {
                ((NativeResponse)model.getAdvertisement()).destroy();
            }

            // The inner loop needs a non-null sub-model list for every model.
            List<InstreamAdModel> nativeModelList = model.getSubInstreamAdModelList();

            for(InstreamAdModel nativemodel : nativeModelList) {
                if ( nativemodel.getAdvertisement() != null && nativemodel.getAdvertisement() instanceof NativeResponse) {
                    ((NativeResponse)nativemodel.getAdvertisement()).destroy();
                }
            }

        }

        if ( impressionObserver != null ) {
            impressionObserver.removeAll();
            impressionObserver = null;
        }

        adViewMap.clear();
        customNativeAdViewMap.clear();
        System.gc();
    }



    public List<InstreamAdModel> getModelList() {
        return modelList;
    }

    /**
     * Only swaps the reference; cached banner and native rows stay keyed by their old positions
     * until destroy clears them.
     */
    public void setModelList(List<InstreamAdModel> modelList) {
        this.modelList = modelList;
    }

    @Override
    public int getViewTypeCount() {
        // Three fixed types plus one per custom view binder, and at least one for the custom
        // native type of the default layout; e.g. no binder gives 4, two binders give 5.
        return 3 + Math.max(1, this.customNativeAdQuantity);
    }


    /**
     * An unloaded model gets the placeholder type whatever its declared type. For loaded models,
     * MRE, MMA, BANNER, IMAGE, CUSTOM and LB all share the banner type, and any type not listed
     * also becomes a placeholder.
     */
    @Override
    public int getItemViewType(int position) {

        int  viewType = VIEW_TYPE_MAIA;
        InstreamAdModel model = modelList.get(position);

        if ( model.isLoaded() == false ) {
            viewType = VIEW_TYPE_DUMMY;
        } else {
            switch (model.getType()) {

                case MRE:
                case MMA:
                case BANNER:
                case IMAGE:
                case CUSTOM:
                case LB:
                    viewType = VIEW_TYPE_BANNER;
                    break;
                case MAIA:
                    viewType = VIEW_TYPE_MAIA;
                    break;
                case CUSTOM_NATIVE_AD_:
                    viewType = VIEW_TYPE_CUSTOM_NATIVE;
                    break;
                default:
                    viewType = VIEW_TYPE_DUMMY;
                    break;
            }
        }

        return viewType;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        View view     = null;
        int  viewType = getItemViewType(position);
        final InstreamAdModel model    = modelList.get(position);

        switch (viewType) {

            case VIEW_TYPE_MAIA:
                // The Maia row is built and its pager listener installed before the grid check,
                // which may then discard it for a placeholder.
                view = getMaiaView(model, convertView, parentView, this.maiaRecycleBin);

                // Multi-column grids cannot host the pager box, so an empty placeholder is shown instead
                if (parentView instanceof GridView) {
                    GridView gridView = (GridView)parentView;
                    if (gridView.getNumColumns() > 1) {
                        view = getDummyView(parentView.getContext());
                    }
                }

                break;
            case VIEW_TYPE_BANNER:

                // The first call for a position builds and caches the row, and later calls return
                // that same instance; convertView is ignored for banners.
                view = adViewMap.get(position);
                if ( view == null ) {
                    view = getBannerView(model, parentView, position);
                }

                break;

            case VIEW_TYPE_CUSTOM_NATIVE:
                view =  customNativeAdViewMap.get(position);
                if(view == null){
                    view = getCustomNativeView(model, convertView, parentView, position);
                }

                break;
            case VIEW_TYPE_DUMMY:
            default:
                view = getDummyView(parentView.getContext());
                break;
        }

        return view;
    }

    /**
     * An empty FrameLayout used for unloaded models, unlisted types and Maia rows in multi-column
     * grids.
     */
    private View getDummyView(Context context) {
        return new FrameLayout(context);
    }

    /**
     * Inflates a new layout on every call, taking the layout ID from the model's custom native ad
     * binder when it has one and the default layout otherwise. The layout is wrapped in a new
     * CustomNativeAdView, which loads its content from the model and the shared observer. The
     * incoming convertView is overwritten, never reused, and the result is cached under the
     * position.
     */
    private View getCustomNativeView(InstreamAdModel model, View convertView, ViewGroup parentView, int position) {
        CustomNativeAdView customNativeAdView = new CustomNativeAdView(parentView.getContext());
        CustomViewBinder viewBinder = model.getCustomNativeAd().getCustomViewBinder();

        LayoutInflater layoutInflater = LayoutInflater.from(parentView.getContext());
        if(viewBinder != null){
            convertView = layoutInflater.inflate(viewBinder.layoutID, parentView, false);
        }else{
            convertView = layoutInflater.inflate(R.layout.default_seamless_native, parentView, false);
        }

        if(customNativeAdView.getChildCount() < 1){
            customNativeAdView.addView(convertView);
        }

        customNativeAdView.loadMoPubNative(parentView.getContext(), model, this.impressionObserver, viewBinder);
        customNativeAdViewMap.put(position, customNativeAdView);
        return customNativeAdView;
    }

    /**
     * New rows are inflated, customized and given a holder tag. Every call, for new and recycled
     * rows alike, then installs a fresh pager adapter over the model's sub-models, a listener
     * recording the selected page, the saved page (0 if none) without animation, and the box
     * title, image and click action.
     */
    private View getMaiaView(final InstreamAdModel model, View rootView, final ViewGroup parentView, RecycleBin recycleBin ) {

        MaiaViewHolder  holder = null;

        // Inflation and the customization below happen only for new rows; recycled rows keep what
        // they were given then. A recycled placeholder has no holder and is replaced too.
        if ( rootView == null || rootView.getTag() == null ) {

            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            rootView = inflater.inflate(R.layout.new_list_item, parentView, false);

            holder = new MaiaViewHolder();

            if(customizationHelper != null){
                if(customizationHelper.getContainerBackgroundID() !=  0 ){
                    rootView.findViewById(R.id.seamless_maia_container).setBackgroundResource(customizationHelper.getContainerBackgroundID());
                }

                rootView.findViewById(R.id.seamless_maia_main_container).setPadding(customizationHelper.getPaddingLeft(), customizationHelper.getPaddingTop(), customizationHelper.getPaddingRight(), customizationHelper.getPaddingBottom());

                TextView mainTitle = (TextView) rootView.findViewById(R.id.maia_title);
                if(customizationHelper.getTextFontTypeFace() != null) mainTitle.setTypeface(customizationHelper.getTextFontTypeFace());
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a non-empty title color must be a valid color string.
                if(android.text.TextUtils.isEmpty(customizationHelper.getMaiaContainerTitleColor()) == false){mainTitle.setTextColor(Color.parseColor(customizationHelper.getMaiaContainerTitleColor()));}
                if(customizationHelper.getTextSize() != 0) mainTitle.setTextSize(customizationHelper.getTextSize());

            }

            holder.viewPager   = (ViewPager) rootView.findViewById(R.id.pager);
            holder.maiaButton  = rootView.findViewById(R.id.maiaButton);
            holder.maiaTitle  = (TextView) rootView.findViewById(R.id.maia_title);


            // setLayerType exists only from API 11, hence the version check.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            rootView.setTag(holder);
        }

        else {
            holder = (MaiaViewHolder) rootView.getTag();
        }

        AdItemPagerAdapter adapter = new AdItemPagerAdapter(model.getSubInstreamAdModelList(), parentView.getContext(), customizationHelper, recycleBin, this.impressionObserver);

        // setPageMargin takes pixels, so the 20 is not scaled for screen density.
        holder.viewPager.setPageMargin(20);
        holder.viewPager.setClipChildren(false);
        holder.viewPager.setAdapter(adapter);
        // setOnPageChangeListener replaces the listener from the row's previous binding, so a
        // recycled row records pages only under its current model's identifier.
        holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                currentItemMap.put(model.getIdentifier(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // For example, swiping model X's pager to page 2 stores X→2 in onPageSelected, and the
        // next bind of X jumps straight to page 2.
        Integer currentItem = currentItemMap.get(model.getIdentifier());

        if ( currentItem == null ) {
            holder.viewPager.setCurrentItem(0,false);
        } else {
            holder.viewPager.setCurrentItem(currentItem,false);
        }

        if(model.getMaiaBox() != null){
            holder.maiaTitle.setText(model.getMaiaBox().getName());
            holder.maiaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MoPubBrowser.open(parentView.getContext(), model.getMaiaBox().getLink());
                }
            });

            // maiaButton must be an ImageView in the layout, since it is cast for Picasso and for
            // clearing.
            String media = model.getMaiaBox().getMedia();

            // Without a media URL, the click listener set just above is removed again and the
            // image cleared, so the box is neither shown nor clickable.
            if(!TextUtils.isEmpty(media)){
                FeedManager.picasso.load(media).into((ImageView) holder.maiaButton);
            }else{
                holder.maiaButton.setOnClickListener(null);
                ((ImageView) holder.maiaButton).setImageBitmap(null);
            }

        }else{
            // Title, click action and image are all cleared so a recycled row shows nothing from
            // its previous model.
            holder.maiaTitle.setText(null);
            holder.maiaButton.setOnClickListener(null);
            ((ImageView) holder.maiaButton).setImageBitmap(null);
        }

        return rootView;
    }

    /**
     * Wraps the model's MoPubView or AdView in a new RelativeLayout sized for a grid or a plain
     * list. A MoPubView is registered with the impression observer. The row is cached under its
     * position and tagged.
     */
    private View getBannerView(InstreamAdModel model,  ViewGroup parentView, int position ) {

        RelativeLayout bannerLayout = new RelativeLayout(parentView.getContext());
        final Size size    = model.getSize();

        AbsListView.LayoutParams  listParams = null;
        RelativeLayout.LayoutParams layoutParams = null;

        // In a grid the row copies the current height of the first child; before the grid has one,
        // the row wraps its content.
        if (parentView instanceof GridView) {

            View view = parentView.getChildAt(0);

            listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view == null ? ViewGroup.LayoutParams.WRAP_CONTENT : view.getHeight());
            layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(customizationHelper.getPaddingLeft(), customizationHelper.getPaddingTop(), customizationHelper.getPaddingRight(), customizationHelper.getPaddingBottom());


        } else {

            listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside a grid, the ad's height is the model's size height passed through pixelToDp
            // for the current device plus the top and bottom frame paddings; e.g. a converted 50
            // with paddings 4 and 6 gives a 60-high ad view.
            layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, unitConverter.pixelToDp(size.getHeight(), DeviceUtilities.getCurrentDevice()) + customizationHelper.getCustomAdFramePaddingBottom() + customizationHelper.getCustomAdFramePaddingTop());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(customizationHelper.getPaddingLeft(), customizationHelper.getPaddingTop(), customizationHelper.getPaddingRight(), customizationHelper.getPaddingBottom());
        }

        View adView = null;

        // Anything that is not a MoPubView is cast to AdView; a null advertisement stays null and
        // skips the block below.
        if ( model.getAdvertisement() instanceof MoPubView ) {
            adView = ((MoPubView)model.getAdvertisement());
        } else {
            adView = (AdView)model.getAdvertisement();
        }

        if ( adView != null ) {

            // A view can have only one parent, so the ad is detached from the row that held it
            // before being added to the new layout.
            ViewGroup viewGroup = (ViewGroup) adView.getParent();

            if ( viewGroup != null ) {
                viewGroup.removeView(adView);
            }

            adView.setLayoutParams(layoutParams);
            adView.setPadding(0, customizationHelper.getCustomAdFramePaddingTop(), 0, customizationHelper.getCustomAdFramePaddingBottom());
            adView.setBackgroundResource(customizationHelper.getContainerBackgroundID());
            bannerLayout.setLayoutParams(listParams);
            bannerLayout.addView(adView);

        }

        // Only MoPubView ads are registered, passed to the observer as ImpressionObservable.
        if(adView instanceof MoPubView){
            this.impressionObserver.observe((ImpressionObservable) adView, adView);
        }

        adViewMap.put(position, bannerLayout);
        bannerLayout.setTag("Seamless");
        return bannerLayout;
    }

    /**
     * Views looked up once per inflated Maia row and stored as that row's tag.
     */
    private class MaiaViewHolder {
        private ViewPager viewPager    = null;
        private View      maiaButton   = null;
        private TextView   maiaTitle   = null;
    }

    private class CustomNativeAdViewHolder{
        private ImageView mainImageView = null;
        private ImageView iconImageView = null;
        private TextView titleTextView = null;
        private TextView descriptionTextView = null;
    }
}
