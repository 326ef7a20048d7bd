/*
 * Pages a ViewPager through book images, creating one ImageView per page on demand and passing its
 * URL to ImageLoaderUtils. The created view is itself the page key, which isViewFromObject
 * compares by identity and destroyItem removes.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garveto.jinyong.entity.ImageEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * One page per book image.
 */
public class BookImageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<ImageEntity> images;

    public BookImageAdapter(Context context, ArrayList<ImageEntity> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        ImageLoaderUtils.display(context, image, images.get(position).getUrl());
        // The adapter must attach the page to the container itself; the returned view is the key
        // the pager keeps.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
