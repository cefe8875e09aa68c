package com.fentavik.seamless.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.seamless.model.RecycleBin;

/**
 * A PagerAdapter whose pages are plain views: a page that leaves the pager goes to the recycle
 * bin and comes back as the convertView of a later page, as in a list.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final RecycleBin recycleBin;

	public RecyclingPagerAdapter(RecycleBin recycleBin) {
		this.recycleBin = recycleBin;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, recycleBin.getScrapView(0), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycleBin.addScrapView(view, 0);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
