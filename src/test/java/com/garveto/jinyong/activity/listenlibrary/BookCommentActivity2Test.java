/*
 * Tests the reply thread of a book comment against the test server. Each test signs up and creates
 * a comment on book 5 through HttpHelper; the id field of the server's answer is the comment id.
 * It adds replies the same way, then opens the thread with open and waits for the list. The tests
 * cover showing and posting replies with and without a login, a refused reply, liking and
 * unliking, and paging.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookCommentActivity2Test {
    private BookCommentActivity2 thread;
    private ListView replies;

    private static int comment(String text) throws Exception {
        String answer = send(c -> HttpHelper.addBookComment(5, text, c));
        return new JSONObject(answer).getInt("id");
    }

    private static void reply(int id, String text) throws Exception {
        // Passes -1 as the second argument, the same value the thread intent carries as replayId.
        send(c -> HttpHelper.addReplay(id, -1, text, c));
    }

    private void open(int commentId, final int rows) throws Exception {
        Intent intent = new Intent().putExtra("commentId", commentId).putExtra("replayId", -1).putExtra("nickName", "某人");
        thread = start(BookCommentActivity2.class, intent);
        replies = ((PullToRefreshListView) thread.findViewById(R.id.lv_book_comment)).getRefreshableView();
        // The list holds the two headers and the footer before any reply: wait for the comment too.
        AppTesting.waitFor(() -> replies.getAdapter().getCount() == rows + 3
                && text(thread, R.id.comment_tv_content).length() > 0);
    }

    @Test
    public void theCommentAndItsRepliesShowAndAReplyNeedsALogin() throws Exception {
        signUp();
        int id = comment("一条评论");
        reply(id, "第一条回复");
        // Clearing the account after the data is created means the page opens logged out, so the
        // first commit must show the login alert.
        DBHelper.clearAccount();
        open(id, 1);
        assertEquals("一条评论", text(thread, R.id.comment_tv_content));
        assertEquals("1", text(thread, R.id.comment_tv_content_of_replay));
        // Child 2 is the first reply, drawn after the two header rows.
        assertEquals("第一条回复", text(replies.getChildAt(2), R.id.replay_tv_content));
        ((TextView) thread.findViewById(R.id.et_comment)).setText("我也说一句");
        thread.findViewById(R.id.btn_commit).performClick();
        assertEquals(thread.getString(R.string.label_register_or_login), text(thread, R.id.text_alert));
        signUp();
        ((TextView) thread.findViewById(R.id.et_comment)).setText("我也说一句");
        thread.findViewById(R.id.btn_commit).performClick();
        // One existing reply plus the new one, plus the three fixed rows, gives 5.
        AppTesting.waitFor(() -> replies.getAdapter().getCount() == 5);
        assertEquals("2", text(thread, R.id.comment_tv_content_of_replay));
    }

    @Test
    public void aReplyTheServerRefusesKeepsItsText() throws Exception {
        signUp();
        int id = comment("将被删除");
        open(id, 0);
        // Deleting the comment after the page has loaded makes the server refuse the reply. The
        // text field must keep what was typed.
        call("DELETE", "/api/v2/comments/" + id, null);
        ((TextView) thread.findViewById(R.id.et_comment)).setText("还在吗");
        thread.findViewById(R.id.btn_commit).performClick();
        assertEquals("评论不存在", awaitToast());
        assertEquals("还在吗", text(thread, R.id.et_comment));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        signUp();
        int id = comment("点赞试试");
        open(id, 0);
        final TextView like = (TextView) thread.findViewById(R.id.comment_tv_zan);
        assertEquals("0", like.getText().toString());
        like.performClick();
        AppTesting.waitFor(() -> "1".equals(like.getText().toString()));
        like.performClick();
        AppTesting.waitFor(() -> "0".equals(like.getText().toString()));
        // Reopening reads the count from the server again, so the unlike must have been stored,
        // not only shown.
        open(id, 0);
        assertEquals("0", text(thread, R.id.comment_tv_zan));
    }

    @Test
    public void olderRepliesLoadByPaging() throws Exception {
        signUp();
        int id = comment("回复很多");
        // Eleven replies exist in all. The first page shows ten (open waits for 10 + 3 rows), and
        // the pull-up load must add the last one, giving 14.
        for (int i = 0; i < 10; i++) {
            reply(id, "回复" + i);
        }
        reply(id, "最后一条");
        open(id, 10);
        pull(thread.findViewById(R.id.lv_book_comment), true);
        AppTesting.waitFor(() -> replies.getAdapter().getCount() == 14);
    }
}
