/*
 * Shows the picture to be cut and the cut-out side by side. Their file paths come as the
 * "PictoBeCut" and "PicCutOut" extras of the starting intent, and each is decoded into its own
 * ImageView when the activity is created.
 */
package com.norvavik.photo_scissors;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class CopyActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy);
        Intent intent = getIntent();
        ImageView picTobeCutImv = findViewById(R.id.imageView_image_copy);
        ImageView cutPicImv = findViewById(R.id.imageView_cut_copy);
        // decodeFile reads each whole file at full size, with no sampling.
        picTobeCutImv.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("PictoBeCut")));
        cutPicImv.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("PicCutOut")));
    }
}
