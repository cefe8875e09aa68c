/*
 * Supplies one page per loaded sub-ad model in a MAIA box. getItem reuses a card passed in as
 * convertView or makes a new one. A new card gets the seamless_maia_card layout inflated into a
 * CustomNativeAdView and is styled once from the CustomizationHelper. Every call loads the model
 * at that position into the card, together with the impression observer. Colours, sizes, fonts and
 * backgrounds that are empty, zero or null keep the layout's defaults.
 */
package com.fentavik.seamless.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.seamless.instream.backbone.UserVisibleHintPagerAdapter;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.RecycleBin;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.ViewImpressionObserver;
import com.fentavik.seamless.view.CustomNativeAdView;

import java.util.List;

/**
 * The pages of a MAIA box: one native ad card for each of its loaded sub-ads, styled by the
 * feed's customization.
 */
public class AdItemPagerAdapter extends UserVisibleHintPagerAdapter {

	private final List<InstreamAdModel> modelList;
	private final Context context;
	private final CustomizationHelper customizationHelper;
	private final ViewImpressionObserver impressionObserver;

	/**
	 * The recycle bin goes to the superclass; this class itself only uses the view handed in as
	 * convertView.
	 */
	public AdItemPagerAdapter(List<InstreamAdModel> modelList, Context context, CustomizationHelper customizationHelper, RecycleBin recycleBin, ViewImpressionObserver impressionObserver) {
		super(recycleBin);
		this.modelList = modelList;
		this.context = context;
		this.customizationHelper = customizationHelper;
		this.impressionObserver = impressionObserver;
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public View getItem(int position, View convertView, ViewGroup parent) {
		// The cast relies on any convertView being a card this adapter created.
		CustomNativeAdView card = (CustomNativeAdView) convertView;
		if (card == null) {
			card = new CustomNativeAdView(context);
			// Inflated with attachToRoot false and then added, so the layout is built with the
			// card as its parent and then becomes the card's only child here.
			View layout = LayoutInflater.from(context).inflate(R.layout.seamless_maia_card, card, false);
			card.addView(layout);
			// Styling happens only when a card is created, so a reused card keeps its styling and
			// is not styled again.
			customize(layout);
		}
		// Runs for new and reused cards alike, so a reused card shows the ad for its new position
		// and not the one it held before.
		card.loadMoPubNative(context, modelList.get(position), impressionObserver, null);
		return card;
	}

	private void customize(View card) {
		// Without a helper every card keeps the layout's own look.
		if (customizationHelper == null) {
			return;
		}
		setBackground(card.findViewById(R.id.seamless_maia_card_header), customizationHelper.getCardBackgroundID());
		setBackground(card.findViewById(R.id.seamless_maia_card_footer), customizationHelper.getCardFooterBackgroundID());
		// The call-to-action view gets a background here and a text style below.
		setBackground(card.findViewById(R.id.seamless_native_cta), customizationHelper.getCardButtonBackgroundID());
		style(card.findViewById(R.id.seamless_native_title), customizationHelper.getMaiaAppNameColor(), customizationHelper.getMaiaAppNameSize(), customizationHelper.getMaiaAppNameFont());
		style(card.findViewById(R.id.seamless_maia_card_sponsor), customizationHelper.getMaiaSponsorColor(), customizationHelper.getMaiaSponsorSize(), customizationHelper.getMaiaSponsorFont());
		style(card.findViewById(R.id.seamless_native_text), customizationHelper.getMaiaDescriptionColor(), customizationHelper.getMaiaDescriptionSize(), customizationHelper.getMaiaDescriptionFont());
		style(card.findViewById(R.id.seamless_native_cta), customizationHelper.getMaiaCTAColor(), customizationHelper.getMaiaCTASize(), customizationHelper.getMaiaCTAFont());
	}

	private static void setBackground(View view, int backgroundID) {
		// 0 means no resource was set, so the layout's background stays.
		if (backgroundID != 0) {
			view.setBackgroundResource(backgroundID);
		}
	}

	private static void style(View view, String color, float size, Typeface font) {
		TextView textView = (TextView) view;
		if (!TextUtils.isEmpty(color)) {
			// Color.parseColor accepts forms such as "#FF0000"; a string it cannot parse throws
			// IllegalArgumentException.
			textView.setTextColor(Color.parseColor(color));
		}
		if (size != 0) {
			// setTextSize takes scaled pixels, so 14 gives 14sp; 0 keeps the layout's size.
			textView.setTextSize(size);
		}
		if (font != null) {
			textView.setTypeface(font);
		}
	}
}
