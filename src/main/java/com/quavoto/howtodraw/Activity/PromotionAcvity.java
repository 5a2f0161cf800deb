/*
 * Starts the shared ImageLoader with default settings, then passes it the "img" URL to load into
 * the promotion view in the background; the "link" extra is kept as a final local so the click
 * listener can build the store URL from it.
 */
package com.quavoto.howtodraw.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavoto.howtodraw.R;

/**
 * Shows the promoted app's image ("img"); a tap opens its store page ("link").
 */
public class PromotionAcvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        // Must run before displayImage below, which needs an initialised loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        final String link = getIntent().getStringExtra("link");
        ImageView imageView = findViewById(R.id.promotion);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With link "com.example.paintbook" this opens the details page with
                // id=com.example.paintbook; a missing extra gives "id=null".
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
            }
        });
    }
}
