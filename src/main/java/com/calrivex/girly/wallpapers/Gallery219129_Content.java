package com.calrivex.girly.wallpapers;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo at the intent's index_position, from the same asset folder and array as the
 * grid's getPhotoPath, and records that position as the current item.
 */
public class Gallery219129_Content extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Gallery219129_activity_title);
        int position = getIntent().getIntExtra("index_position", 0);
        ContentIndexStore.save(this, position);

        String[] photoFiles = getResources().getStringArray(R.array.Gallery219129_photo_files);
        ImageView photo = new ImageView(this);
        try (InputStream in = getAssets().open("Gallery219129/gallery_0/" + photoFiles[position])) {
            photo.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        setContentView(photo);
    }
}
