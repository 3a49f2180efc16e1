/*
 * Serves the app's bundled assets through a content provider, mapping a URI's path (minus its
 * leading slash) to an asset name. query answers with a one-row cursor holding display name, MIME
 * type, a data column and, when the asset's length can be read, its size. openAssetFile and
 * openTypedAssetFile hand back the asset's own descriptor. Every type is reported as JPEG. Writes
 * are not supported: insert returns null and delete and update report zero rows. The AssetManager
 * is captured in onCreate, so every other call depends on it having run first.
 */
package com.calrivex.girly.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assets;

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For a URI whose path is "/dir/a.jpg" the asset name becomes "dir/a.jpg".
        final String filename = uri.getPath().substring(1); // Trim the leading slash off
        // Stays 0 when openFd fails, for example for a missing or compressed asset, and 0 then
        // selects the column set without SIZE.
        long fileSize = 0;
        if (filename != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = assets.openFd(filename);
                if (assetFileDescriptor != null) {
                    fileSize = assetFileDescriptor.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once and a
                        // close failure is ignored.
                        assetFileDescriptor.close();
                    } catch (IOException ignore) {
                    }
                }
            } catch (IOException ignore) {
            }
        }
        // With an unknown size the SIZE column is left out rather than reported as 0, so the row
        // width must match the chosen column array.
        String[] cols = (fileSize == 0) ? new String[]{ MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.MediaColumns.DATA } : new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor matrixCursor = new MatrixCursor(cols);
        if (fileSize == 0) {
            // Display name and DATA both hold the last path segment, e.g. "a.jpg" for
            // "/dir/a.jpg".
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            matrixCursor.addRow(new Object[] {uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }
        return matrixCursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {

        final String filename = uri.getPath().substring(1); // Trim the leading slash off

        if (filename == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // The caller receives the open descriptor and is responsible for closing it.
            return assets.openFd(filename);
        } catch (IOException ex) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {

        final String filename = uri.getPath().substring(1); // Trim the leading slash off

        if (filename == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // The MIME filter and options are not consulted, so this behaves exactly like
            // openAssetFile.
            return assets.openFd(filename);
        } catch (IOException ex) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    /**
     * Formats a string resource with the URI through the application instance, which lets this
     * static helper run without the provider's context.
     */
    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
