/*
 * Displays the picture whose path arrives as the "SavedFile" extra. PasteActivity's done button
 * starts it with the JPEG it has just written.
 */
package com.norvavik.photo_scissors;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class SaveActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView savedImv = findViewById(R.id.imageView_image_save);
        savedImv.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("SavedFile")));
    }
}
