/*
 * Shows one stored image file full screen. On first creation the path is read from the static
 * FileStorage.imagePath slot and the slot is then cleared, so each handoff is read once. After
 * recreation the path comes from the bundle written in onSaveInstanceState.
 */
package com.telrorix.indiadocscanner;

import androidx.appcompat.app.AppCompatActivity;
import app.images.storage.FileStorage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

public class FullScreenImageActivity extends AppCompatActivity {
    public ImageView imageView;
    public String imagePath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        getSupportActionBar().setTitle("Image Preview");
        imageView = findViewById(R.id.fullscreen_imageview);
        // A recreated screen takes the path from its saved state.
        imagePath = savedInstanceState == null ? FileStorage.imagePath : savedInstanceState.getString("imagePath");
        File f = new File(imagePath);
        // Clearing happens after the path is copied into the field, which is what
        // onSaveInstanceState later saves.
        FileStorage.imagePath = null;
        Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
        imageView.setImageBitmap(b);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this key, a recreated screen would find the static slot already null.
        outState.putString("imagePath", imagePath);
    }
}
