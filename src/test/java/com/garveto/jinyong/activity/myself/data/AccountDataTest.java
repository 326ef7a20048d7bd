package com.garveto.jinyong.activity.myself.data;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {

    @BeforeClass
    public static void server() {
        AppTesting.SERVER.url();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View click(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        return row;
    }

    @Test
    public void historyShowsTheServersProgressResumesTheSectionAndDeletesOnLongPress() throws Exception {
        DataTesting.register();
        DataTesting.call("POST", "/api/v2/books/1/history", new JSONObject().put("section_id", 103).put("offset", 25));
        HistoryActivity activity = open(HistoryActivity.class, null);
        final ListView list = (ListView) activity.findViewById(R.id.hostory_listview);
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 3);

        // Two header rows, then the book: 30 + 30 + 25 of 140 seconds heard.
        View row = click(list, 2);
        assertEquals("秋水剑录（上）", text(row, R.id.book_title));
        assertEquals("60.71%", text(row, R.id.book_play_progress));
        Intent player = DataTesting.started(activity);
        assertEquals(PlayerActivity4.class.getName(), player.getComponent().getClassName());
        assertEquals("start", player.getStringExtra("action"));
        assertEquals(25, player.getIntExtra("offset", -1));
        assertEquals(2, player.getIntExtra("position", -1));
        assertEquals(1, player.getIntExtra("bookid", -1));
        assertEquals("秋水剑录（上）", player.getStringExtra("book_title"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        AppTesting.waitFor(() -> new JSONObject(DataTesting.call("GET", "/api/v2/account/history", null))
                .getJSONArray("histories").length() == 0);
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 2);
    }
}
