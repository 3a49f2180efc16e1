package com.calrivex.girly.wallpapers;

import android.app.Application;

/**
 * The manifest's Application; static code reaches the app's resources through getInstance().
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
