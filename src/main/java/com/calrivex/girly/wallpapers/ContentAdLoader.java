package com.calrivex.girly.wallpapers;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the content-ad network, which this app does not have: the ad slot is hidden and
 * stays empty, whatever the screen's ad type.
 */
public final class ContentAdLoader {

    private ContentAdLoader() {
    }

    public static void load(AndromoActivity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
