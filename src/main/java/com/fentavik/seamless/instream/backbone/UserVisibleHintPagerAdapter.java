package com.fentavik.seamless.instream.backbone;

import android.view.View;
import android.view.ViewGroup;

import com.fentavik.seamless.adapter.RecyclingPagerAdapter;
import com.fentavik.seamless.listener.UserVisibleHintListener;
import com.fentavik.seamless.model.RecycleBin;

public abstract class UserVisibleHintPagerAdapter extends RecyclingPagerAdapter {

	private View currentPrimaryItem = null;
	/**
	 * MIN_VALUE makes the first setPrimaryItem call always count as a change.
	 */
	private int currentPrimaryItemPosition = Integer.MIN_VALUE;
	
	public UserVisibleHintPagerAdapter(RecycleBin recycleBin) {
		super(recycleBin);
	}
	
	public abstract View getItem(int position, View convertView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View ret = getItem(position, convertView, parent);
		// Recycled views may have been the primary item before. Every view handed out starts as
		// not visible unless it is the current primary.
		if (ret != currentPrimaryItem && ret instanceof UserVisibleHintListener) {
			((UserVisibleHintListener)ret).onUserVisibleHintChanged(ret, false);
		}
		return ret;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// setPrimaryItem is called again for the same position. This guard notifies only on a real
		// change, of position or of the view shown there: the old item is told false before the
		// new item is told true.
		if (position != currentPrimaryItemPosition || object != currentPrimaryItem) {
			if (currentPrimaryItem instanceof UserVisibleHintListener) {
				((UserVisibleHintListener)currentPrimaryItem).onUserVisibleHintChanged(currentPrimaryItem, false);
			}
			
			// object must be a View, or this cast throws.
			currentPrimaryItem = ((View)object);
			currentPrimaryItemPosition = position;
			
			if (currentPrimaryItem instanceof UserVisibleHintListener) {
				((UserVisibleHintListener)currentPrimaryItem).onUserVisibleHintChanged(currentPrimaryItem, true);
			}
		}
	}
	
}
