/*
 * Lists the user's own comments and replies in an expandable list, and lets a tap on any group
 * delete that entry. On each resume the comments are fetched. The success callback rebuilds the
 * shared comments list by sorting each JSON entry into one of three types, based on what its
 * reply_to object contains, then builds a new adapter and expands every group. Tapping a group
 * opens a full-width dialog whose delete button looks up the entry at that group position and
 * sends the matching delete request. A successful delete fetches the whole list again, so group
 * positions keep indexing straight into comments.
 */
package com.garveto.jinyong.activity.myself.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.MycomentsAdapter;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.MyBookCommentsTo;
import com.garveto.jinyong.to.MyEventCommentsTo;
import com.garveto.jinyong.to.MyReplyCommentsTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:我的评论界面
 */

public class MyCommentsActivity extends BaseActivity {

    @ViewInject(R.id.ptrelv_my_comments)
    private PullToRefreshExpandableListView ptrelv_my_comments;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    /**
     * Mixed list of MyBookCommentsTo, MyEventCommentsTo and MyReplyCommentsTo in the order the
     * server sent them. The adapter's group positions index directly into it.
     */
    private List<Object> comments;
    private MycomentsAdapter mycomentsAdapter;
    /**
     * Recreated on every group tap and shared with bindDialogEvent, so the dialog's buttons can
     * dismiss it.
     */
    private Dialog setHeadDialog;
    private View mDialogView;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_my_comments;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_my_coments), R.color.font_0);
        setTitleBarBackground(R.color.bar);
        showBackButton(1);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        comments = new ArrayList<>();
                // A null group indicator removes the expand/collapse arrow from each group row.
                ptrelv_my_comments.getRefreshableView().setGroupIndicator(null);
        ptrelv_my_comments.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                showDialog1(groupPosition);
                // Returning true consumes the click, so a tap never collapses or expands the
                // group; it only opens the delete dialog.
                return true;
            }
        });
        // Pull-to-refresh is switched off. Reloads happen only in onResume and after a successful
        // delete.
        ptrelv_my_comments.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    public void showDialog1(final int groupPosition) {
        setHeadDialog = new AlertDialog.Builder(this).create();
        setHeadDialog.show();
        mDialogView = View.inflate(MyCommentsActivity.this, R.layout.delete_layout_dialog, null);
        // The custom layout is placed on the dialog's window after show(), replacing the default
        // alert content.
        setHeadDialog.getWindow().setContentView(mDialogView);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
        // The dialog is stretched to the display's width, so a 1080-pixel-wide screen gives a
        // 1080-pixel-wide dialog.
        lp.width = display.getWidth();
        setHeadDialog.getWindow().setAttributes(lp);
        // The buttons are looked up in mDialogView after it is inflated, and the listeners capture
        // groupPosition to know which entry to delete.
        bindDialogEvent(groupPosition);
    }

    private void bindDialogEvent(final int groupPosition) {
        Button delete = (Button) mDialogView.findViewById(R.id.bt_delete);
        Button cancelButton = (Button) mDialogView.findViewById(R.id.bt_cancel2);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("comments.size()", "" + comments.size());

                // The runtime type picks the endpoint: book and event comments go through
                // deleteComment, replies through deleteReply, each sending only the id. An entry
                // of any other type sends nothing, but the dialog still closes.
                if (comments.get(groupPosition) instanceof MyBookCommentsTo) {
                    int id = ((MyBookCommentsTo) comments.get(groupPosition)).getId();
                    HttpHelper.deleteComment(id, getDeleteCommentCallBack());
                } else if (comments.get(groupPosition) instanceof MyEventCommentsTo) {
                    int id = ((MyEventCommentsTo) comments.get(groupPosition)).getId();
                    HttpHelper.deleteComment(id, getDeleteCommentCallBack());
                } else if (comments.get(groupPosition) instanceof MyReplyCommentsTo){
                    int id = ((MyReplyCommentsTo) comments.get(groupPosition)).getId();
                    HttpHelper.deleteReply(id, getDeleteCommentCallBack());
                }
                // The dialog closes at once, before the server answers; the callback reports the
                // outcome with a toast.
                setHeadDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
            }

        });
    }

    private HttpHelper.Callback getDeleteCommentCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(MyCommentsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // After a delete the list is fetched again rather than edited locally, so
                // positions in comments match the server's current list.
                HttpHelper.Accountcomments(getAccountCommentsCallback());
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String optString = jsonObject.optString("msg");
                    // Shows the server's "msg" text with no prefix, unlike a failed list load.
                    Toast.makeText(MyCommentsActivity.this, optString, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume keeps the list current whenever the user returns to this
        // screen.
        HttpHelper.Accountcomments(getAccountCommentsCallback());
    }

    private HttpHelper.Callback getAccountCommentsCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Log.e("请求网络成功", "" + result);
                try {
                    // Cleared before parsing, so a reload replaces the old entries instead of
                    // appending to them.
                    comments.clear();
                    JSONObject response = new JSONObject(result);
                    JSONArray commentArray = response.optJSONArray("comments");
                    // With zero comments the list becomes INVISIBLE, still taking its layout
                    // space, and the empty panel is shown.
                    if (commentArray.length() == 0) {
                        ptrelv_my_comments.setVisibility(View.INVISIBLE);
                        rl_empty.setVisibility(View.VISIBLE);
                    } else {
                        ptrelv_my_comments.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        JSONObject jsonObject2 = new JSONObject();
                        JSONObject jsonBookComment = new JSONObject();
                        MyBookCommentsTo myBookComment = new MyBookCommentsTo();
                        MyEventCommentsTo myEventComment = new MyEventCommentsTo();
                        MyReplyCommentsTo myReplyComment = new MyReplyCommentsTo();
                        for (int i = 0; i < commentArray.length(); i++) {
                            JSONObject object = (JSONObject) commentArray.get(i);
                            JSONObject objectReply_to = object.optJSONObject("reply_to");
                            // Entries are classified in this order. If reply_to has a "book"
                            // object, the entry is a book comment. Otherwise, if it has a
                            // "root_comment" object, it is a reply. Anything else is an event
                            // comment. For example, {"reply_to":{"root_comment":{}}} becomes a
                            // MyReplyCommentsTo. Because "book" is checked first, an entry with
                            // both counts as a book comment.
                            if (objectReply_to.optJSONObject("book") != null) {
                                myBookComment = new GsonUtil().parseJson(object.toString(), MyBookCommentsTo.class);
                                comments.add(myBookComment);
                            } else if (objectReply_to.optJSONObject("root_comment") != null) {
                                myReplyComment = new GsonUtil().parseJson(object.toString(), MyReplyCommentsTo.class);
                                comments.add(myReplyComment);
                            } else {
                                myEventComment = new GsonUtil().parseJson(object.toString(), MyEventCommentsTo.class);
                                comments.add(myEventComment);
                            }
                        }
                        // A fresh adapter is created and attached on every load, and setData is
                        // given the same comments list.
                        mycomentsAdapter = new MycomentsAdapter(MyCommentsActivity.this, comments);
                        ptrelv_my_comments.getRefreshableView().setAdapter(mycomentsAdapter);
                        mycomentsAdapter.setData(comments);
                        // Every group is expanded so its children show without a tap. Group taps
                        // are consumed, so the user cannot expand a group by tapping it.
                        for (int i = 0; i < comments.size(); i++) {
                            ptrelv_my_comments.getRefreshableView().expandGroup(i);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed. By then comments has already been
                    // cleared.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String optString = jsonObject.optString("msg");
                    Toast.makeText(MyCommentsActivity.this, getString(R.string.toast_comment_failture) + optString, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
