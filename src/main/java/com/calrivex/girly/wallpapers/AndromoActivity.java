package com.calrivex.girly.wallpapers;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. onCreate inflates the content that the subclass names; the subclass
 * calls setUpViews once its own state is ready.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isAdEnabled();

    public abstract String[] getActivityClasses();

    protected abstract boolean isDrawerEnabled();

    protected abstract String getActivityTitle();

    protected abstract void inflateContent();

    protected abstract String getAnalyticsName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent();
    }

    protected void setUpViews() {
        setTitle(getActivityTitle());
    }

    public void loadContentAd() {
    }

    public static class ActivityHelper {

        /**
         * Ads are off for the ad type "none".
         */
        public boolean isAdEnabled(Context context, String adType) {
            return !"none".equals(adType);
        }
    }
}
