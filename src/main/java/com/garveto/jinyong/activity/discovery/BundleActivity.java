/*
 * Shows the books of one bundle, picked by the "bundleId" intent extra, under a title taken from
 * the "title" extra. On each resume with a valid id it requests the bundle through HttpHelper. On
 * success the JSON is parsed into a BookBundleTo, its books are stored in list and passed to the
 * adapter. Tapping a row opens a details activity chosen by flavor, passing the book's title and
 * id.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsDMActivity;
import com.garveto.jinyong.adapter.BundleAdapter;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.BookBundleTo;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.List;

public class BundleActivity extends BaseActivity {
    @ViewInject(R.id.ptrelv_my_editors_picks)
    private PullToRefreshListView ptrelv_my_editors_picks;
    private BundleAdapter adapter;
    private int id;
    List<BookSimpleEntity> list;
    private String title;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_editors_picks;
    }

    @Override
    public void setTitleBar() {

    // The title is read from the intent here, so setTitleText gets it on the next line.
    title = getIntent().getStringExtra("title");
        setTitleBarBackground(R.color.bar);

        setTitleText(title,R.color.font_0).showBackButton(1);


    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // -1 when the extra is missing; onResume then makes no request and the list stays empty.
        id = getIntent().getIntExtra("bundleId", -1);
        adapter = new BundleAdapter(this);
        // Pull-to-refresh is disabled; data reloads only on resume.
        ptrelv_my_editors_picks.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrelv_my_editors_picks.setAdapter(adapter);
        ptrelv_my_editors_picks.setOnItemClickListener(getItemClick());

    }

    private AdapterView.OnItemClickListener getItemClick() {

        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent();
                // List indexes are the click position minus one, e.g. position 1 reads
                // list.get(0). list is null until the first successful response.
                i.putExtra("title",list.get(position-1).getTitle());
                i.putExtra("bookId",list.get(position-1).getId());

                // The flavor check picks BookDetailsDMActivity or BookDetailsActivity; both
                // receive the same two extras.
                if (FlavorUtil.isDM()) {
                    i.setClass(BundleActivity.this, BookDetailsDMActivity.class);
                } else {
                    i.setClass(BundleActivity.this, BookDetailsActivity.class);
                }
                startActivity(i);


            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        showPlayButton(R.drawable.ic_running_org);
        // The request repeats on every resume, so returning from a detail screen refetches the
        // bundle.
        if(id!=-1){
            HttpHelper.bundle(id, getCallBack());
        }
    }

    public HttpHelper.Callback getCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int code, String json) {

                GsonUtil util = new GsonUtil();
                BookBundleTo bundle = util.parseJson(json, BookBundleTo.class);
                Log.e("bundle",""+json);
                // Replacing list also changes what the click listener reads, so clicks always
                // index the latest response.
                list = bundle.getBooks();
                adapter.setDatas(list);
            }

            @Override
            public void onFailure(int code, String json) {

            }
        };
    }
}
