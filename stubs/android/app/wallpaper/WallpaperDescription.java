package android.app.wallpaper;

/**
 * Stand-in, test scope only: an empty class of the name that Robolectric 4.18.1's WallpaperManager
 * shadow refers to. The class is API 36 and absent from android-all 15, so without it
 * WallpaperManager does not load under Robolectric at SDK 35.
 */
public class WallpaperDescription {
}
