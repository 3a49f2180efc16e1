package com.calrivex.girly.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's own wallpaper picker, used when no app takes the set-as chooser.
 */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /**
     * No device is known to need the intent beyond the SDK check its caller makes.
     */
    public static boolean requiresIntent() {
        return false;
    }

    public static boolean hasFallbackHandler() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void openFallbackHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
