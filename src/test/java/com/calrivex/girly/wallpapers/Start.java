/*
 * Launches the app's entry screen as the system would find it, by resolving a MAIN/LAUNCHER intent
 * for this package. It then prints the screen's name, title, cell count and whether each laid-out
 * cell's thumbnail appeared. It asserts nothing, so it passes even when thumbnails are missing.
 */
package com.calrivex.girly.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric, and prints what its first screen shows.
 * Not a test: run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // Because the class is resolved rather than named, a different launcher activity in the
        // manifest is picked up. Class.forName throws if the resolved name is not on the
        // classpath.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits a fixed 50 rounds of 20 ms, about 1 s, idling the main looper each time.
        // Thumbnails slower than that print as missing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the launcher screen has no view with id recycler, grid is null and the next line
        // throws.
        RecyclerView grid = activity.findViewById(R.id.recycler);
        System.out.println("Screen: " + info.activityInfo.name);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Cells: " + grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("Cell " + i + ": thumbnail " + (thumbnail.getDrawable() != null ? "shown" : "missing"));
        }
    }
}
