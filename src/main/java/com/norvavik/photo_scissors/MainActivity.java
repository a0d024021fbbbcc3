/*
 * Only sets the main layout, so the screen's content comes from the layout resource.
 * PasteActivity's back button returns here.
 */
package com.norvavik.photo_scissors;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
