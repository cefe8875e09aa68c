package com.fentavik.seamless.listener;

import android.view.View;

/**
 * A pager page that wants to know when it becomes, or stops being, the page the user sees.
 */
public interface UserVisibleHintListener {

    void onUserVisibleHintChanged(View view, boolean isVisibleToUser);
}
