/*
 * Robolectric tests that drive the feedback screens against a test server: the add-feedback form,
 * the paged feedback list and a single feedback thread. Each test signs up first, works the
 * screens through their views, and then checks both the toasts or screen state and what the server
 * returns afterwards. Server data is written and read directly with AppTesting.call, so a test can
 * seed feedback without the UI and confirm that a screen action really reached the server.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.AddFeedbackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.data.DataTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Asks the server for up to 50 feedbacks. The tests treat index 0 as the newest one: after
     * twelve posts it holds "反馈12".
     */
    private static JSONArray feedbacks() throws Exception {
        return new JSONArray(AppTesting.call("GET", "/api/v2/feedbacks?num=50", null));
    }

    @Test
    public void sendingFeedbackChecksEachEmptyFieldFirstAndShowsTheServersRefusal() throws Exception {
        signUp();
        final AddFeedbackActivity activity = start(AddFeedbackActivity.class);
        EditText content = (EditText) activity.findViewById(R.id.feedback_edit);
        EditText contact = (EditText) activity.findViewById(R.id.contact_edit);
        TextView submit = (TextView) activity.findViewById(R.id.text_menu);

        // Both fields are empty here, yet only the content message appears, so content is checked
        // before contact. The next click, with content filled in, then shows the contact message.
        submit.performClick();
        assertEquals(activity.getString(R.string.dialog_feedback_space), toast());
        content.setText("书目能按语言筛选吗");
        submit.performClick();
        assertEquals(activity.getString(R.string.dialog_contact), toast());

        // Blank but not empty passes the screen's checks; the server refuses it with its msg.
        content.setText("  ");
        contact.setText("mail@example.com");
        submit.performClick();
        // The refusal text comes from the server, so the test waits for it instead of reading the
        // toast at once.
        AppTesting.waitFor(() -> "内容不能为空".equals(toast()));
        assertFalse(activity.isFinishing());

        content.setText("书目能按语言筛选吗");
        submit.performClick();
        // A successful send closes the screen before the thank-you toast is checked.
        AppTesting.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback), toast());
        assertEquals("书目能按语言筛选吗", feedbacks().getJSONObject(0).getString("content"));
        assertEquals(1, feedbacks().length());
    }

    @Test
    public void theFeedbackListPagesByTenAndOpensAThread() throws Exception {
        signUp();
        // Twelve posts sent straight through the API give more than one page of ten: 10 rows on
        // the first load and 12 after paging.
        for (int i = 1; i <= 12; i++) {
            AppTesting.call("POST", "/api/v2/feedbacks/add", new JSONObject().put("content", "反馈" + i).put("contact", "c"));
        }
        FeedBackListActivity activity = start(FeedBackListActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_feedbacks);
        final ListView list = pull.getRefreshableView();
        AppTesting.waitFor(() -> rows(list) == 10);
        // Calling the library's stored listener directly stands in for the pull gestures, which
        // are not simulated here.
        PullToRefreshBase.OnRefreshListener2 listener = listener(pull);
        // Pulling up appends the next page (10 + 2 = 12 rows). Pulling down afterwards reloads
        // from the start, back to the first 10.
        listener.onPullUpToRefresh(pull);
        AppTesting.waitFor(() -> rows(list) == 12);
        listener.onPullDownToRefresh(pull);
        AppTesting.waitFor(() -> rows(list) == 10);

        // Position 1 opens the newest feedback, "反馈12", so position 0 is not a feedback row.
        click(list, 1);
        Intent thread = next(activity);
        assertEquals(FeedBackReplyListActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("反馈12", thread.getStringExtra("content"));
        assertEquals(feedbacks().getJSONObject(0).getInt("id"), thread.getIntExtra("id", -1));
        assertEquals(feedbacks().getJSONObject(0).getString("created_at"), thread.getStringExtra("time"));
        activity.findViewById(R.id.text_menu).performClick();
        assertEquals(AddFeedbackActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Reads the library's private "mOnRefreshListener2" field by reflection, so it depends on that
     * field name. It returns whatever the view holds there, null if nothing was set.
     */
    private static PullToRefreshBase.OnRefreshListener2 listener(PullToRefreshBase<?> view) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2) field.get(view);
    }

    @Test
    public void aThreadShowsTheFeedbackAndSendsAReply() throws Exception {
        signUp();
        String nickname = MyApplication.getAccount().nickname;
        // The feedback is created through the API, and its id and created_at are passed under the
        // same extra keys the list screen sends ("content", "id", "time").
        JSONObject feedback = new JSONObject(AppTesting.call("POST", "/api/v2/feedbacks/add",
                new JSONObject().put("content", "播放偶尔卡顿").put("contact", "c")));
        Intent intent = new Intent().putExtra("content", "播放偶尔卡顿").putExtra("id", feedback.getInt("id"))
                .putExtra("time", feedback.getString("created_at"));
        FeedBackReplyListActivity activity = start(FeedBackReplyListActivity.class, intent);
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_feedback_reply)).getRefreshableView();
        final TextView user = (TextView) activity.findViewById(R.id.feedback_tv_user_id);
        // The nickname header is filled in asynchronously, so the test waits for it before
        // checking the other views.
        AppTesting.waitFor(() -> nickname.equals(user.getText().toString()));
        assertEquals("播放偶尔卡顿", text(activity, R.id.feedback_tv_content));
        assertEquals(0, rows(list));

        // An empty reply is refused on the spot with a toast and sends nothing.
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.dialog_message_talk_space), toast());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("换了网络也一样");
        activity.findViewById(R.id.btn_commit).performClick();
        AppTesting.waitFor(() -> rows(list) == 1);
        assertEquals(activity.getString(R.string.label_comment_success), toast());
        JSONArray replies = new JSONArray(AppTesting.call("GET", "/api/v2/feedbacks/" + feedback.getInt("id") + "/replies", null));
        assertEquals("换了网络也一样", replies.getJSONObject(0).getString("content"));
        // Reads the first row after the header views to check that the screen shows the reply the
        // server stored.
        assertEquals("换了网络也一样", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list),
                android.R.id.text1));
    }
}
