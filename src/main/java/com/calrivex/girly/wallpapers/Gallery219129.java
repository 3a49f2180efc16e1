/*
 * Shows a grid of thumbnails of photos bundled in assets and lets the user open one, share it, or
 * set it as wallpaper from a long-press context menu. onCreate sizes the thumbnails from the
 * display and builds a PhotoAdapter that loads each thumbnail through BitmapCache by asset path.
 * Menu items carry the adapter position in the item id and the action in the group id, and
 * onContextItemSelected dispatches on both. Setting a wallpaper first needs storage write
 * permission, and the chosen position is held in selectedPosition across the permission request.
 * exportPhoto copies the asset into the public Pictures directory, getMediaUri turns that file
 * into a MediaStore URI, and an ACTION_ATTACH_DATA chooser hands it to another app, with
 * WallpaperManager as the fallback.
 */
package com.calrivex.girly.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery219129 extends AndromoActivity implements OnPhotoClickListener {

    /**
     * Read once when the class loads and shared with the static nested view holder, which uses
     * these flags to decide which menu entries exist.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private static boolean shareEnabled = true;

    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    @Override
    protected final boolean isAdEnabled() {
        return activityHelper.isAdEnabled(this, "none");
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery219129_activity_title);
    }

    @Override
    protected final void inflateContent() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected final String getAnalyticsName() {
        return "Photo Index";
    }

    // requestPermission variables
    int permissionRequestCode;
    /**
     * Position awaiting the permission result; onRequestPermissionsResult reads it back once
     * access is granted.
     */
    private int selectedPosition;

    /**
     * Starts at -1, so onCreate loads it from ContentIndexStore.
     */
    int contentIndex = -1;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before WallpaperManager.setStream and cleared on failure or by the receiver, so the
     * toast fires only for a change this activity started.
     */
    private boolean wallpaperPending = false;

    protected RecyclerView.LayoutManager layoutManager;
    private int lastIndex = -1;
    private int thumbnailWidth = 0; // set on create

    private int columnCount = 0;

    /**
     * Fixed at 1, so the grid layout manager and spacing decoration are the ones in use.
     */
    private int layoutType = 1; // 0 = list ; 1 = grid

    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for wallpaper intent receiver
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, ifilter);

        // get current item
        if (contentIndex == -1) {
            contentIndex = ContentIndexStore.load(this);
        }

        setUpViews();

        // Index grid view
        recyclerView = this.findViewById(R.id.recycler);
        if ((this.recyclerView != null)) {

            // Thumbnail width is a third of the shorter side. For a 1000x1700 display: min(333,
            // 566) = 333; 1000 / 333 = 3 columns, but 1000 / 333.0 ≈ 3.003 is larger, so one
            // column is added to make 4, and the width is reset to 1000 / 4 = 250 so the columns
            // fill the row exactly.
            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Thumbnail size: a third of the smaller screen side
            thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / thumbnailWidth;
            // An uneven division always rounds the column count up, so thumbnails shrink rather
            // than leave a gap; for 1080x1920 it divides evenly into 3 columns of 360.
            if (columnCount < (display.getWidth() / (double) thumbnailWidth))
                columnCount++;
            // resize again adjusting column count
            thumbnailWidth = display.getWidth() / columnCount;

            // Item size never depends on adapter content, since every thumbnail has the same fixed
            // square size.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the click listener, so taps reach openPhotoAt.
            photoAdapter = new PhotoAdapter(this, thumbnailWidth, this);

            // Spacing is added only for the grid; the list layout gets none.
            if (layoutType == 1) {
                //Column space size
                float space_size = 4.0f;
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, space_size));
            }

            recyclerView.setAdapter(photoAdapter);

        }

        // Request Custom Content Ad
        ContentAdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate; skipping it would leave the receiver
        // registered after the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Load content Ad
    @Override
    public final void loadContentAd() {
        super.loadContentAd();
        // Request Custom Content Ad
        ContentAdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean success;
        // The item id carries the adapter position and the group id carries the action (1
        // wallpaper, 3 share), as set in the view holder's context menu. NO_POSITION is left to
        // the superclass.
        int photoIndex = item.getItemId();
        if (photoIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // got the photo index, find out what menu item was selected
        switch (item.getGroupId()) {
            case 1:
                // When wallpapers are disabled the item is still consumed, but nothing happens.
                if (wallpaperEnabled) {
                    // check for permissions for android 6 and up
                    permissionRequestCode = 2;
                    // Request code 2 is the only code that onRequestPermissionsResult handles
                    // itself.
                    selectedPosition = photoIndex;

                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // After an earlier denial, the rationale dialog is shown first, and
                            // only its OK button goes on to request the permission.
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery219129.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };
                            // Both buttons share one listener, and cancel simply dismisses the
                            // dialog without requesting.
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(
                                    android.R.string.ok, listener).setNegativeButton(
                                    android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    } else {
                        // When permission is already held, the wallpaper is set without any
                        // dialog.
                        setWallpaperDirect(selectedPosition);
                    }
                }
                success = true;
                break;
            // Group 2 is never added by the view holder; it is consumed without action.
            case 2:

                success = true;
                break;
            case 3:

                // share screen
                if (shareEnabled) {
                    Intent share = null;
                    if (shareEnabled) {
                        share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        // The share path comes from the full-image array, not the thumbnail array,
                        // at the same position.
                        String photoFilename = getPhotoPath(photoIndex);
                        if (photoFilename != "") {
                            // Points at FileAssetProvider, which strips the leading slash, so the
                            // asset "Gallery219129/gallery_0/x.jpg" is served by its own name.
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.calrivex.girly.wallpapers.provider.FileAssetProvider/"
                                    + photoFilename));
                            share = Intent.createChooser(share, getString(R.string.share_using));
                        } else {
                            // An empty entry in the photo array means there is nothing to share,
                            // so no chooser is started.
                            share = null;
                        }
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }

                success = true;
                break;
            default:
                // Unknown groups fall through to the superclass, so menu items it adds still work.
                return super.onContextItemSelected(item);
        }

        return success;
    }

    // Android 6/ Marshmallow permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Other request codes belong to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // A denial, or an empty result from a cancelled request, leaves the wallpaper unset
        // without a message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaperDirect(selectedPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it holds no reference to the activity other than the click listener it is given.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private BitmapCache bitmapCache = null;
        private final LayoutInflater inflater;
        // Access to resources
        Resources resources = null;
        /**
         * Thumbnail names; the full-size names used by getPhotoPath come from a separate array
         * indexed by the same position.
         */
        int arrayResId = R.array.Gallery219129_photo_index_files;
        String[] photoFiles;
        private int thumbnailSize;

        private OnPhotoClickListener clickListener;

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            private OnPhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int thumbnailSize, OnPhotoClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // Without wallpaper or share there would be no entries, so no context menu is
                // attached.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces each thumbnail into a square of the size computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // The position is read at click time, so it reflects the holder's current
                    // binding.
                    int position = getAdapterPosition();
                    this.clickListener.openPhotoAt(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                // Decide if we add the option to set as wallpaper
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 means wallpaper and the item id carries the position;
                    // onContextItemSelected decodes both.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    // Group 3 means share, with the same position in the item id.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder pHolder = (PhotoViewHolder) holder;

            if ((pHolder != null) && (pHolder.thumbnail != null)) {
                // Every photo lives under one fixed asset folder, joined to the array entry.
                String photoFilename = "Gallery219129/gallery_0/" + photoFiles[position];
                ThumbnailTarget target = new ThumbnailTarget(pHolder.thumbnail, photoFilename);
                // The tag marks which file this recycled view is waiting for, so a stale load for
                // an earlier position can be recognised.
                pHolder.thumbnail.setTag(photoFilename);
                BitmapDrawable result = bitmapCache.loadBitmap(photoFilename, target);
                // A non-null result is a drawable available at once, so it is shown directly and
                // the pending tag is cleared.
                if (result != null) {
                    pHolder.thumbnail.setImageDrawable(result);
                    pHolder.thumbnail.setTag(null);
                }

            }
        }

        public PhotoAdapter(Context c, int thumbnailSize, OnPhotoClickListener clickListener) {
            super();
            this.inflater = LayoutInflater.from(c);
            this.bitmapCache = BitmapCache.getInstance(c);

            // resources and text extraction
            resources = c.getResources();
            // The array is read once here, so getItemCount is simply its length.
            photoFiles = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder receives the same thumbnail size and listener, so every cell behaves
            // alike.
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }
    }

    /**
     * Reacts to any wallpaper change, but only reports one when wallpaperPending shows that this
     * activity started it.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // only report if this activity started the wallpaper change
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // flag off
                wallpaperPending = false;
            }
        }
    }

    /**
     * Maps a position to a full asset path, e.g. entry "x.jpg" becomes
     * "Gallery219129/gallery_0/x.jpg"; an empty entry yields "", which every caller treats as no
     * photo.
     */
    private String getPhotoPath(int position) {
        // Returns actual file name to retrieve image from assets
        String photoFilename;
        String[] targetList = getResources()
                .getStringArray(R.array.Gallery219129_photo_files);
        if (!"".equals(targetList[position])) {
            photoFilename = "Gallery219129/gallery_0/" + targetList[position];
        } else {
            photoFilename = "";
        }
        return (photoFilename);
    }

    // Wallpaper setting

    private void setWallpaperDirect(int position) {
        if (wallpaperEnabled) {

            // On API 9 and above, or whenever WallpaperCompat asks for it, the export-and-intent
            // route is used; only older devices feed the asset stream straight to
            // WallpaperManager.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperCompat.requiresIntent())) {
                setWallpaperViaIntent(position);
            } else {

                String photoFilename = getPhotoPath(position);
                if (photoFilename != "") {
                    // Try using Wallpaper Manager object
                    InputStream imgStream;
                    try {
                        // Raised before setStream, so the change broadcast that follows is
                        // reported as this activity's own.
                        wallpaperPending = true;
                        imgStream = getResources().getAssets().open(photoFilename);
                        WallpaperManager myWallpaperManager = WallpaperManager
                                .getInstance(this);
                        try {
                            myWallpaperManager.setStream(imgStream);
                        } finally {
                            // The asset stream is closed whether setStream succeeds or throws.
                            imgStream.close();
                        }
                    } catch (IOException e) {
                        // Wallpaper not set, we prompt "fail to set wallpaper"
                        // message
                        wallpaperPending = false;
                        // Clearing the flag first keeps a later, unrelated wallpaper change from
                        // showing the success toast.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    /**
     * Exports the photo to shared storage and asks another app to apply it, falling back to a
     * handler or WallpaperManager when no app accepts the intent.
     */
    private void setWallpaperViaIntent(int position) {
        if (wallpaperEnabled) {
            // Set wallpaper via intent
            String photoFilename = getPhotoPath(position);
            if (photoFilename != "") {
                Uri imageUri = exportPhoto(position, wallpaperEnabled);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                String imagePath = imageUri.getPath();
                // Other apps receive a MediaStore content URI rather than the raw file path.
                Uri uri = getMediaUri(this, new File(imagePath));
                if (uri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(uri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // The grant flags let the receiving app read the content URI.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Start select application intent chooser
                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen app start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // No app found to handle the wallpaper intent
                        if (WallpaperCompat.hasFallbackHandler()) {
                            // When no app handles ATTACH_DATA, a WallpaperCompat fallback handler
                            // is preferred over setting the stream directly.
                            WallpaperCompat.openFallbackHandler(this);
                        } else {

                            try {

                                if (photoFilename != "") {
                                    // Try using Wallpaper Manager object
                                    InputStream imgStream;
                                    try {
                                        // Same direct WallpaperManager path as setWallpaperDirect,
                                        // with the same pending-flag handling.
                                        wallpaperPending = true;
                                        imgStream = getResources().getAssets()
                                                .open(photoFilename);
                                        WallpaperManager myWallpaperManager = WallpaperManager
                                                .getInstance(this);
                                        try {
                                            myWallpaperManager.setStream(imgStream);
                                        } finally {
                                            imgStream.close();
                                        }
                                    } catch (IOException e) {
                                        // Wallpaper not set, we prompt
                                        // "fail to set wallpaper" message
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (NullPointerException ignored) {
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Finds or creates the MediaStore image row for a file; returns null only when no row matches
     * and the file does not exist.
     */
    private static Uri getMediaUri(Context context, File image) {

        final String imagePath = image.getAbsolutePath();

        // first try content provider
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath},
                null
        );

        // A match on the DATA column reuses the existing row, e.g. _ID 42 gives the external
        // images URI ending in "/42".
        if (cursor != null && cursor.moveToFirst()) {
            final int idx = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(idx));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no existing row, a new one is inserted holding only the file's path, and the
            // resulting URI is returned.
            if (image.exists()) {
                // second try the file directly
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            } else {
                return null;
            }
        }
    }

    private Uri exportPhoto(int position, boolean isWallpaper) {

        Uri uri_export = null;

        String imgFileName = getPhotoPath(position);
        String imgFileExtension = "";

        if (imgFileName != "") {

            uri_export = Uri.parse(imgFileName);
            if (uri_export != null) {
                // first get raw image target file
                String filename = uri_export.getLastPathSegment();
                // The extension is taken from the last dot onward, so it includes the dot, e.g.
                // ".jpg".
                int iPos = filename.lastIndexOf(".");
                imgFileExtension = filename.substring(iPos);
                // Non-wallpaper exports keep the original file name and extension.
                if (isWallpaper) {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "wallpaper";
                        imgFileExtension = ".jpg";
                    } else {
                        iPos = filename.lastIndexOf(".");
                        imgFileExtension = filename.substring(iPos);
                        filename = "wallpaper";
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        imgFileExtension = ".jpg";
                    }
                }

                File exportDir;
                // API 8 and above use the platform's public Pictures directory; earlier versions
                // build the same folder by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), (File.separator + "Girly Wallpapers"));
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Girly Wallpapers");
                }

                // mkdirs creates any missing parent folders; its result is not checked.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                String exportPath = exportDir.getAbsolutePath();

                if (exportPath != null) {
                    exportPath = uniqueFilePath(exportPath, filename, imgFileExtension);
                }

                File targetExportFile = null;
                if (exportPath != null) {
                    uri_export = Uri.parse(exportPath);
                    if (uri_export != null) {
                        targetExportFile = new File(uri_export.getPath());
                    }
                } else {
                    uri_export = null;
                }

                // A failed copy clears the URI, so callers see null and show the failure toast.
                if (targetExportFile != null) {
                    // save image resource
                    try {
                        // openFd fails for compressed assets. On a copy error no URI is returned.
                        copyStream(getResources().getAssets().openFd(imgFileName), targetExportFile);

                        // Inform gallery with new exported file
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri_export));
                    } catch (IOException e) {
                        e.printStackTrace();
                        uri_export = null;
                    }
                }

            }

        }
        // Still holds the parsed asset path when no target file could be built.
        return uri_export;
    }

    private static String uniqueFilePath(String path, String filename, String extension) {
        String exportPathName = "file://" + path + File.separator + filename + extension;
        // first scan path for existing files
        File localPath = new File(path, filename + extension);
        int i = 0;
        // Checking existence before choosing a name keeps earlier exports from being overwritten.
        while (localPath.exists()) {
            i++;
            localPath = new File(path, filename + String.valueOf(i) + extension);
        }
        if (i > 0) {
            exportPathName = "file://" + path + File.separator + filename + String.valueOf(i) + extension;
        }

        return exportPathName;
    }


    /**
     * Copies the whole asset into dst, overwriting it, and rethrows any read, write or close error
     * after logging it.
     */
    private static void copyStream(AssetFileDescriptor source, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream; only the len bytes actually read are written from
            // the 8 KB buffer.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes the last partial buffer to the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    @Override
    public final void openPhotoAt(int position) {
        Class<?> c;
        try {
            // The detail activity is looked up by name; if the class cannot be found, the tap does
            // nothing.
            c = Class.forName("com.calrivex.girly.wallpapers.Gallery219129_Content");

            // if we arrive here then class was found
            Intent photoIntent = new Intent(this, c);
            photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the position from the "index_position" extra, and CLEAR_TOP
            // brings back an existing instance instead of stacking a new one.
            photoIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, photoIntent);
        } catch (ClassNotFoundException e) {
        }
    }

}
