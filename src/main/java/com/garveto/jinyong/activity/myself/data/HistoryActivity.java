/*
 * Shows the account's listening history and lets the user resume a book from any entry. Each time
 * the screen resumes it asks the server for the history, and the callback parses the reply into a
 * MyHistoryListTo. It then either hands the entries to the adapter or swaps the list for an
 * empty-state panel. Tapping an entry builds an intent for PlayerActivity4 from that entry's book,
 * section and offset, plus a total size kept in per-book SharedPreferences. Long presses are
 * handled by the adapter's own listener.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.adapter.HistoryAdapter;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.to.MyHistoryListTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.widget.ScrollBackListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:播放历史
 */

public class HistoryActivity extends BaseActivity {

    @ViewInject(R.id.hostory_listview)
    private ScrollBackListView hostory_listview;
    /**
     * Holds the latest parsed server reply; each successful fetch replaces it.
     */
    private MyHistoryListTo history;
    private HistoryAdapter adapter;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_hostory), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }


    @Override
    public void initialize(Bundle savedInstanceState) {
        adapter = new HistoryAdapter(this);
        hostory_listview.setAdapter(adapter);
        // The adapter owns long-press handling, so whatever a long press does is defined there and
        // not in this activity.
        hostory_listview.setOnItemLongClickListener(adapter.getLongClickListener());
    }

    @OnItemClick(R.id.hostory_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryTo bookProgresses = (HistoryTo) parent.getAdapter().getItem(position);
        // The preferences file is keyed per book, so book id 12 reads "BookMess12". If that file
        // never stored a size, 0 is passed as book_totle_size.
        String spName = "BookMess" + bookProgresses.getBook().getId();
        SharedPreferences sp = getSharedPreferences(spName, MODE_PRIVATE);
        Intent intent = new Intent();
        intent.setClass(this,PlayerActivity4.class);
        // The player gets the action string that Action.getAction derives from the section id,
        // together with the section number as "position" and the saved offset.
        String action = Action.getAction(this, bookProgresses.getSection().getId());
        intent.putExtra("action",action)
                .putExtra("offset",bookProgresses.getOffset())
                .putExtra("position",bookProgresses.getSection().getNumber())
                .putExtra("bookid",bookProgresses.getBook().getId())
                .putExtra("book_totle_size",sp.getInt("book_totle_size",0))
                .putExtra("book_icon",bookProgresses.getBook().getCover())
                .putExtra("book_title",bookProgresses.getBook().getTitle());
        // With CLEAR_TOP, if a PlayerActivity4 is already in the task, the activities above it are
        // finished, so the player comes to the front and does not stack a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than initialize reloads the history every time the user
        // comes back to this screen.
        HttpHelper.accountHistory(getHistoryCallBack());
    }

    private HttpHelper.Callback getHistoryCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                history = new GsonUtil().parseJson(result, MyHistoryListTo.class);
                List<HistoryTo> histories = history.getHistories();
                // An empty history shows rl_empty and hides the list. Both views are always
                // toggled together, so exactly one of them is visible.
                if (histories.size() == 0) {
                    rl_empty.setVisibility(View.VISIBLE);
                    hostory_listview.setVisibility(View.GONE);
                } else {
                    hostory_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                    adapter.setDatas(histories);
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    // The failure body is read as JSON with a "msg" field. optString gives "" when
                    // the field is absent, so the toast shows only the prefix. A body that is not
                    // JSON shows no toast; the exception is only printed.
                    JSONObject jsonObject = new JSONObject(result);
                    String optString = jsonObject.optString("msg");
                    Toast.makeText(HistoryActivity.this, getString(R.string.toast_history_failure) + optString, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

    }
}
