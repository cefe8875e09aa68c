/*
 * Interleaves ads from an InstreamAdModel list into the rows of a wrapped RecyclerView adapter,
 * and shows them as one list. Each ad model carries the global row index it should take.
 * generateItemInfoMap turns those indexes and the base adapter's item count into itemInfoMap,
 * keyed by global row. getItemCount, getItemViewType and onBindViewHolder all read that map. Feed
 * rows go to the base adapter with their own positions and shifted view types. Ad rows are built
 * here as banner, carousel pager, custom native or empty placeholder holders. The base adapter's
 * change events rebuild the map and refresh the whole list.
 */
package com.fentavik.seamless.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentavik.seamless.CustomViewBinder;
import com.fentavik.seamless.RecyclerFeedManager;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.Size;
import com.fentavik.seamless.lib.R;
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

/**
 * Must be rebuilt with generateItemInfoMap whenever modelList or the base adapter's count changes,
 * because every row lookup assumes itemInfoMap covers positions 0 to getItemCount() - 1.
 */
public class SeamlessRecyclerAdapterNew extends RecyclerView.Adapter {
	
	
	/**
	 * Marks feed rows in ItemInfo.viewGroup only; getItemViewType reports feed rows with the base
	 * adapter's type shifted, not with this value.
	 */
	private static final int VIEW_GROUP_FEED = 2;
	private static final int VIEW_TYPE_MAIA = 3;
	
	private static final int VIEW_TYPE_BANNER = 4;
	private static final int VIEW_TYPE_DUMMY = 5;
	private static final int VIEW_TYPE_CUSTOM_NATIVE = 6;


	private final Context mContext;

	private RecyclerView.Adapter mBaseAdapter;
	
    /**
     * Banner wrapper layouts keyed by the ad's index in modelList, not by list row; each bind
     * replaces the entry for that ad.
     */
    SparseArray<View> adViewMap = new SparseArray<View>();
    /**
     * Selected carousel page per model identifier, so a recycled Maia row reopens on the page the
     * user last chose.
     */
    private HashMap<String, Integer> currentItemMap = new HashMap<String, Integer>();
	
	/**
	 * Feed view types are shifted past the ad view types 3 to 6, so a base adapter's own types
	 * never reach the ad branches of onCreateViewHolder.
	 */
	private int advertisementViewTypeQuantity = VIEW_TYPE_CUSTOM_NATIVE + 1;
	
	// Instances
	public SparseArrayCompat<ItemInfo> itemInfoMap = null;
	
	/**
	 * Ad models; an ItemInfo.localPosition for an ad row is an index into this list.
	 */
	public List<InstreamAdModel> modelList = null; 
	private CustomizationHelper customizationHelper = null;
	private UnitConverter unitConverter = null;
	/**
	 * Shared by every AdItemPagerAdapter this adapter creates, with a single view type.
	 */
	private RecycleBin maiaRecycleBin = null;
	private ArrayList<CustomViewBinder> viewBinder;
	private ViewImpressionObserver impressionObserver = null;
	
	private int customNativeAdQuantity = 0;
	
