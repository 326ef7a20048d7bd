/*
 * Static Glide helpers; Glide.with(context) ties each request to that context's lifecycle.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garveto.jinyong.R;

/**
 * The app's image loading (Glide): book covers and round avatars.
 */
public class ImageLoaderUtils {

    public static void display(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).placeholder(R.drawable.book_default)
                .error(R.drawable.book_default).into(imageView);
    }

    /**
     * Like display, with the avatar placeholder and a 90 dp corner radius; on avatars under 180 dp
     * the corners meet and the picture comes out round.
     */
    public static void touIcon(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).placeholder(R.drawable.tou_small).error(R.drawable.tou_small)
                .transform(new GlideRoundTransform(context, 90)).into(imageView);
    }
}
