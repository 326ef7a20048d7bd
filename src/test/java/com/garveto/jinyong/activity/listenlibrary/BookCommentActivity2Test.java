package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookCommentActivity2Test {
    @BeforeClass
    public static void server() {
        AppTesting.SERVER.url();
    }

    @Before
    public void loggedOut() {
        ListenTesting.logOut();
    }

    private BookCommentActivity2 thread;
    private ListView replies;

    private static int comment(String text) throws Exception {
        String answer = ListenTesting.send(c -> HttpHelper.addBookComment(5, text, c))[0];
        return new JSONObject(answer).getInt("id");
    }

    private static void reply(int id, String text) throws Exception {
        ListenTesting.send(c -> HttpHelper.addReplay(id, -1, text, c));
    }

    private void open(int commentId, final int rows) throws Exception {
        Intent intent = new Intent().putExtra("commentId", commentId).putExtra("replayId", -1).putExtra("nickName", "某人");
        thread = Robolectric.buildActivity(BookCommentActivity2.class, intent).setup().get();
        replies = ((PullToRefreshListView) thread.findViewById(R.id.lv_book_comment)).getRefreshableView();
        AppTesting.waitFor(() -> replies.getAdapter().getCount() == rows + 3);
    }

    private String text(int id) {
        return ((TextView) thread.findViewById(id)).getText().toString();
    }

    @Test
    public void theCommentAndItsRepliesShowAndAReplyNeedsALogin() throws Exception {
        ListenTesting.signUp(0);
        int id = comment("一条评论");
        reply(id, "第一条回复");
        ListenTesting.logOut();
        open(id, 1);
        assertEquals("一条评论", text(R.id.comment_tv_content));
        assertEquals("1", text(R.id.comment_tv_content_of_replay));
        assertEquals("第一条回复", ((TextView) replies.getChildAt(2).findViewById(R.id.replay_tv_content)).getText().toString());
        ((TextView) thread.findViewById(R.id.et_comment)).setText("我也说一句");
        thread.findViewById(R.id.btn_commit).performClick();
        assertEquals(thread.getString(R.string.label_register_or_login), text(R.id.text_alert));
        ListenTesting.signUp(0);
        ((TextView) thread.findViewById(R.id.et_comment)).setText("我也说一句");
        thread.findViewById(R.id.btn_commit).performClick();
        AppTesting.waitFor(() -> replies.getAdapter().getCount() == 5);
        assertEquals("2", text(R.id.comment_tv_content_of_replay));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        ListenTesting.signUp(0);
        int id = comment("点赞试试");
        open(id, 0);
        final TextView like = (TextView) thread.findViewById(R.id.comment_tv_zan);
        assertEquals("0", like.getText().toString());
        like.performClick();
        AppTesting.waitFor(() -> "1".equals(like.getText().toString()));
        like.performClick();
        AppTesting.waitFor(() -> "0".equals(like.getText().toString()));
        open(id, 0);
        assertEquals("0", text(R.id.comment_tv_zan));
    }

    @Test
    public void olderRepliesLoadByPaging() throws Exception {
        ListenTesting.signUp(0);
        int id = comment("回复很多");
        for (int i = 0; i < 10; i++) {
            reply(id, "回复" + i);
        }
        Thread.sleep(1100);
        reply(id, "最后一条");
        open(id, 10);
        ListenTesting.pull(thread.findViewById(R.id.lv_book_comment), true);
        AppTesting.waitFor(() -> replies.getAdapter().getCount() == 14);
    }
}
