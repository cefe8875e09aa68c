/*
 * Holds the styling a feed applies to its ad rows, filled in through setters and read back by the
 * row builders. Sizes for margins and frame paddings go through toPixels once, when they are set,
 * so every padding getter returns screen pixels ready for View.setPadding. Background ids, colour
 * strings, text sizes and typefaces are stored exactly as given. Unset ints and floats stay 0, and
 * unset colours and typefaces stay null, so readers must treat those values as "not customised".
 * Nothing is synchronised, so the setters and getters are meant to run on one thread.
 */
package com.fentavik.seamless.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The look that a FeedManager's setters give the ad rows. Margins and frame paddings are given in
 * dp and kept in pixels of this context's screen; backgrounds are drawable resource ids, 0 for
 * none; colours are strings for Color.parseColor, null for the layout's own.
 */
public class CustomizationHelper {

	/**
	 * Read once in the constructor, so a later change of screen density is not reflected in
	 * conversions.
	 */
	private final float density;

	/**
	 * Raw resource ids, stored without conversion; 0 means no background is set.
	 */
	private int containerBackgroundID;
	private int cardBackgroundID;
	private int cardButtonBackgroundID;
	private int cardFooterBackgroundID;

	/**
	 * Already in pixels; setPadding converts all four of them at once.
	 */
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	/**
	 * Also stored in pixels, converted separately from the four row paddings.
	 */
	private int customAdFramePaddingTop;
	private int customAdFramePaddingBottom;

	/**
	 * Colour strings passed on as given; nothing here checks that they parse.
	 */
	private String maiaContainerTitleColor;
	private String maiaAppNameColor;
	private String maiaSponsorColor;
	private String maiaDescriptionColor;
	private String maiaTaglineColor;
	private String maiaDownloadInfoColor;
	private String maiaCTAColor;

	/**
	 * 0 until set, so a reader must not apply a size of 0.
	 */
	private float maiaContainerTitleSize;
	private float maiaAppNameSize;
	private float maiaSponsorSize;
	private float maiaDescriptionSize;
	private float maiaTaglineSize;
	private float maiaDownloadInfoSize;
	private float maiaCTASize;

	/**
	 * Null until set.
	 */
	private Typeface maiaContainerTitleFont;
	private Typeface maiaAppNameFont;
	private Typeface maiaSponsorFont;
	private Typeface maiaDescriptionFont;
	private Typeface maiaTaglineFont;
	private Typeface maiaDownloadInfoFont;
	private Typeface maiaCTAFont;

	public CustomizationHelper(Context context) {
		// Taking the density from the given context ties every later conversion to that context's
		// display.
		density = context.getResources().getDisplayMetrics().density;
	}

	private int toPixels(int dp) {
		// Multiplies by density and rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5, which rounds to 5, and 8 dp gives 12.
		return Math.round(dp * density);
	}

