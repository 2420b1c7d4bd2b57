/*
 * Full-screen image viewer. start puts the URL in an extra, and onCreate builds a single
 * black-backed ImageView in code rather than from a layout, then hands the URL to Glide. The
 * action bar's up arrow closes the screen.
 */
package com.lanravio.common.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows one picture full screen, fitted to the screen.
 */
public class ImageViewerActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "imageUrl";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A non-activity context, such as the application context, has no task to start into, so
        // FLAG_ACTIVITY_NEW_TASK is needed; an Activity caller keeps the viewer in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(android.graphics.Color.BLACK);
        setContentView(imageView);
        // Glide.with(this) ties the load to this activity's lifecycle, so the request is dropped
        // when the screen is destroyed.
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to whichever
        // screen started the viewer.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
