/*
 * Lists the books the account has bought and opens a book's detail screen when one is tapped. Each
 * resume requests the purchases. The callback parses them into a PurchasedBookTo and either fills
 * the adapter or shows the empty-state panel in place of the list. Only the tapped book's id and
 * title are passed to BookDetailsActivity.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.adapter.PurchasedBookAdapter;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.PurchasedBookTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:已购买的书籍界面
 */

public class PurchasedBookActivity extends BaseActivity {

    @ViewInject(R.id.purchased_listview)
    private PullToRefreshListView purchased_listview;

    private PurchasedBookAdapter adapter;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    /**
     * Starts empty and is replaced by the server's list on each successful fetch.
     */
    List<BookSimpleEntity> purchased_books;
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_purchased;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_purchased), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        adapter = new PurchasedBookAdapter(this);
        purchased_books = new ArrayList<>();
        purchased_listview.setAdapter(adapter);
        // Pull gestures are disabled, so the list reloads only in onResume.
        purchased_listview.setMode(PullToRefreshBase.Mode.DISABLED);

    }

    @OnItemClick(R.id.purchased_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the clicked parent's adapter, so it matches the row the list
        // view reports at that position.
        BookSimpleEntity book = (BookSimpleEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, BookDetailsActivity.class);
        intent.putExtra("bookId",book.getId());
        intent.putExtra("title",book.getTitle());
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume keeps the list current whenever the user comes back to this
        // screen.
        HttpHelper.purchasedBook(getpurchasedBook());
    }

    private HttpHelper.Callback getpurchasedBook() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                final PurchasedBookTo books = new GsonUtil().parseJson(result, PurchasedBookTo.class);
                 purchased_books = books.getPurchased_books();
                // A non-empty list fills the adapter and hides rl_empty; zero books does the
                // reverse. Exactly one of the two views is visible.
                if (purchased_books.size()>0){
                    purchased_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                    adapter.setDatas(purchased_books);
                }else {
                    purchased_listview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int statusCode, String result) {
            }
        };
    }
}