	/**
	 * The parameters come in the order bottom, top, left, right, not the order View.setPadding
	 * uses, so callers must pass them in this order.
	 */
	public void setPadding(int bottom, int top, int left, int right) {
		paddingBottom = toPixels(bottom);
		paddingTop = toPixels(top);
		paddingLeft = toPixels(left);
		paddingRight = toPixels(right);
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public int getCustomAdFramePaddingTop() {
		return customAdFramePaddingTop;
	}

	public void setCustomAdFramePaddingTop(int customAdFramePaddingTop) {
		// Converted at set time; the getter returns pixels, not the dp that was passed in.
		this.customAdFramePaddingTop = toPixels(customAdFramePaddingTop);
	}

	public int getCustomAdFramePaddingBottom() {
		return customAdFramePaddingBottom;
	}

	public void setCustomAdFramePaddingBottom(int customAdFramePaddingBottom) {
		this.customAdFramePaddingBottom = toPixels(customAdFramePaddingBottom);
	}

	public int getContainerBackgroundID() {
		return containerBackgroundID;
	}

	public void setContainerBackgroundID(int containerBackgroundID) {
		// Stored as is; 0 leaves the container without a custom background.
		this.containerBackgroundID = containerBackgroundID;
	}

	public int getCardBackgroundID() {
		return cardBackgroundID;
	}

	public void setCardBackgroundID(int cardBackgroundID) {
		this.cardBackgroundID = cardBackgroundID;
	}

	public int getCardButtonBackgroundID() {
		return cardButtonBackgroundID;
	}

	public void setCardButtonBackgroundID(int cardButtonBackgroundID) {
		this.cardButtonBackgroundID = cardButtonBackgroundID;
	}

	public int getCardFooterBackgroundID() {
		return cardFooterBackgroundID;
	}

	public void setCardFooterBackgroundID(int cardFooterBackgroundID) {
		this.cardFooterBackgroundID = cardFooterBackgroundID;
	}

	/**
	 * The MAIA box title's typeface, set as the container title font.
	 */
	public Typeface getTextFontTypeFace() {
		return maiaContainerTitleFont;
	}

	public void setMaiaContainerTitleFont(Typeface maiaContainerTitleFont) {
		// Read back through getTextFontTypeFace rather than a matching getter name.
		this.maiaContainerTitleFont = maiaContainerTitleFont;
	}

	/**
	 * The MAIA box title's text size, set as the container title size.
	 */
	public float getTextSize() {
		return maiaContainerTitleSize;
	}

	public void setMaiaContainerTitleSize(float maiaContainerTitleSize) {
		// Read back through getTextSize.
		this.maiaContainerTitleSize = maiaContainerTitleSize;
	}

	public String getMaiaContainerTitleColor() {
		return maiaContainerTitleColor;
	}

	public void setMaiaContainerTitleColor(String maiaContainerTitleColor) {
		this.maiaContainerTitleColor = maiaContainerTitleColor;
	}

	public String getMaiaAppNameColor() {
		return maiaAppNameColor;
	}

	public void setMaiaAppNameColor(String maiaAppNameColor) {
		this.maiaAppNameColor = maiaAppNameColor;
	}

	public float getMaiaAppNameSize() {
		return maiaAppNameSize;
	}

	public void setMaiaAppNameSize(float maiaAppNameSize) {
		this.maiaAppNameSize = maiaAppNameSize;
	}

	public Typeface getMaiaAppNameFont() {
		return maiaAppNameFont;
	}

	public void setMaiaAppNameFont(Typeface maiaAppNameFont) {
		this.maiaAppNameFont = maiaAppNameFont;
	}

	public String getMaiaSponsorColor() {
		return maiaSponsorColor;
	}

	public void setMaiaSponsorColor(String maiaSponsorColor) {
		this.maiaSponsorColor = maiaSponsorColor;
	}

	public float getMaiaSponsorSize() {
		return maiaSponsorSize;
	}

	public void setMaiaSponsorSize(float maiaSponsorSize) {
		this.maiaSponsorSize = maiaSponsorSize;
	}

	public Typeface getMaiaSponsorFont() {
		return maiaSponsorFont;
	}

	public void setMaiaSponsorFont(Typeface maiaSponsorFont) {
		this.maiaSponsorFont = maiaSponsorFont;
	}

	public String getMaiaDescriptionColor() {
		return maiaDescriptionColor;
	}

	public void setMaiaDescriptionColor(String maiaDescriptionColor) {
		this.maiaDescriptionColor = maiaDescriptionColor;
	}

	public float getMaiaDescriptionSize() {
		return maiaDescriptionSize;
	}

	public void setMaiaDescriptionSize(float maiaDescriptionSize) {
		this.maiaDescriptionSize = maiaDescriptionSize;
	}

	public Typeface getMaiaDescriptionFont() {
		return maiaDescriptionFont;
	}

	public void setMaiaDescriptionFont(Typeface maiaDescriptionFont) {
		this.maiaDescriptionFont = maiaDescriptionFont;
	}

	public void setMaiaTaglineColor(String maiaTaglineColor) {
		this.maiaTaglineColor = maiaTaglineColor;
	}

	public void setMaiaTaglineSize(float maiaTaglineSize) {
		this.maiaTaglineSize = maiaTaglineSize;
	}

	public void setMaiaTaglineFont(Typeface maiaTaglineFont) {
		this.maiaTaglineFont = maiaTaglineFont;
	}

	public void setMaiaDownloadInfoColor(String maiaDownloadInfoColor) {
		this.maiaDownloadInfoColor = maiaDownloadInfoColor;
	}

	public void setMaiaDownloadInfoSize(float maiaDownloadInfoSize) {
		this.maiaDownloadInfoSize = maiaDownloadInfoSize;
	}

	public void setMaiaDownloadInfoFont(Typeface maiaDownloadInfoFont) {
		this.maiaDownloadInfoFont = maiaDownloadInfoFont;
	}

	public String getMaiaCTAColor() {
		return maiaCTAColor;
	}

	public void setMaiaCTAColor(String maiaCTAColor) {
		this.maiaCTAColor = maiaCTAColor;
	}

	public float getMaiaCTASize() {
		return maiaCTASize;
	}

	public void setMaiaCTASize(float maiaCTASize) {
		this.maiaCTASize = maiaCTASize;
	}

	public Typeface getMaiaCTAFont() {
		return maiaCTAFont;
	}

	public void setMaiaCTAFont(Typeface maiaCTAFont) {
		this.maiaCTAFont = maiaCTAFont;
	}
}
