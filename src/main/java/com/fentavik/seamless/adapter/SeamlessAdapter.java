/*
 * Merges a feed adapter and an AdvertisementAdapter into one list. generateItemInfoMap maps each
 * merged position to an ItemInfo naming the source adapter and the position inside it, and every
 * ListAdapter call looks that up and delegates. The map is built in the constructor and rebuilt
 * only in notifyDataSetChanged, so changes to either source need that call. Ad view types keep
 * their numbers, and feed types are shifted above them.
 */
package com.fentavik.seamless.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

import java.util.List;

public class SeamlessAdapter extends BaseAdapter {

    /**
     * Values of ItemInfo.viewGroup that select the source adapter.
     */
    private static final int VIEW_GROUP_FEED          = 0x0002;
    private static final int VIEW_GROUP_ADVERTISEMENT = 0x0001;

    AdvertisementAdapter advertisementAdapter = null;
    Adapter feedAdapter          = null;
    private int advertisementViewTypeQuantity = 0;
    private Integer count         = null;
    public SparseArrayCompat<ItemInfo> itemInfoMap   = null;

    public SeamlessAdapter(Adapter feedAdapter, List<InstreamAdModel> modelList, CustomizationHelper customizationHelper) {
        this(feedAdapter, new AdvertisementAdapter(modelList, customizationHelper, new UnitConverter(), ViewImpressionObserver.newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener()), null));
    }

    public SeamlessAdapter(Adapter feedAdapter, AdvertisementAdapter advertisementAdapter) {
        this.feedAdapter          = feedAdapter;
        this.advertisementAdapter = advertisementAdapter;
        this.itemInfoMap          = generateItemInfoMap();
    }

    /**
     * The map is rebuilt before observers are notified, so the list reads the new count and
     * mapping.
     */
    @Override
    public synchronized void notifyDataSetChanged() {
        itemInfoMap = generateItemInfoMap();
        super.notifyDataSetChanged();
    }

    // Places each advertisement at its requested index, then fills the remaining positions with feed items in order
    private SparseArrayCompat<ItemInfo> generateItemInfoMap() {

        List<InstreamAdModel> modelList = advertisementAdapter.getModelList();
        int advertisementQuantity = advertisementAdapter.getCount();
        int  feedQuantity = feedAdapter.getCount();
        int  quantity     = advertisementQuantity + feedQuantity;
        SparseArrayCompat<ItemInfo> itemInfoMap = new SparseArrayCompat<ItemInfo>(quantity);
        int               globalPosition = 0;
        ItemInfo itemInfo = null;

        // Walks the models from last to first. An index past the current total drops that ad and
        // shrinks the total by one. When two models share an index, the one earlier in the list is
        // stored last and wins, and the total shrinks by the ad it replaces.
        for ( int i = advertisementQuantity - 1; i >= 0; i-- ) {

            InstreamAdModel model = modelList.get(i);
            globalPosition = model.getIndex();

            if ( globalPosition < quantity ) {
                if ( itemInfoMap.get(globalPosition, null) != null ) {
                    --quantity;
                }
                itemInfo = new ItemInfo();
                itemInfo.localPosition = i;
                itemInfo.viewGroup     = VIEW_GROUP_ADVERTISEMENT;
                itemInfoMap.put(globalPosition, itemInfo);
            }

            else {
                --quantity;
            }
        }

        // An ad placed before the total shrank below its index is dropped as well, highest first.
        for ( int k = itemInfoMap.size() - 1; k >= 0 && itemInfoMap.keyAt(k) >= quantity; k-- ) {
            itemInfoMap.removeAt(k);
            --quantity;
        }

        int preQueuedAdvertisementQuantity = 0;

        // Each ad met so far is subtracted to get the feed position. E.g. with ads at 1 and 3 and
        // three feed items the total is 5, and positions 0, 2 and 4 get feed items 0, 1 and 2.
        for(int i = 0; i < quantity; i++) {

            if ( itemInfoMap.get(i,null) == null ) {
                itemInfo = new ItemInfo();
                itemInfo.localPosition = i - preQueuedAdvertisementQuantity;
                itemInfo.viewGroup     = VIEW_GROUP_FEED;
                itemInfoMap.put(i, itemInfo);
            } else {
                ++preQueuedAdvertisementQuantity;
            }
        }


        return itemInfoMap;
    }

    /**
     * Only the advertisement side is released; the feed adapter is left as it is.
     */
    public void destroy() {
        advertisementAdapter.destroy();
    }

    /**
     * Also stores the ad type count that getItemViewType adds to feed types, so this must run
     * before item types are asked for. E.g. 4 ad types and 2 feed types give 6, and feed type 1
     * becomes 5.
     */
    @Override
    public int getViewTypeCount() {
       this.advertisementViewTypeQuantity = advertisementAdapter.getViewTypeCount() ;
       return feedAdapter.getViewTypeCount() + advertisementViewTypeQuantity;
    }

    @Override
    public int getItemViewType(int position) {

        int     viewType = 0;
        // Every position below getCount() has an entry in the map.
        ItemInfo item = itemInfoMap.get(position);

        switch ( item.viewGroup ) {
            case VIEW_GROUP_FEED:
                viewType = feedAdapter.getItemViewType(item.localPosition);
                viewType += this.advertisementViewTypeQuantity;
                break;
            case VIEW_GROUP_ADVERTISEMENT:
                viewType = advertisementAdapter.getItemViewType(item.localPosition);
                break;
        }

        return viewType;
    }

    @Override
    public int getCount() {
        return this.itemInfoMap.size();
    }

    @Override
    public Object getItem(int position) {

        Object     item     = null;
        ItemInfo itemInfo = itemInfoMap.get(position);

        switch ( itemInfo.viewGroup ) {
            case VIEW_GROUP_FEED:
                item = feedAdapter.getItem(itemInfo.localPosition);
                break;
            case VIEW_GROUP_ADVERTISEMENT:
                item = advertisementAdapter.getItem(itemInfo.localPosition);
                break;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        View view = null;
        ItemInfo itemInfo = itemInfoMap.get(position);

        switch ( itemInfo.viewGroup ) {
            case VIEW_GROUP_FEED:
                // Disjoint type numbers keep a feed row from being recycled into an ad row or the
                // reverse, so convertView goes safely to whichever adapter owns the position.
                view = feedAdapter.getView(itemInfo.localPosition, convertView, parentView);
                break;
            case VIEW_GROUP_ADVERTISEMENT:
                view = advertisementAdapter.getView(itemInfo.localPosition, convertView, parentView);
                break;
        }

        return view;
    }

    /**
     * localPosition indexes into the adapter that viewGroup names.
     */
    public final class ItemInfo {

        public int localPosition = 0;
        public int viewGroup     = 0;

    }

}
