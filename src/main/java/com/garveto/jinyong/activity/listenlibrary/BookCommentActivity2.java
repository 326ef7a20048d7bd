/*
 * Shows one comment and its replies: the comment fills a header view and the replies fill a
 * pull-to-refresh list. Pulling down reloads the comment with its first page of replies. Pulling
 * up requests older replies, passing the created_at of the last listed reply as the cursor, and
 * appends them. Sending posts a reply to commentId, aimed at replayId, then reloads. replayId is
 * shared state: header and list clicks set it, and the send button reads it. The header's like
 * count toggles a like through GoodRequestCallBack2, picking add or delete from the liked flag
 * stored in the view's tag.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.CommentAdapter;
import com.garveto.jinyong.callback.GoodRequestCallBack2;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.TimeUtil;
import com.garveto.jinyong.utils.ZanChooseUtils;

import java.util.ArrayList;
import java.util.List;

public class BookCommentActivity2 extends BaseActivity {


    private PullToRefreshListView lv_book_comment = null;
    private CommentAdapter adapter;

    private List<ReplyTo> mComments;

    private LinearLayout ll_comment;
    private TextView btn_commit;
    private EditText et_comment;


    /**
     * Format string for the input hint; String.format fills in the nickname being replied to.
     */
    private String model;
    /**
     * Comment whose replies are shown and posted to; defaults to 0 when the intent has none.
     */
    private int commentId;
    /**
     * Defaults to -1 when the intent has no "replayId". It is sent with every reply until a list
     * item click, a header tap or the header reply button replaces it.
     */
    private int replayId;
    private String nickName;

    /**
     * Last comment loaded by getData; stays null until the first success, which getMoreData
     * checks.
     */
    private CommentsTo mCommentsBean;


    @Override public int getContentLayoutId() {
        return R.layout.activity_book_comment;
    }

    @Override public void setTitleBar() {
        setTitleText("评论详情", R.color.font_0).showBackButton(1).setTitleBarBackground(R.color.bar);
    }

    private LinearLayout comment_header;
    private ImageView comment_iv_icon;
    private TextView comment_tv_user_id;
    private TextView comment_tv_content;
    private TextView comment_tv_time;
    private TextView comment_tv_zan;
    private TextView comment_tv_content_of_replay;


    private void initHeaderView(View view) {
        comment_header = (LinearLayout) view.findViewById(R.id.comment_header);
        comment_iv_icon = (ImageView) view.findViewById(R.id.comment_iv_icon);
        comment_tv_user_id = (TextView) view.findViewById(R.id.comment_tv_user_id);
        comment_tv_content = (TextView) view.findViewById(R.id.comment_tv_content);
        comment_tv_time = (TextView) view.findViewById(R.id.comment_tv_time);
        comment_tv_zan = (TextView) view.findViewById(R.id.comment_tv_zan);
        comment_tv_content_of_replay = (TextView) view.findViewById(R.id.comment_tv_content_of_replay);

    }

    @Override protected void onResume() {
        super.onResume();

        showPlayButton(R.drawable.ic_running_org);
    }

    @Override public void initialize(Bundle savedInstanceState) {
        lv_book_comment = (PullToRefreshListView) findViewById(R.id.lv_book_comment);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        btn_commit = (TextView) findViewById(R.id.btn_commit);
        et_comment = (EditText) findViewById(R.id.et_comment);

        /**
         * 获取数据,创建适配器供ListView显示数据
         */
        ll_comment.setVisibility(View.VISIBLE);
        btn_commit.setOnClickListener(new MyOnClickListener());

        model = getString(R.string.label_edit_talk_to);
        commentId = getIntent().getIntExtra("commentId", 0);//评论ID
        // Sent with each new reply as its target.
        replayId = getIntent().getIntExtra("replayId", -1);
        nickName = getIntent().getStringExtra("nickName");


        mComments = new ArrayList<>();
        adapter = new CommentAdapter(this, mComments, et_comment);

        //初始化头布局
        View header = View.inflate(this, R.layout.view_underword_details_talk_v2, null);
        initHeaderView(header);
        // The header is added before setAdapter, so list positions are offset by header rows (see
        // onItemClick).
        lv_book_comment.getRefreshableView().addHeaderView(header);

        lv_book_comment.setAdapter(adapter);

        lv_book_comment.setOnItemClickListener(new MyOnItemClickListener());
        // BOTH enables pull-down and pull-up, which OnRefreshListener2 routes to the two methods
        // of MyOnRefreshListener.
        lv_book_comment.setMode(PullToRefreshBase.Mode.BOTH);
        lv_book_comment.setOnRefreshListener(new MyOnRefreshListener());

        // Only the header gets a listener here; the like and reply-count views get theirs in
        // setHeaderView once data exists.
        comment_header.setOnClickListener(new MyOnClickListener());

        // A nickname from the intent sets the initial hint before any data loads.
        if (nickName != null) {
            et_comment.setHint(String.format(model, nickName));
        }
        getData();
    }

    //获取数据
    private void getData() {
        Log.e("TAG", "commentId == " + commentId);
        HttpHelper.getComment(commentId, getCommentCallBack());
    }

    //获取数据的回调
    private HttpHelper.Callback getCommentCallBack() {
        return new HttpHelper.Callback() {
            @Override public void onSuccess(int statusCode, String result) {
                // Each success replaces the list with the first page of replies, dropping any
                // older pages appended by pull-up.
                mCommentsBean = new GsonUtil().parseJson(result, CommentsTo.class);

                mComments.clear();
                mComments.addAll(mCommentsBean.getReplies());

                setHeaderView();

                adapter.notifyDataSetChanged();

            }

            @Override public void onFailure(int statusCode, String result) {
                Log.e("TAG", "BookCommentActivity2 == onFailure == " + statusCode + result);
            }
        };
    }

    private void setHeaderView() {
        ImageLoaderUtils.touIcon(this, comment_iv_icon, mCommentsBean.getAccount().getHead());
        comment_tv_user_id.setText(mCommentsBean.getAccount().getNickname());
        comment_tv_content.setText(mCommentsBean.getContent());
        comment_tv_time.setText(TimeUtil.getTimeGap(mCommentsBean.getCreated_at()));
        // The content description carries the comment id, which the click handler sends as the
        // like target.
        comment_tv_zan.setContentDescription(String.valueOf(mCommentsBean.getId()));
        // The tag carries the liked flag; the click handler casts it back to boolean to pick add
        // or delete.
        comment_tv_zan.setTag(mCommentsBean.isHas_liked());
        if (mCommentsBean.isHas_liked()) {
            ZanChooseUtils.hasZan(this, comment_tv_zan);
        } else {
            ZanChooseUtils.noZan(this, comment_tv_zan);
        }
        comment_tv_zan.setText("" + mCommentsBean.getCount_of_likes());
        comment_tv_content_of_replay.setText("" + mCommentsBean.getCount_of_replies());
        comment_tv_content_of_replay.setTag(mCommentsBean);
        comment_tv_zan.setOnClickListener(new MyOnClickListener());
        comment_tv_content_of_replay.setOnClickListener(new MyOnClickListener());
    }

    //=======================================加载更多的数据=======================================
    private void getMoreData() {
        if (mCommentsBean == null) {
            return;
        }
        // Counts the replies of the first page only, since mCommentsBean is set only by getData;
        // an empty first page goes straight to the "finished" toast.
        int count = mCommentsBean.getReplies().size();
        if (count > 0) {
            Log.e("TAG", "mComments.size() == " + mComments.size());
            // The last listed reply's creation time is the paging cursor for the next request.
            String timestamp = mComments.get(mComments.size() - 1).getCreated_at();

            HttpHelper.getMoreRepliesByT(commentId, timestamp, new HttpHelper.Callback() {
                @Override public void onSuccess(int statusCode, String result) {
                    CommentsTo repliesBean = new GsonUtil().parseJson(result, CommentsTo.class);

                    // An empty page means no more replies, so nothing is appended and the
                    // "finished" toast shows instead.
                    if (repliesBean.getReplies().size() > 0) {
                        mComments.addAll(repliesBean.getReplies());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(BookCommentActivity2.this, R.string.finish_comment, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override public void onFailure(int statusCode, String result) {
                    Log.e("TAG", "statusCode + " + statusCode + " result == " + result);
                    FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                    // Shows the server's message when the body parses, else the generic network
                    // string.
                    Toast.makeText(BookCommentActivity2.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.net_go_out), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, R.string.finish_comment, Toast.LENGTH_SHORT).show();
        }
    }

    //====================================提交回复的评论===========================================

    //回复评论
    private void reportBookComment(String commentContent) {
        // Only an exactly empty string is rejected here.
        if ("".equals(commentContent)) {
            Toast.makeText(this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
        } else {

            // Replies are sent only when checkLogin passes.
            if (MyApplication.checkLogin(this)) {
                try {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard before sending the request.
                    imm.hideSoftInputFromWindow(ll_comment.getWindowToken(), 0);

                    Log.e("TAG", "评论 == commentId == " + commentId);
                    Log.e("TAG", "评论 == replayId == " + replayId);
                    // Posts the text to commentId, aimed at the current replayId.
                    HttpHelper.addReplay(commentId, replayId, commentContent, getReportRequestCallBack());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private HttpHelper.Callback getReportRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override public void onSuccess(int statusCode, String result) {
                Log.e("TAG", "report === comment === onSuccess == " + result);
                Toast.makeText(BookCommentActivity2.this, R.string.label_comment_success, Toast.LENGTH_SHORT).show();
                //清空评论
                if (et_comment != null) {
                    // Cleared only once the reply is sent, so a failed one keeps its text.
                    et_comment.setText("");
                }
                // Reloads from the first page, so the new reply shows but older pages appended by
                // pull-up are dropped.
                getData();//重新获取数据刷新界面
            }

            @Override public void onFailure(int statusCode, String result) {
                Log.e("TAG", "statusCode == " + statusCode);
                Log.e("TAG", "report === comment === onFailure == " + result);
                FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                // Shows the server's message when the body parses, else the generic network
                // string.
                Toast.makeText(BookCommentActivity2.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.net_go_out), Toast.LENGTH_SHORT).show();
            }
        };
    }


    //点击事件
    private class MyOnClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_commit://回评论
                    String commentContent = et_comment.getText().toString();
                    reportBookComment(commentContent);
                    break;
                case R.id.comment_header:
                    // Tapping the header aims the reply at the comment: replayId goes back to -1
                    // and the hint names the comment's author. This needs loaded data.
                    CommentSoftUtils.showCommentView(BookCommentActivity2.this, ll_comment, et_comment);
                    if (mCommentsBean != null && mCommentsBean.getAccount().getNickname() != null) {
                        replayId = -1;
                        et_comment.setHint(String.format(model, mCommentsBean.getAccount().getNickname()));
                    }
                    break;
                case R.id.comment_tv_zan://赞
                    // The tag and content description were set by setHeaderView.
                    boolean is_good = (boolean) v.getTag();
                    String replayID = v.getContentDescription().toString();
                    if (MyApplication.checkLogin(BookCommentActivity2.this)) {
                        if (is_good) {
                            Log.e("TAG", "删除赞");
                            // GoodRequestCallBack2 gets the tapped view v.
                            HttpHelper.delCommentlike(replayID, new GoodRequestCallBack2(BookCommentActivity2.this, v));
                        } else {
                            Log.e("TAG", "增加赞");
                            HttpHelper.addCommentlike(replayID, new GoodRequestCallBack2(BookCommentActivity2.this, v));
                        }
                    }
                    break;
                case R.id.comment_tv_content_of_replay://回复
                    // This listener is attached only in setHeaderView, after mCommentsBean is set,
                    // so the nickname lookup below has data.
                    replayId = -1;
                    CommentSoftUtils.showCommentView(BookCommentActivity2.this, ll_comment, et_comment);
                    et_comment.setHint(String.format(model, mCommentsBean.getAccount().getNickname()));
                    break;
            }
        }
    }

    /**
     * ListView的条目点击事件
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("TAG", "position == " + position);
            if (mComments.size() != 0) {
                // position counts the header rows, so subtracting 2 gives the mComments index; for
                // example, position 2 is the first reply.
                String nickName = mComments.get(position - 2).getAccount().getNickname();
                // Later sends go to this reply until another click replaces replayId.
                replayId = mComments.get(position - 2).getId();


                CommentSoftUtils.showCommentView(BookCommentActivity2.this, ll_comment, et_comment);

                et_comment.setHint(String.format(model, nickName));
            }
        }
    }

    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        /**
         * Both directions close the refresh indicator after a fixed 1000 ms, whether or not the
         * request has finished.
         */
        @Override public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
            getData();
            refreshView.postDelayed(new Runnable() {
                @Override public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);
        }

        @Override public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
            // Appends older replies; a refused or empty result only shows a toast.
            getMoreData();
            refreshView.postDelayed(new Runnable() {
                @Override public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);
        }

    }



}
