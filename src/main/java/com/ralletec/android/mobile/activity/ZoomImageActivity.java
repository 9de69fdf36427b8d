/*
 * Builds one black ImageView in code as the whole content, hides the status bar, and has Picasso
 * load the URL from the intent into the view.
 */
package com.ralletec.android.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture of a thumbnail program (extras "imageURL" and "imageName") full screen.
 */
public class ZoomImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER scales the whole image to fit and keeps its aspect ratio, so black shows at
        // the edges.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image name is used only as the view's accessibility text.
        imageView.setContentDescription(getIntent().getStringExtra("imageName"));
        setContentView(imageView);

        // Picasso loads in the background and sets the image on the view once it arrives.
        Picasso.with(this).load(getIntent().getStringExtra("imageURL")).into(imageView);
    }
}
