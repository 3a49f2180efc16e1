package com.calrivex.girly.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a thumbnail that BitmapCache loaded later. A recycled view has been tagged with another
 * file by then, and keeps its own image.
 */
public class ThumbnailTarget {

    private final ImageView imageView;
    private final String photoFilename;

    public ThumbnailTarget(ImageView imageView, String photoFilename) {
        this.imageView = imageView;
        this.photoFilename = photoFilename;
    }

    public void onBitmapLoaded(BitmapDrawable drawable) {
        if (photoFilename.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
