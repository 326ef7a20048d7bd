/*
 * Lists the books in the local download database, one row per book that has at least one finished
 * section, with counts and sizes taken from those entries. initialize, run from onActivityCreated,
 * creates the DAOs, the adapter and the refresh and click listeners. getDownLoad rebuilds the
 * shared downloads list on resume, on visibility change and on pull-to-refresh. Tapping a book
 * opens DownloadBookSectionDetailsActivity with its id and title; the manager row opens
 * DownloadManagerActivity.
 */
package com.garveto.jinyong.activity.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.adapter.DownloadAdpager;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.download.dao.DownloadBook;
import com.lzy.okhttpserver.download.dao.DownloadBookDao;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadInfoDao;
import com.lzy.okhttpserver.download.dao.DownloadSectionDao;

import java.util.ArrayList;
import java.util.List;

public class DownloadBooksFragment extends BaseFragment implements View.OnClickListener {


    private DownloadAdpager adapter;
    @ViewInject(R.id.download_listview)
    private PullToRefreshListView download_listview;
    @ViewInject(R.id.tv_downloaod_counts)
    private TextView tv_downloaod_counts;


    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    @ViewInject(R.id.ll_openManager)
    private LinearLayout openManager;
    /**
     * Rebuilt by every getDownLoad call; its order matches the adapter rows, so item clicks index
     * into it.
     */
    List<DownloadBookShow> downloads;
private   DownloadInfoDao downloadInfoDao;
    private DownloadBookDao downloadBookDao;

    private DownloadSectionDao downloadSectionDao;
   private List<DownloadInfo> downloadInfos;
    private DownloadManager downloadManager;
    @Override
    public int getResource() {
        return R.layout.activity_download;
    }

    /**
     * Sets up the DAOs, adapter and listeners once; the rows themselves are filled by onResume.
     */
    public void initialize() {
        downloads = new ArrayList<>();

        downloadManager = DownloadService.getDownloadManager(getActivity());
        downloadBookDao = new DownloadBookDao(getActivity());
        downloadSectionDao =new DownloadSectionDao(getActivity());
        downloadInfoDao = new DownloadInfoDao(getActivity());
        downloadInfos = downloadManager.getAllTask();
        adapter=new DownloadAdpager(getActivity());
        download_listview.setAdapter(adapter);
        // Long-press deletion is handled by the adapter's own listener.
        download_listview.getRefreshableView().setOnItemLongClickListener(adapter.getDeleteListener());
        download_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        download_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The spinner closes after a fixed 1000 ms, while getDownLoad below reads the
                // database and refreshes the list straight away.
                download_listview.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        download_listview.onRefreshComplete();
                    }
                }, 1000);
                getDownLoad();
            }
        });
        openManager.setOnClickListener(this);
    }

    @OnItemClick(R.id.download_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position - 1 skips the leading list row, so the first book, at position 1, is
        // downloads.get(0).
        DownloadBookShow downloadBookShow = downloads.get(position-1);
        Intent intent=new Intent(getActivity(),DownloadBookSectionDetailsActivity.class);
        intent.putExtra("bookId",downloadBookShow.bookId);
        intent.putExtra("booktitle",downloadBookShow.volumeTitle);
        startActivity(intent);
    }

    @Override                 
    public void onResume() {
        super.onResume();
        downloads.clear();
        // Reloads whenever the fragment returns to the foreground, so deletions or finished
        // downloads made elsewhere appear.
        getDownLoad();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The in-progress download counter is refreshed only here, on visibility changes, not in
        // onResume.
        int counts =DownloadInfoHelper.getDownloadingCounts(getActivity());
        tv_downloaod_counts.setText(""+counts);
        downloads.clear();
        getDownLoad();    }


    /**
     * Books with no finished section are skipped; for each other book, downloadCount is its number
     * of finished sections and downloadFileSize their summed downloaded length, e.g. finished
     * lengths 100, 200 and 300 give downloadCount 3 and downloadFileSize 600.
     */
    private void getDownLoad(){
        downloads.clear();
        List<DownloadBook> books = downloadBookDao.queryForAll();
        if (books!=null && books.size()>0){

            for (DownloadBook book :books) {
                List<DownloadInfo> downloadInfoList = downloadInfoDao.queryDownloadFinshedBookSectionByBookId(book.getBookId());
                if (downloadInfoList != null && downloadInfoList.size()>0){
                    DownloadBookShow downloadBookShow=new DownloadBookShow();
                    int downloadFileSize=0;
                    for (DownloadInfo downloadInfo :downloadInfoList) {
                        downloadFileSize+= downloadInfo.getDownloadLength();
                    }
                    downloadBookShow.bookId =book.getBookId();
                    downloadBookShow.downloadCount =downloadInfoList.size();
                    // Total size, title, cover and section count come from the stored book record,
                    // not from the section entries.
                    downloadBookShow.totalFileSize = book.getTotalfilesize();
                    downloadBookShow.volumeTitle = book.getBookTitle();
                    downloadBookShow.coverImage = book.getBookCover();
                    downloadBookShow.sectionCount = book.getCountofsections();
                    downloadBookShow.downloadFileSize = downloadFileSize;
                    downloadBookShow.version = 2;
                    downloads.add(downloadBookShow);

                }

            }
        }


        // An empty result shows rl_empty and hides the list rather than passing an empty list to
        // the adapter.
        if (downloads.size()==0){
            rl_empty.setVisibility(View.VISIBLE);
            download_listview.setVisibility(View.GONE);

        }else {
            rl_empty.setVisibility(View.GONE);
            download_listview.setVisibility(View.VISIBLE);
            adapter.setDatas(downloads);
        }

    }

    @Override
    public void onClick(View v) {
        // openManager is the only view given this listener, so each click here opens
        // DownloadManagerActivity.
        Intent intent=new Intent(getActivity(),DownloadManagerActivity.class);
        startActivity(intent);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();

    }

}
