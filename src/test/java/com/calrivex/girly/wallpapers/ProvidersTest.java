/*
 * Checks the app's two content providers through the ContentResolver alone, without any screen.
 * The asset provider maps a URI path onto an asset path. It must report display name, size and
 * MIME type, and stream the asset's bytes. For an absent asset it must answer with a cursor
 * lacking the size column and a FileNotFoundException. The file provider must map an exported
 * picture to a short URI and serve its bytes.
 */
package com.calrivex.girly.wallpapers;

import static com.calrivex.girly.wallpapers.GalleryTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private static final String ASSETS = "content://com.calrivex.girly.wallpapers.provider.FileAssetProvider/";

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * A query with a null projection must still return the name, size and type columns. The size
     * must equal the asset's byte count, and getType must agree with the cursor's MIME type.
     */
    @Test
    public void assetProviderServesAPhotoWithItsNameSizeAndType() throws Exception {
        Uri uri = Uri.parse(ASSETS + "Gallery219129/gallery_0/photo_3.jpg");
        byte[] photo = read(app.getAssets().open("Gallery219129/gallery_0/photo_3.jpg"));

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
    }

    @Test
    public void assetProviderReportsAMissingAsset() throws Exception {
        Uri uri = Uri.parse(ASSETS + "Gallery219129/gallery_0/missing.jpg");
        // The query still returns a cursor, but without a SIZE column, so getColumnIndex gives -1.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(-1, cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        }
        try {
            resolver.openInputStream(uri);
            fail();
        } catch (FileNotFoundException expected) {
            // The exception message must name the requested URI.
            assertEquals("Unable to open file: " + uri, expected.getMessage());
        }
    }

    @Test
    public void fileProviderServesAnExportedPicture() throws Exception {
        // As on a phone: the public Pictures folder lies in the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The folder and file names match what the wallpaper export writes, so the provider's path
        // configuration must cover Pictures/Girly Wallpapers.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girly Wallpapers");
        folder.mkdirs();
        File picture = new File(folder, "wallpaper.jpg");
        byte[] bytes = {1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }

        Uri uri = FileProvider.getUriForFile(app, "com.calrivex.girly.wallpapers.fileprovider", picture);
        // Only the file name follows the girly_wallpapers segment. The authority must match the
        // one the FileProvider is declared with.
        assertEquals("content://com.calrivex.girly.wallpapers.fileprovider/girly_wallpapers/wallpaper.jpg", uri.toString());
        assertArrayEquals(bytes, read(resolver.openInputStream(uri)));
    }
}
