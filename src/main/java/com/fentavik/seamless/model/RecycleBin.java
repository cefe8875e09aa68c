package com.fentavik.seamless.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Views that a pager has let go of, kept per view type to be handed out again.
 */
public class RecycleBin {

    private List<List<View>> scrapViews = new ArrayList<List<View>>();

    public void setViewTypeCount(int viewTypeCount) {
        scrapViews = new ArrayList<List<View>>(viewTypeCount);
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews.add(new ArrayList<View>());
        }
    }

    /**
     * Returns a kept view of this type, or null when there is none.
     */
    public View getScrapView(int viewType) {
        if (viewType < 0 || viewType >= scrapViews.size()) {
            return null;
        }
        List<View> scrap = scrapViews.get(viewType);
        return scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
    }

    public void addScrapView(View view, int viewType) {
        if (viewType >= 0 && viewType < scrapViews.size()) {
            scrapViews.get(viewType).add(view);
        }
    }
}
