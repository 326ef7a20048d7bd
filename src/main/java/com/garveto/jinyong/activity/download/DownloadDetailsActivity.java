/*
 * Shows the downloaded sections of one book, passed in through the Intent, sorted by section
 * number, and opens the player for a tapped section. initialize reads the extras and wires a
 * DownloadSectionAdapter to the list, including the adapter's long-click delete listener. It hands
 * the adapter the same list object this activity indexes, so a deletion in the adapter also
 * changes what onItemClick reads. Both this click handler and the adapter's delete handler
 * subtract 2 from the list position to get a data index.
 */
package com.garveto.jinyong.activity.download;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.widget.ScrollBackListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadDetailsActivity extends BaseActivity {
    /**
     * Placeholder title used until initialize replaces it with the "booktitle" extra and calls
     * setTitleBar again.
     */
    private String bookTitle="下载";
    private List<DownloadSectionShow> downloadSectionShows;
    private int bookId;
    @ViewInject(R.id.section_listview)
    private ScrollBackListView section_listview;
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_download_details;
    }

    @Override
    public void setTitleBar() {
        setTitleText(bookTitle,R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);

    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        downloadSectionShows= (List<DownloadSectionShow>) getIntent().getSerializableExtra("ds");
        bookId=getIntent().getIntExtra("bookId",0);
        bookTitle=getIntent().getStringExtra("booktitle");
        DownloadSectionAdapter downloadSectionAdapter=new DownloadSectionAdapter(this);
        section_listview.setAdapter(downloadSectionAdapter);
        section_listview.setOnItemLongClickListener(downloadSectionAdapter.getRemovelistner());
        // Sorts ascending by section number, e.g. numbers 3, 1, 2 become 1, 2, 3. Sorting in place
        // before setData keeps the adapter's rows and the indexes used in onItemClick in
        // agreement.
        Collections.sort(downloadSectionShows, new Comparator<DownloadSectionShow>() {
            @Override
            public int compare(DownloadSectionShow lhs, DownloadSectionShow rhs) {
                return lhs.getSectionNumber() > rhs.getSectionNumber() ? 1 : (lhs.getSectionNumber() == rhs.getSectionNumber() ? 0 : -1);
            }
        });
        downloadSectionAdapter.setData(downloadSectionShows);
        setTitleBar();
    }

    @OnItemClick(R.id.section_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String bookcover= DBHelper.getBookImagePath(bookId);
        // List positions run two ahead of data indexes here, so list position 2 opens the first
        // sorted section.
        Log.e("isfree",downloadSectionShows.get(position-2).isfree()+"");
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing PlayerActivity4 in the
        // task; the section number is passed as the "position" extra.
        startActivity(new Intent(this, PlayerActivity4.class).
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                putExtra("action", "download").
                putExtra("position", downloadSectionShows.get(position-2).getSectionNumber()).
                putExtra("bookid", bookId).
                putExtra("book_icon", bookcover).
                putExtra("book_title", bookTitle).
                putExtra("sectionId", downloadSectionShows.get(position-2).getSectionId()).
                putExtra("is_free", downloadSectionShows.get(position-2).isfree()).
                putExtra("sectionTitle", downloadSectionShows.get(position-2).getSectionTitle()));
    }
}
