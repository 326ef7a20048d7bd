/*
 * Topic detail page that reads a topic id and title from the starting intent, loads the topic's
 * contents and lists them. The request runs on every onResume, so coming back from a book or
 * bundle screen reloads the list. No request is made when no id was passed, since -1 is the
 * default. The loaded list is kept in list so that item clicks can look up the product behind a
 * row.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.entity.BookBaseEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.BookSimpleBundleEntity;
import com.garveto.jinyong.to.TopicContentsTo;
import com.garveto.jinyong.to.TopicTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题详情页,参数有id和title
 */
public class TopicActivity extends BaseActivity {


    @ViewInject(R.id.ptrelv_my_editors_picks)
    private PullToRefreshListView ptrelv_my_editors_picks;

    private TopicAdapter adapter;

    private String title;

    private int id;
    private List<TopicContentsTo> list;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_editors_picks;
    }

    @Override
    public void setTitleBar() {
        // The title extra is used as-is for the title bar text.
        title = getIntent().getStringExtra("title");
        setTitleBarBackground(R.color.bar);
        setTitleText(title, R.color.font_0)
                .showBackButton(1);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        id = getIntent().getIntExtra("id", -1);
        adapter = new TopicAdapter(this);
        // Refresh gestures are disabled; reloading happens only through onResume.
        ptrelv_my_editors_picks.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrelv_my_editors_picks.setAdapter(adapter);

        ptrelv_my_editors_picks.setOnItemClickListener(getItemClick());
    }

    private AdapterView.OnItemClickListener getItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked position is shifted down by one to index list, so row position 1 is
                // list.get(0).
                BookBaseEntity book = list.get(position - 1).getProduct().getBook();
                BookSimpleBundleEntity bundle = list.get(position - 1).getProduct().getBundle();
                // The book and bundle checks are independent: a product with both starts both
                // screens, and one with neither opens nothing.
                if (book != null) {
                    intent.putExtra("bookId", book.getId());
                    intent.putExtra("title", book.getTitle());
                    intent.setClass(TopicActivity.this, BookDetailsActivity.class);
                    startActivity(intent);
                }

                if (bundle != null) {
                    intent.putExtra("bundleId", bundle.getId());
                    intent.putExtra("title", bundle.getTitle());
                    intent.setClass(TopicActivity.this, BundleActivity.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (id != -1) {
            HttpHelper.topic(id, getCallBack());
        }
    }

    public HttpHelper.Callback getCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // list and the adapter receive the same list reference, which keeps click
                // positions aligned with the rows shown.
                list = getTopics(result);
                adapter.setDatas(list);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // Failure shows the msg field of the JSON body; a body that is not JSON only
                // prints the stack trace.
                try {
                    String msg = new JSONObject(result).optString("msg");
                    Toast.makeText(TopicActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Parses the whole response as a TopicTo and returns only its topic_contents.
     */
    private List<TopicContentsTo> getTopics(String s) {

        TopicTo topicTo = new GsonUtil().parseJson(s, TopicTo.class);
        return topicTo.getTopic_contents();
    }
}
