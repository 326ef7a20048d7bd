/*
 * Shows downloaded books, one row per DownloadBookShow, with cover, title, section count, download
 * count and downloaded versus total size. The context and data list come from SuperAdapter, and
 * both constructors fetch the DownloadManager singleton. getDeleteListener supplies a long-press
 * handler that first asks for confirmation. On confirm it removes the book's finished download
 * tasks through the manager and drops the row from the data list.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.download.DownloadBookShow;
import com.garveto.jinyong.callback.BookBitmapAjaxCallback;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.dao.DownloadBook;
import com.lzy.okhttpserver.download.dao.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdpager extends SuperAdapter<DownloadBookShow> {
    private List<DownloadInfo> downloadInfos;
    private DownloadManager manager ;
    public DownloadAdpager(Context context) {
        super(context);
        manager =  DownloadManager.getInstance(context);
    }
    public DownloadAdpager(Context context, List<DownloadBookShow> datas) {
        super(context, datas);
        manager =  DownloadManager.getInstance(context);
        System.out.println("datas = "+datas);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_download, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        DownloadBookShow download = getItem(position);
        // A cover already cached on disk is decoded directly. Otherwise AQuery loads it by URL
        // with memory and file caching on, a target width of 300 and book_default as the fallback
        // image.
        File bitmapFile = FileHelper.getBitmapFile(download.coverImage,false, false);
            if (bitmapFile.exists()) {
                new AQuery(holder.book_cover_image).image(BitmapFactory.decodeFile(bitmapFile.toString()));
            } else {
                new AQuery(holder.book_cover_image).image(download.coverImage, true, true, 300,R.drawable.book_default,new BookBitmapAjaxCallback(context));
            }
        holder.book_title.setText(download.volumeTitle);

        // sectionCount is turned into a String with +"" before being passed to getString as the
        // format argument.
        holder.book_section_count.setText(context.getString(R.string.label_section_count, download.sectionCount+""));
        holder.download_count.setText(context.getString(R.string.label_download_count, download.downloadCount));
        // Both sizes are formatted by StringHelper.format2MiB before filling the resource's two
        // arguments.
        holder.download_file_size.setText(context.getString(R.string.label_download_file_size, StringHelper.format2MiB(download.downloadFileSize), StringHelper.format2MiB(download.totalFileSize)));

        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.book_title)
        public TextView book_title;
        @ViewInject(R.id.download_file_size)
        public TextView download_file_size;
        @ViewInject(R.id.download_count)
        public TextView download_count;
        @ViewInject(R.id.book_section_count)
        public TextView book_section_count;
    }

    public AdapterView.OnItemLongClickListener getDeleteListener() {
        return  new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
                // List rows are offset by one from the data list, so row 1 maps to datas index 0.
                final DownloadBookShow download = datas.get(position-1);
                final int bookId = download.bookId;
                    AlertDialogUtil.showDialog(context, context.getString(R.string.label_delete), context.getString(R.string.dialog_confirm_delete_book), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The task list is fetched when the user confirms, not when
                                    // the listener is built, so it reflects the downloads present
                                    // at that moment.
                                    downloadInfos = manager.getAllTask();
                                    List<String> deleteUrl = new ArrayList<String>();
                                    for (int i = 0; i < downloadInfos.size(); i++) {
                                        DownloadBook book = downloadInfos.get(i).getDownloadBook();
                                        // Picks only tasks in the FINISH state whose book id
                                        // equals the pressed book. Unfinished tasks for the same
                                        // book are left alone, and tasks with no DownloadBook are
                                        // skipped.
                                        if(downloadInfos.get(i).getState()==DownloadManager.FINISH){
                                            if (book!=null&&book.getBookId()== bookId) {
                                                deleteUrl.add(downloadInfos.get(i).getUrl());
                                            }
                                        }
                                    }
                                    // URLs are gathered first and removed in a second loop, so
                                    // removeBookTask never runs while downloadInfos is being
                                    // scanned.
                                    for (int i = 0; i < deleteUrl.size(); i++) {
                                        manager.removeBookTask(deleteUrl.get(i));
                                    }
                                    // The row is removed from the adapter data by object identity,
                                    // then the list is redrawn.
                                    datas.remove(download);
                                    notifyDataSetChanged();
                                }
                            },
                            null);

                // Returning true marks the long press as handled.
                return true;
            }
        };
    }
}