	/**
	 * Registers on the base adapter before building the first map; a base adapter notification
	 * during construction would only rebuild the map early.
	 */
	public SeamlessRecyclerAdapterNew(Context context, List<InstreamAdModel> data, RecyclerView.Adapter baseAdapter, CustomizationHelper helper, ViewImpressionObserver impressionObserver, UnitConverter unitConverter, ArrayList<CustomViewBinder> viewBinder) {
		
		mBaseAdapter = baseAdapter;

		mContext = context;
		modelList = data;	
		this.viewBinder = viewBinder;
		this.customizationHelper = helper;	
		this.unitConverter = unitConverter;	
		maiaRecycleBin = new RecycleBin();
		maiaRecycleBin.setViewTypeCount(1);
		
		this.impressionObserver  = impressionObserver;
		
		// customNativeAdQuantity stays 0 when no binders are given.
		if (viewBinder != null && !viewBinder.isEmpty()) {
			customNativeAdQuantity = viewBinder.size();
		}
		
		// Mirrors base adapter notifications on this adapter. The base adapter's positions are not
		// this adapter's, so every change rebuilds itemInfoMap and rebinds all rows.
		mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			
            @Override
            public void onChanged() {
            	
                itemInfoMap = generateItemInfoMap();
                notifyDataSetChanged();
                
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
           
                onChanged();
                
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
            	
                onChanged();
                
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
           
                onChanged();
                
            }
            
        });
		
		itemInfoMap = generateItemInfoMap();
		
	}

	/**
	 * Builds the row table. Example: feed of 3, ads at indexes 1 and 3 give quantity 5, ads at
	 * keys 1 and 3, and feed rows 0→0, 2→1 and 4→2. An ad at index 10 with a feed of 3 cannot fit
	 * and is dropped, leaving 3 rows.
	 */
	private SparseArrayCompat<ItemInfo> generateItemInfoMap() {
		
		int advertisementQuantity = modelList.size();
		int feedQuantity = mBaseAdapter.getItemCount();
		int quantity = advertisementQuantity + feedQuantity;
				
		SparseArrayCompat<ItemInfo> itemInfoMap = new SparseArrayCompat<ItemInfo>(quantity);
		
		int globalPosition = 0;
		ItemInfo itemInfo = null;
		
		// Walks ads from the end so that, on a repeated index, the last put comes from the lowest
		// list position.
		for (int i = advertisementQuantity - 1; i >= 0; i--) {
			
			InstreamAdModel model = modelList.get(i);
			
			globalPosition = model.getIndex();
			
			// The index must be below the current total, which already counts this ad; an index at
			// or past it would leave gaps.
			if (globalPosition < quantity) {		
			
				itemInfo = new ItemInfo();
				itemInfo.localPosition = i;
				
				switch (model.getType()) {
					
					case MRE:
					case MMA:
					case BANNER:
					case IMAGE:
					case CUSTOM:
					case LB:
						itemInfo.viewGroup = VIEW_TYPE_BANNER;
						break;		
						
					case MAIA:
						itemInfo.viewGroup = VIEW_TYPE_MAIA;
						break;
						
					case CUSTOM_NATIVE_AD_:
						itemInfo.viewGroup = VIEW_TYPE_CUSTOM_NATIVE;
						break;
					
					default:
						itemInfo.viewGroup = VIEW_TYPE_DUMMY;
						
				}
				
				// A repeated index keeps the model with the lower list position, because that
				// model is put last; the total shrinks by the ad it replaces.
				if (itemInfoMap.get(globalPosition, null) != null) {
					quantity--;
				}
				itemInfoMap.put(globalPosition, itemInfo);
				
			} else {
				
				// An unplaced ad does not count toward the total.
				quantity--;
				
			}
			
		}
		
		// An ad placed before the total shrank below its index is dropped as well, highest first.
		for (int k = itemInfoMap.size() - 1; k >= 0 && itemInfoMap.keyAt(k) >= quantity; k--) {
			itemInfoMap.removeAt(k);
			quantity--;
		}
		
		// Fills every free key below quantity with a feed row. Its base position is the row minus
		// the ads already passed, so feed order is kept.
		int preQueuedAdvertisementQuantity = 0;
		for (globalPosition = 0; globalPosition < quantity; globalPosition++) {
			
			if (itemInfoMap.get(globalPosition, null) == null) {
				
				itemInfo = new ItemInfo();
				itemInfo.localPosition = globalPosition - preQueuedAdvertisementQuantity;
				itemInfo.viewGroup = VIEW_GROUP_FEED;
				
				itemInfoMap.put(globalPosition, itemInfo);
				
			} else {
				
				preQueuedAdvertisementQuantity++;
				
			}
			
		}
		
		// Holds exactly quantity entries, keys 0 to quantity - 1, which getItemCount returns as
		// the row count.
		return itemInfoMap;
		
	}
	
	/**
	 * Releases MoPubView and NativeResponse ads held by each model and by its sub-models, then
	 * empties the impression observer and detaches it from this adapter.
	 */
	public void destroy() {
		
		for (InstreamAdModel model : modelList) {
			
			if (model.getAdvertisement() instanceof MoPubView) {
				
				((MoPubView) model.getAdvertisement()).destroy();
				
			} else if (model.getAdvertisement() instanceof NativeResponse) {
				
				((NativeResponse) model.getAdvertisement()).destroy();
				
			}
			
			List<InstreamAdModel> nativeModelList = model.getSubInstreamAdModelList();
			
			for (InstreamAdModel nativemodel : nativeModelList) {
				
				if (nativemodel.getAdvertisement() != null && nativemodel.getAdvertisement() instanceof NativeResponse) {
					
					((NativeResponse) nativemodel.getAdvertisement()).destroy();
					
				}
				
			}
			
		}
		
		// Nulled after removeAll so later destroy calls skip the observer.
		if (impressionObserver != null) {
			impressionObserver.removeAll();
			impressionObserver = null;
		}
		
		System.gc();
		
	}

    /**
     * Ad view types map to holders built here; any other type is a shifted feed type handed back
     * to the base adapter.
     */
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
		
		if (typeView  == VIEW_TYPE_BANNER) {
			
			return new BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.custom_test, parent, false));
			
		}
		
		else if (typeView  == VIEW_TYPE_DUMMY) {
			
			return new DummyViewHolder(
                     LayoutInflater.from(mContext).inflate(R.layout.null_item, parent, false));
			
		}
		
		else if (typeView  == VIEW_TYPE_MAIA) {
			
			return new MaiaViewHolder(
                   LayoutInflater.from(mContext).inflate(R.layout.new_list_item, parent, false));
			
		} else if (typeView  == VIEW_TYPE_CUSTOM_NATIVE) {
			
			CustomNativeAdView customNativeAdView = new CustomNativeAdView(mContext);
			
			ViewGroup adContainer;
			
			// Only the first binder's layout is inflated for every custom native row; without
			// binders the default card layout is used.
			if (viewBinder != null && !viewBinder.isEmpty()) {
				
				adContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(viewBinder.get(0).layoutID, parent, false);
				customNativeAdView.addView(adContainer);
				
			} else {
			
				adContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.seamless_maia_card, parent, false);
				customNativeAdView.addView(adContainer);
				
			}
			
			return new CustomNativeViewHolder(customNativeAdView);
			
		} else {
			
			// Undo the offset added in getItemViewType
			return mBaseAdapter.onCreateViewHolder(parent, typeView - advertisementViewTypeQuantity);
			
		}
        
    }
    
	/**
	 * Picks the branch by holder class, which matches the view type getItemViewType gave for this
	 * position; ad branches read the model through itemInfoMap.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		
        if(viewHolder instanceof MaiaViewHolder) {
        	
                final MaiaViewHolder holder = (MaiaViewHolder) viewHolder;
                final ItemInfo item = itemInfoMap.get(position);
                final int adPosition = item.localPosition;
                final InstreamAdModel model = modelList.get(adPosition);
                
                View rootView = holder.itemView;
                
    		    
    		    // Customization is applied on each bind since holders are reused across rows.
    		    if (customizationHelper != null) {
    		    	
    		    	if (customizationHelper.getContainerBackgroundID() != 0) {
    		    		rootView.findViewById(R.id.seamless_maia_container).setBackgroundResource(customizationHelper.getContainerBackgroundID());
    		    	}
    		    	
    		    	View container = rootView.findViewById(R.id.seamless_maia_main_container);
    		    	
    		    	container.setPadding(customizationHelper.getPaddingLeft(), 
    		    			customizationHelper.getPaddingTop(), 
    		    			customizationHelper.getPaddingRight(), 
    		    			customizationHelper.getPaddingBottom());
    		    	
    		    	TextView mainTitle = (TextView) rootView.findViewById(R.id.maia_title);
    		    	
    		    	if (customizationHelper.getTextFontTypeFace() != null) {
    		    		mainTitle.setTypeface(customizationHelper.getTextFontTypeFace());
    		    	}
    		    	
    		    	if (!TextUtils.isEmpty(customizationHelper.getMaiaContainerTitleColor())) {
    		    		
    		    		mainTitle.setTextColor(Color.parseColor(customizationHelper.getMaiaContainerTitleColor()));
    		    		
    		    	}
    		    	
    		    	if (customizationHelper.getTextSize() != 0) {
    		    		mainTitle.setTextSize(customizationHelper.getTextSize());
    		    	}
    		    	
    		    	
    		    }
    		    
                
	    					
				// A new pager adapter is created on every bind over the model's sub-models; its
				// views come from the shared recycle bin.
				AdItemPagerAdapter adapter = new AdItemPagerAdapter(model.getSubInstreamAdModelList(), mContext, customizationHelper, maiaRecycleBin, impressionObserver);
              
		            
		            holder.viewPager.setPageMargin(20);
		            holder.viewPager.setClipChildren(false);
		            holder.viewPager.setAdapter(adapter);
		            adapter.notifyDataSetChanged();
		            
		            // The listener captures this bind's model, so page choices are saved under the
		            // current row's identifier after recycling.
		            holder.viewPager.setOnPageChangeListener(
				            new ViewPager.OnPageChangeListener() {
				                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				                @Override public void onPageSelected(int position) {currentItemMap.put(model.getIdentifier(), position);}
				                @Override public void onPageScrollStateChanged(int state) {}
				            });
		            
		            // Restores the saved page without animation, or page 0 for a model never
		            // paged; the holder may still show another row's page.
		            Integer currentItem = currentItemMap.get(model.getIdentifier());
		            
		            if (currentItem == null) {
		            	holder.viewPager.setCurrentItem(0, false);
		            } else {
		            	holder.viewPager.setCurrentItem(currentItem, false);
		            }
		            
                
	                if (model.getMaiaBox() != null){
	                	
		                holder.maiaTitle.setText(model.getMaiaBox().getName());
		                
		                holder.maiaButton.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
								
							    MoPubBrowser.open(mContext, model.getMaiaBox().getLink());
							    
							}
							
						});
		                
		                String media = model.getMaiaBox().getMedia();
		                
		                // Without media the listener and image are cleared, so the button does not
		                // open the link.
		                if (!TextUtils.isEmpty(media)) {
		                	
		                    RecyclerFeedManager.picasso.load(media).into((ImageView) holder.maiaButton);
		                    
		                } else {
		                	
		                	holder.maiaButton.setOnClickListener(null);
		                	((ImageView) holder.maiaButton).setImageBitmap(null);
		                	
		                }
		                
	                }  else {
	                	
	                	// Clears title, click handler and image left by a previous row in a
	                	// recycled holder.
	                	holder.maiaTitle.setText(null);
	            		holder.maiaButton.setOnClickListener(null);
	                	((ImageView) holder.maiaButton).setImageBitmap(null);
	                	
	                }
            		
			
        }  
        
        else if (viewHolder instanceof CustomNativeViewHolder) {
        	
            final ItemInfo item = itemInfoMap.get(position);
            final int adPosition = item.localPosition;
            final InstreamAdModel model = modelList.get(adPosition);
            // The binder comes from the model's custom native ad, not from the list given to the
            // constructor.
            CustomViewBinder viewBinder = model.getCustomNativeAd().getCustomViewBinder();
           
            final CustomNativeAdView customNativeAdView = ((CustomNativeViewHolder) viewHolder).view;
            
            customNativeAdView.loadMoPubNative(mContext, model, impressionObserver, viewBinder);
            
        } else if (viewHolder instanceof BannerViewHolder) {
	                final BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
	                final ItemInfo item = itemInfoMap.get(position);
	                final int adPosition = item.localPosition;
	                final InstreamAdModel model = modelList.get(adPosition);
	                
	    		    // A recycled holder still holds the previous banner wrapper; it is removed
	    		    // before the new one is added.
	    		    if (bannerViewHolder.layout.getChildCount() > 0) {
	    		    	
	    		    	bannerViewHolder.layout.removeAllViewsInLayout();
	    		    	
	    		    } 
	    		    
	    		    bannerViewHolder.layout.addView(getBannerView(model, adPosition, bannerViewHolder));
	    		    
        } else if (viewHolder instanceof DummyViewHolder) {
        	
	    		   // Do nothing
        	
	    } else {
	    	
	    		mBaseAdapter.onBindViewHolder(viewHolder, itemInfoMap.get(position).localPosition);
	    		
	    }
		
	}
	
	/**
	 * Wraps the model's MoPubView in a fresh RelativeLayout sized from the ad's height plus the
	 * custom frame padding, then registers it for impression tracking.
	 */
	private View getBannerView(final InstreamAdModel model, int position, BannerViewHolder bannerViewHolder) {
		
		RelativeLayout layout = new RelativeLayout(mContext);
		
 	   	Size size = model.getSize();
		
		// Height is the converted ad height plus the top and bottom frame padding, which the same
		// paddings set on the view below then take up again.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 
    			LinearLayout.LayoutParams.MATCH_PARENT,
    			unitConverter.pixelToDp(size.getHeight(), DeviceUtilities.getCurrentDevice()) + customizationHelper.getCustomAdFramePaddingBottom() + customizationHelper.getCustomAdFramePaddingTop()
    			);
			
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		params.setMargins(customizationHelper.getPaddingLeft(), 
				customizationHelper.getPaddingTop(), 
				customizationHelper.getPaddingRight(), 
				customizationHelper.getPaddingBottom());

  		MoPubView adView = (MoPubView) model.getAdvertisement();
  		
  		if (adView != null) {
	  		
	  		// Android allows a view only one parent, so a banner bound before must leave its old
	  		// wrapper before it can be added here.
	  		ViewGroup exParent = (ViewGroup) adView.getParent();
	  		
	  		if (exParent != null) {
	  			
	  			exParent.removeView(adView);
	  			
	  		}
	  		
	  		// Autorefresh is switched off for banners shown in the list.
	  		adView.setAutorefreshEnabled(false);
	  		adView.setLayoutParams(params);
	  		adView.setPadding(0, customizationHelper.getCustomAdFramePaddingTop(), 0, customizationHelper.getCustomAdFramePaddingBottom());
            adView.setBackgroundResource(customizationHelper.getContainerBackgroundID());
	  		
	        layout.addView(adView);

  		}
  		
  		impressionObserver.observe(adView, adView);
		
		// The tag holds the ad's list index, the same key as adViewMap.
		adViewMap.put(position, layout);
		layout.setTag(position);

		return layout;
		
	}
 
	/**
	 * Unloaded ads always report VIEW_TYPE_DUMMY, so they take an empty holder until loaded and
	 * the list refreshes. Example: a base type of 0 becomes 7, which no ad type uses.
	 */
	@Override
	public int getItemViewType(int position) {
		
		int viewType = 0;
		ItemInfo item = itemInfoMap.get(position);
		
		if (item.viewGroup != VIEW_GROUP_FEED) {
			InstreamAdModel model = modelList.get(item.localPosition);
			
			if (!model.isLoaded()) {
				return VIEW_TYPE_DUMMY;
				
			}
		}
		
		switch (item.viewGroup) {
			
			case VIEW_GROUP_FEED:
				viewType = mBaseAdapter.getItemViewType(item.localPosition);
				// Shifted past the ad view types; onCreateViewHolder takes the shift off again.
				viewType += advertisementViewTypeQuantity;
				break;
			
			case VIEW_TYPE_MAIA:
				viewType = VIEW_TYPE_MAIA;
				break;
				
			case VIEW_TYPE_BANNER:
				viewType = VIEW_TYPE_BANNER;
				break;
				
				
			case VIEW_TYPE_DUMMY:
				viewType =  VIEW_TYPE_DUMMY;
				break;
				
			case VIEW_TYPE_CUSTOM_NATIVE:
				viewType =  VIEW_TYPE_CUSTOM_NATIVE;
				break;
			
		}
		
		return viewType;
		
	}
	
    @Override
    public int getItemCount() {

    	return itemInfoMap.size();
   
    }
	

	/**
	 * One row of the table: viewGroup is VIEW_GROUP_FEED or an ad view type, and localPosition
	 * indexes the base adapter or modelList accordingly.
	 */
	public final class ItemInfo {
	
		public int localPosition = 0;
		public int viewGroup = 0;
		
	}
	
	public static class BannerViewHolder extends RecyclerView.ViewHolder {
		
		public RelativeLayout layout;

        public BannerViewHolder(View view) {
            
        	super(view);

        	// The custom_test layout must contain a RelativeLayout with id test, where banner
        	// wrappers are added.
        	layout = (RelativeLayout) view.findViewById(R.id.test);
        	
        }

    }
	
	public static class DummyViewHolder extends RecyclerView.ViewHolder {
			
			public LinearLayout layout;
	
	        public DummyViewHolder(View view) {
	            
	        	super(view);

	        	// The null_item root must be a LinearLayout or this cast throws.
	        	layout = (LinearLayout) view;
	        	
	        	
	        }
	
	    }
	
	public static class MaiaViewHolder extends RecyclerView.ViewHolder {
		
		public ViewPager viewPager;
		public View maiaButton;
		public TextView maiaTitle;
		
	      public MaiaViewHolder(View view) {
	            
	        	super(view);
	        	
	        	viewPager = (ViewPager) view.findViewById(R.id.pager);
	        	// The button is cast to ImageView here and again when binding images.
	        	maiaButton = (ImageView) view.findViewById(R.id.maiaButton);
	        	maiaTitle = (TextView) view.findViewById(R.id.maia_title);
	        	
	        }
	
	    }
	
	public static class CustomNativeViewHolder extends RecyclerView.ViewHolder {
		
		public CustomNativeAdView view;
		
		public CustomNativeViewHolder(View view) {
			
			super(view);
			// Only built from a CustomNativeAdView in onCreateViewHolder; any other view fails
			// this cast.
			this.view = (CustomNativeAdView) view;
			
		}
		
	}
	
}
