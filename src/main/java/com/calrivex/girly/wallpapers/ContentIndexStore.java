/*
 * Keeps one int position in a private SharedPreferences file, and load and save share the file
 * name and key, so a saved value is what load later returns.
 */
package com.calrivex.girly.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current item: the position the content screen last showed, kept across starts.
 */
public final class ContentIndexStore {

    private static final String PREFERENCES = "content_index";
    private static final String KEY = "index_position";

    private ContentIndexStore() {
    }

    public static int load(Context context) {
        // Before any save this returns 0.
        return preferences(context).getInt(KEY, 0);
    }

    public static void save(Context context, int position) {
        // apply writes to disk in the background, but a load right after it already sees the new
        // value.
        preferences(context).edit().putInt(KEY, position).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
