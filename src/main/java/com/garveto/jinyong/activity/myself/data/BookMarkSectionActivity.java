/*
 * Lists the bookmarks passed in through the intent and opens the player at a tapped one.
 * initialize sorts the serialized list in place and hands it to an inner adapter that reads the
 * same field, so the sorted order is both what is drawn and what onItemClick indexes. The player
 * intent combines the bookmark's section and offset with book data from the launching intent and
 * from a per-book SharedPreferences file.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.entity.BookmarkEntity;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.Action;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One book's bookmarks (extras "bs", "bookTitle", "bookId", "book_icon"), in section order and
 * by time within a section. A tap plays the section from the bookmark, as the history list does.
 */
public class BookMarkSectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_bookmarks)
    private ListView lv_bookmarks;
    /**
     * Read by both the adapter and the click handler; it is sorted before the adapter is set, so
     * row positions match indices.
     */
    private List<BookmarkEntity> bookmarks;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_bookmark_section;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getIntent().getStringExtra("bookTitle"), 0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        bookmarks = (List<BookmarkEntity>) getIntent().getSerializableExtra("bs");
        // Collections.sort needs a non-null list, so callers must supply the "bs" extra.
        Collections.sort(bookmarks, new Comparator<BookmarkEntity>() {
            @Override
            public int compare(BookmarkEntity a, BookmarkEntity b) {
                // Section number decides first: section 3 against section 1 gives 3 - 1 = 2, so
                // section 1 sorts ahead whatever the offsets.
                int bySection = a.getSection().getNumber() - b.getSection().getNumber();
                // Ties fall to the offset, so offsets 90 and 45 in one section put 45 first.
                return bySection != 0 ? bySection : a.getOffset() - b.getOffset();
            }
        });
        lv_bookmarks.setAdapter(new BookmarkSectionAdapter());
        lv_bookmarks.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookmarkEntity bookmark = bookmarks.get(position);
        // A missing "bookId" gives 0, which selects the file "BookMess0".
        int bookId = getIntent().getIntExtra("bookId", 0);
        // There is one preferences file per book, e.g. "BookMess12" for book 12; its stored total
        // size defaults to 0 when absent.
        SharedPreferences sp = getSharedPreferences("BookMess" + bookId, MODE_PRIVATE);
        Intent intent = new Intent(this, PlayerActivity4.class);
        // Key names differ from this screen's own extras (bookid versus bookId, book_title versus
        // bookTitle), and the section number travels as "position".
        intent.putExtra("action", Action.getAction(this, bookmark.getSection().getId()))
                .putExtra("offset", bookmark.getOffset())
                .putExtra("position", bookmark.getSection().getNumber())
                .putExtra("bookid", bookId)
                .putExtra("book_totle_size", sp.getInt("book_totle_size", 0))
                .putExtra("book_icon", getIntent().getStringExtra("book_icon"))
                .putExtra("book_title", getIntent().getStringExtra("bookTitle"));
        // Clears any activities above an existing player in the task rather than stacking another
        // player on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Rows: "第NN章 title" and the bookmark's time in the section.
     */
    private class BookmarkSectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        @Override
        public Object getItem(int position) {
            return bookmarks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(BookMarkSectionActivity.this,
                        android.R.layout.simple_list_item_2, null);
            }
            // %02d pads the chapter number, so section 7 reads 第07章.
            BookmarkEntity bookmark = bookmarks.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.format("第%02d章 %s",
                    bookmark.getSection().getNumber(), bookmark.getSection().getTitle()));
            ((TextView) convertView.findViewById(android.R.id.text2))
                    .setText(StringHelper.formatTime(bookmark.getOffset()));
            return convertView;
        }
    }
}
