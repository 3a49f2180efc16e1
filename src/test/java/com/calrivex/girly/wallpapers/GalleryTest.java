/*
 * Robolectric tests that start the Gallery219129 grid screen and drive it as a user would: tapping
 * a cell, long-pressing for its menu, and choosing Set as wallpaper or Share. startGallery builds
 * the activity before each test and waits until every laid-out cell shows a thumbnail, since
 * thumbnails may arrive later through posted work. Expected images are compared by one pixel at
 * (5,5) decoded straight from the assets, and expected bytes by reading the asset files. The
 * helpers longPress, choose and press idle the main looper after each click, so that dialogs,
 * toasts and started activities exist before the assertions read them.
 */
package com.calrivex.girly.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Each test gets a fresh application, so granted permissions, stored preferences and exported
 * files do not carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Asset names in grid order: index i here is grid position i in every test, so position 1 is
     * photo_2.jpg.
     */
    private static final String[] PHOTOS = {"photo_1.jpg", "photo_2.jpg", "photo_3.jpg", "photo_4.jpg"};

    private Application app;
    /**
     * Set anew by startGallery before each test, together with app and grid.
     */
    private Gallery219129 gallery;
    private RecyclerView grid;

    @Before
    public void startGallery() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.buildActivity(Gallery219129.class).setup().get();
        grid = gallery.findViewById(R.id.recycler);
        // Polls up to 200 times, 10 ms apart, so for about 2 s at most. Each round sleeps so
        // background decoding can finish, then idles the main looper to run what was posted, and
        // the loop stops early once allThumbnailsShown is true. If time runs out nothing fails
        // here; the thumbnail assertions fail later instead.
        for (int i = 0; i < 200 && !allThumbnailsShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gridShowsEveryPhotoWithItsThumbnail() throws Exception {
        assertEquals("Girly Wallpapers", gallery.getTitle().toString());
        assertEquals(PHOTOS.length, grid.getAdapter().getItemCount());
        // The child count equals the item count only if all four cells are laid out at once
        // without scrolling, which thumbnailAt relies on.
        assertEquals(PHOTOS.length, grid.getChildCount());
        for (int i = 0; i < PHOTOS.length; i++) {
            assertEquals(colourOf(PHOTOS[i]), colourOf(thumbnailAt(i).getDrawable()));
        }
        assertEquals(1, grid.getItemDecorationCount());
        assertEquals(0, ((LinearLayout) gallery.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void tapOpensTheContentScreenOnThatPhoto() throws Exception {
        // Tapping grid child 2 must record a start of Gallery219129_Content with index_position 2.
        grid.getChildAt(2).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery219129_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("index_position", -1));
        // Robolectric only records the started intent, so the content screen is built from that
        // intent here.
        Gallery219129_Content content = Robolectric.buildActivity(Gallery219129_Content.class, opened).setup().get();
        ViewGroup screen = content.findViewById(android.R.id.content);
        // The content screen sets its ImageView as the whole content view, so the image is child 0
        // of android.R.id.content.
        assertEquals(colourOf(PHOTOS[2]), colourOf(((ImageView) screen.getChildAt(0)).getDrawable()));
        // Gallery219129_Content saves its position in onCreate, so the store now returns 2.
        assertEquals(2, ContentIndexStore.load(app));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        // The menu must be a framework AlertDialog with exactly these two rows in this order; the
        // later choose(menu, 0) and choose(menu, 1) calls depend on that order.
        AlertDialog menu = longPress(1);
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListView items = menu.getListView();
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", items.getAdapter().getItem(0).toString());
        assertEquals("Share", items.getAdapter().getItem(1).toString());
    }

    @Test
    public void shareSendsThePhotoThroughTheAssetProvider() throws Exception {
        // Row 1 is Share; position 1 must map to photo_2.jpg.
        choose(longPress(1), 1);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI path is the asset path under the asset provider's authority, so the provider can
        // open the asset from it.
        assertEquals("content://com.calrivex.girly.wallpapers.provider.FileAssetProvider/Gallery219129/gallery_0/photo_2.jpg",
                stream.toString());
        // Reading through the ContentResolver must give the asset's exact bytes, not a re-encoded
        // image.
        assertArrayEquals(assetBytes(PHOTOS[1]), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperExportsThePhotoUnderUniqueNamesAndOffersIt() throws Exception {
        // The permission is granted up front, so no permission prompt gets in the way.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RoboCursor noRow = new RoboCursor();
        // Stubs the MediaStore query for external images with an empty cursor.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, noRow);

        choose(longPress(0), 0);
        // The started activity is a chooser; the ATTACH_DATA intent sits inside its EXTRA_INTENT.
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("media", attach.getData().getAuthority());
        assertArrayEquals(assetBytes(PHOTOS[0]), read(Files.newInputStream(exported("wallpaper.jpg").toPath())));
        // The app must close the query cursor it got back.
        assertTrue(noRow.isClosed());

        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][]{{7}});
        // This time the MediaStore query finds a row with _ID 7, so the offered URI must be that
        // row's URI: the external content URI plus /7.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // wallpaper.jpg already exists from the first export, so photo_4.jpg is expected under the
        // next name, wallpaper1.jpg.
        choose(longPress(3), 0);
        attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
        assertArrayEquals(assetBytes(PHOTOS[3]), read(Files.newInputStream(exported("wallpaper1.jpg").toPath())));
        assertTrue(row.isClosed());
    }

    @Test
    public void whenThePhotoCannotBeExportedTheFailureIsShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the folder already exists, hence the isDirectory check.
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        // A plain file named Girly Wallpapers takes the place of the export folder, so the export
        // cannot write into it.
        assertTrue(new File(pictures, "Girly Wallpapers").createNewFile());

        choose(longPress(0), 0);
        // The failed export must start no activity at all, only show the toast.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionItIsRequestedAndOnlyAGrantGoesOn() {
        // Without the permission, choosing Set as wallpaper must request it with request code 2.
        // Under Robolectric the request also shows up as a started ACTION_REQUEST_PERMISSIONS
        // intent.
        choose(longPress(0), 0);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // An empty result array and then a denial must both export nothing and start nothing.
        gallery.onRequestPermissionsResult(2, permissions, new int[0]);
        gallery.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(exported("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The shadow grant comes before the result so the app's state matches the granted result
        // passed next.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(exported("wallpaper.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void afterARefusalTheRationaleShowsAndOnlyOkRequests() {
        // With the rationale flag set, choosing Set as wallpaper must show the rationale dialog
        // before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        choose(longPress(0), 0);
        // Cancel must leave no permission request behind.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(longPress(0), 0);
        // OK must request with the same code, 2.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void whenNoAppTakesTheChooserTheSystemPickerOpens() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes starting an intent that nothing resolves fail. Starting the
        // chooser then fails, and the registered ACTION_SET_WALLPAPER picker is the only target
        // that can start.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);

        choose(longPress(0), 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAnyPickerWallpaperManagerSetsThePhotoAndTheReceiverToasts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on and no picker registered, nothing can be started, so the photo
        // must be set through WallpaperManager directly.
        shadowOf(app).checkActivities(true);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Broadcasts are delivered on the main looper, so it is idled before the toast is checked.
        // A change the app did not make must not toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        choose(longPress(2), 0);
        // The WallpaperManager shadow keeps the bitmap set for the system flag. Its pixel (5,5)
        // must match position 2, photo_3.jpg.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(colourOf(PHOTOS[2]), wallpaper.getPixel(5, 5));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the app has set the wallpaper itself, the same broadcast must produce the
        // Wallpaper set toast.
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    /**
     * True only when at least one cell is laid out and each laid-out cell has a drawable. An empty
     * grid counts as not ready, so polling keeps waiting while layout has not happened yet.
     */
    private boolean allThumbnailsShown() {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (thumbnailAt(i).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    private ImageView thumbnailAt(int position) {
        // Uses child index as adapter position, which holds only while every cell is laid out
        // without scrolling.
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private AlertDialog longPress(int position) {
        // performLongClick runs the listener at once; idling then lets posted work such as showing
        // the dialog run before the latest dialog is read. The cast fails if that dialog is not a
        // framework AlertDialog.
        grid.getChildAt(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(AlertDialog menu, int item) {
        // Clicks the menu row at index item, then idles so the resulting work and any started
        // activity are recorded.
        shadowOf(menu.getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int rationaleButton) {
        // Reads the latest dialog, which must be the support-library rationale showing this exact
        // message. The button constant picks OK or Cancel.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission is needed to save the photo before it is set as wallpaper.",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(rationaleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File exported(String name) {
        // The export location the app is expected to use: the public Pictures directory plus the
        // Girly Wallpapers folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Girly Wallpapers/" + name);
    }

    private byte[] assetBytes(String photo) throws Exception {
        return read(app.getAssets().open("Gallery219129/gallery_0/" + photo));
    }

    private int colourOf(String photo) throws Exception {
        // Decodes the asset and samples pixel (5,5). One pixel tells two photos apart only if they
        // differ at that point.
        return BitmapFactory.decodeStream(app.getAssets().open("Gallery219129/gallery_0/" + photo)).getPixel(5, 5);
    }

    private static int colourOf(android.graphics.drawable.Drawable drawable) {
        // Throws if the drawable is not a BitmapDrawable, and on null when no thumbnail has
        // arrived.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(5, 5);
    }

    /**
     * Reads the stream to its end and closes it, even when reading throws. It is package-private
     * so ProvidersTest can share it.
     */
    static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
