/*
 * Shows a swipeable set of images passed in the "images" extra, under a title from the "title"
 * extra, with a caption and a position counter that follow the current page. Both the pager's
 * page-change listener and the first display go through refreshView.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.adapter.BookImageAdapter;
import com.garveto.jinyong.entity.ImageEntity;

import java.util.ArrayList;

public class BookImageActivity extends Activity {

    @ViewInject(R.id.text_title)
    private TextView text_title;

    @ViewInject(R.id.book_image_title)
    private TextView book_image_title;

    @ViewInject(R.id.book_image_position)
    private TextView book_image_position;

    @ViewInject(R.id.book_image_viewpager)
    private ViewPager book_image_viewpager;

    private ArrayList<ImageEntity> bookImages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_book_image);
        ViewUtils.inject(this);
        initialize();
    }

    private void initialize() {
        text_title.setText(getIntent().getStringExtra("title"));
        bookImages = (ArrayList<ImageEntity>) getIntent().getSerializableExtra(
                "images");
        book_image_viewpager.setAdapter(new BookImageAdapter(this, bookImages));
        book_image_viewpager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        refreshView(position);
                    }
                });
        // Fills in the first page's caption, since the listener only fires when the page changes.
        refreshView(0);
    }

    /**
     * The back image closes the activity.
     */
    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Example: position 2 of five images shows "3/5". A null list or an out-of-range position
     * throws inside the try, which leaves both texts unchanged.
     */
    public void refreshView(int position) {
        try {
            book_image_title.setText(bookImages.get(position).getTitle());
            book_image_position.setText(String.format("%d/%d", (position + 1),
                    bookImages.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
