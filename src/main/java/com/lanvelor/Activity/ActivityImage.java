/*
 * Shows one image full screen, titled from the "title" extra, while Picasso loads the "url" extra
 * in the background and shows image_not_found both while it loads and if the load fails.
 */
package com.lanvelor.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.lanvelor.R;
import com.squareup.picasso.Picasso;

public class ActivityImage extends AppCompatActivity {

    private ImageView ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // "title" is a String, or the CharSequence that FragmentProfile passes
        setTitle(getIntent().getCharSequenceExtra("title"));

        ivImage = findViewById(R.id.ivImage);
        Picasso.get()
                .load(getIntent().getStringExtra("url"))
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.image_not_found)
                .into(ivImage);
    }
}
