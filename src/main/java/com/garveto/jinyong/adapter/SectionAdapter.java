/*
 * Shows a book's sections as list rows and starts, resumes and pauses the download of each section
 * from those rows. setDatas supplies the book, and getView builds each row from stored download
 * records: price, play marker, download icon, progress ring or finished mark. Holder handles taps
 * on the download icon and the progress ring. A tap on the icon either resumes an unfinished task
 * found by section id, or fetches a URL through downloadSection and downloadSection2 and queues a
 * new task with DownloadManager. Two DownloadListener subclasses update the row as tasks progress,
 * finish or fail, and the second also moves finished files into the audios folder in encrypted
 * form. Only the Context constructor sets the context, DAOs and download manager that the other
 * methods read.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.ToastUtil;
import com.garveto.jinyong.view.RoundProgressBar;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.download.dao.DownloadBook;
import com.lzy.okhttpserver.download.dao.DownloadBookDao;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadSection;
import com.lzy.okhttpserver.download.dao.DownloadSectionDao;
import com.lzy.okhttpserver.download.entity.DownloadBookTo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.upload.DESUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-book download metadata copied from setDatas so every new download record carries the
 * book's cover, title, total size and section count.
 */
public class SectionAdapter extends BaseAdapter {
    private Context context;
    private Map<Integer, View> views;
    private List<SectionEntity> sectionsBeans;
    private BookDetialTo bookDetails;
    private String bookCover;
    private String bookTitle;
    /**
     * Copied into each new DownloadBookTo as the book's total file size.
     */
    private int bookTotalSize;
    /**
     * Static, so all adapter instances share it; getView compares it with a row position to choose
     * the row that shows the play icon, and the Context constructor overwrites it.
     */
    public static int mSectionPosition = 0;
    private DownloadManager downloadManager;
    /**
     * Static and written by setDatas, so the last book bound in any instance wins; getView and
     * downloadSection2 read it.
     */
    public static int bookId;
    private MyApplication application;
    /**
     * Shared between the resume path in Holder.onClick and downloadSection2; each queue call
     * normally rebuilds it, but a resume whose stored book or section record is missing reuses
     * whatever value it last held.
     */
    DownloadBookTo downloadBookTo;
    DownloadBook downloadBook;
    DownloadSection downloadSection;
    private DownloadBookDao downloadBookDao;
    private DownloadSectionDao downloadSectionDao;

    /**
     * Leaves context, the DAOs and the download manager null, while setDatas and getView read
     * context.
     */
    public SectionAdapter() {
    }

    /**
     * Call after the Context constructor: it keeps the book's sections and download metadata,
     * fetches the download manager again with the stored context, and redraws the list.
     */
    public void setDatas(BookDetialTo bookDetailTo) {
        this.bookDetails = bookDetailTo;
        this.sectionsBeans = bookDetailTo.getSections();
        this.bookId = bookDetailTo.getId();
        this.bookCover = bookDetailTo.getCover();
        this.bookTitle = bookDetailTo.getTitle();
        this.bookTotalSize = bookDetailTo.getTotal_file_size();
        downloadManager = DownloadService.getDownloadManager(context);
        notifyDataSetChanged();
    }

    /**
     * sectionId is stored as mSectionPosition and compared against row positions, so it is used as
     * a position in the list.
     */
    public SectionAdapter(Context context, int sectionId) {
        this.context = context;
        views = new HashMap<>();
        mSectionPosition = sectionId;
        downloadManager = DownloadService.getDownloadManager(context);
        downloadBookTo = new DownloadBookTo();
        downloadBookDao = new DownloadBookDao(context);
        downloadSectionDao = new DownloadSectionDao(context);
    }

    @Override
    public int getCount() {
        // Returns 0 until setDatas has supplied sections, so the list stays empty before that.
        return (null != sectionsBeans ? sectionsBeans.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return sectionsBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call and does not reuse convertView, so every call gets its
        // own Holder bound to this position.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        /*通过布局加载*/
        View contentView = layoutInflater.inflate(R.layout.view_section2, parent, false);
        Holder holder = new Holder(contentView, position);
        final SectionEntity section = sectionsBeans.get(position);

        // Numbers chapters by list position, not section number: position 3 with title "X" gives
        // "第03章 X", and position 12 gives "第12章 X".
        holder.section_title.setText(String.format("第%02d章 %s", position, section.getTitle().toString()));
        // Only free or purchased sections get download controls and click handlers; the rest show
        // a price label instead.
        if (section.isIs_free() || section.isHas_purchased()) {
            holder.section_download.setVisibility(View.VISIBLE);
            holder.section_download.setOnClickListener(holder);
            // The SectionEntity tag is what Holder.onClick reads back, so both clickable views
            // need it before any tap.
            holder.section_download.setTag(section);
            holder.section_progress.setOnClickListener(holder);
            holder.section_progress.setTag(section);
            holder.section_price.setVisibility(View.INVISIBLE);
            holder.section_price.setTag(section);
            // The play marker is set only when the player has no book (-1) or is playing this
            // book; otherwise the layout's default visibility stays.
            if (PlayerService.mBookId == -1 || PlayerService.mBookId == bookId) {
                if (mSectionPosition == position) {
                    holder.section_play.setVisibility(View.VISIBLE);
                } else {
                    holder.section_play.setVisibility(View.GONE);
                }
            }

            // A finished download takes priority over an unfinished one; with neither record, the
            // download icon stays visible.
            if (DownloadInfoHelper.getSectionIsDownloaded(context, section.getId())) {
                /*已下载完成*/
                holder.section_download_finish.setVisibility(View.VISIBLE);
                holder.section_progress.setVisibility(View.INVISIBLE);
                holder.section_download.setVisibility(View.INVISIBLE);
            } else if (DownloadInfoHelper.getSectionIsDownloading(context, section.getId())) {
                holder.section_progress.setVisibility(View.VISIBLE);
                holder.section_download_finish.setVisibility(View.INVISIBLE);
                holder.section_download.setVisibility(View.INVISIBLE);
                // Attaches a listener whose user tag is this row's Holder, and seeds the ring from
                // the current progress before callbacks arrive.
                DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                MyDownloadListener2 myDownloadListener2 = new MyDownloadListener2();
                myDownloadListener2.setUserTag(holder);
                holder.refresh(downloadInfo);
                downloadInfo.setListener(myDownloadListener2);
            }
        } else {
            holder.section_download.setVisibility(View.INVISIBLE);
            holder.section_price.setVisibility(View.VISIBLE);
            // The flavour decides the label: non-DM builds format the section price into
            // label_price, DM builds show the fixed "未购买" text.
            if (!FlavorUtil.isDM())
                holder.section_price.setText(String.format(context.getString
                        (R.string.label_price), section.getPrice()));
            else
                holder.section_price.setText("未购买");
        }

        return contentView;
    }

    /**
     * Keeps one row's views and handles taps on its download icon and progress ring; which section
     * was tapped comes from the view's tag, not from position.
     */
    public class Holder implements View.OnClickListener {
        int position;
        TextView section_title;
        TextView section_price;
        ImageView section_download;
        ImageView section_play;
        RoundProgressBar section_progress;
        ImageView section_download_finish;
        /**
         * Set by refresh(DownloadInfo) in getView and read again by refresh() when
         * MyDownloadListener2 reports progress.
         */
        private DownloadInfo downloadInfo;

        public Holder(View body, int position) {
            section_title = (TextView) body.findViewById(R.id.section_title);
            section_price = (TextView) body.findViewById(R.id.section_price);
            section_download = (ImageView) body.findViewById(R.id.section_download);
            section_play = (ImageView) body.findViewById(R.id.section_play);
            section_progress = (RoundProgressBar) body.findViewById(R.id.section_progress2);
            section_download_finish = (ImageView) body.findViewById(R.id.section_download_finish);
            this.position = position;
        }

        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        private void refresh() {
            section_progress.setMax(100);
            // Converts the fraction to a percent: 0.456 gives 45.6, truncated to 45; Math.abs
            // turns a negative value positive.
            section_progress.setProgress((int) Math.abs(downloadInfo.getProgress() * 100));
        }

        @Override
        public void onClick(final View v) {
            final SectionEntity section = (SectionEntity) v.getTag();
            switch (v.getId()) {
                case R.id.section_download:
                    // In this case the user must confirm downloading over the network first; any
                    // other case proceeds without asking.
                    if (NetworkHelper.getInstance(context).getStatus() == 0 && MyApplication.isOnlinePlay) {
                        DialogHelper.showAsk(context, R.string.label_online_download,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // NetWorkStatus returns false after showing its
                                            // settings dialog, and then nothing is queued.
                                            if (NetWorkStatus()) {
                                                // An unfinished record for this section means
                                                // resume: the task metadata is rebuilt from the
                                                // stored book and section records rather than from
                                                // this adapter's fields.
                                                DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                                                if (downloadInfo != null) {
                                                    downloadBook = downloadInfo.getDownloadBook();
                                                    downloadSection = downloadInfo.getDownloadSection();
                                                    // If either stored record is missing, the earlier
                                                    // DownloadBookTo value is passed on unchanged.
                                                    if (downloadBook != null && downloadSection != null) {
                                                        downloadBookTo = new DownloadBookTo();
                                                        downloadBookTo.setSectionId(downloadSection.getSectionId());
                                                        downloadBookTo.setBookCover(downloadBook.getBookCover());
                                                        downloadBookTo.setBookTitle(downloadBook.getBookTitle());
                                                        downloadBookTo.setSectionTitle(downloadSection.getSectionTitle());
                                                        downloadBookTo.setBookId(downloadBook.getBookId());
                                                        downloadBookTo.setTotalfilesize(downloadBook.getTotalfilesize());
                                                        downloadBookTo.setCountofsections(downloadBook.getCountofsections());
                                                        downloadBookTo.setNumber(downloadSection.getNumber());
                                                        downloadBookTo.setFileName(downloadInfo.getFileName());
                                                        downloadBookTo.setIsfree(downloadSection.isfree());
                                                    }
                                                    // ERROR restarts the task. Any other state re-adds
                                                    // it with the listener that is already attached.
                                                    if (downloadInfo.getState() == DownloadManager.ERROR) {
                                                        downloadManager.restartBookTask(downloadInfo.getUrl(), downloadBookTo);
                                                    } else {
                                                        downloadManager.addDownloadBookTask(downloadInfo.getUrl(), downloadInfo.getListener(), downloadBookTo);
                                                    }
                                                    section_progress.setVisibility(View.VISIBLE);
                                                    section_download.setVisibility(View.INVISIBLE);
                                                } else {
                                                    // No record yet: save the cover image, then fetch
                                                    // the URL asynchronously, with the success toast and
                                                    // the ring shown before the server answers.
                                                    HttpHelper.saveBookImage(bookCover, bookId);
                                                    downloadSection(section, Holder.this);
                                                    ToastUtil.ToastShow(context, "成功加入下载队列");
                                                    section_progress.setVisibility(View.VISIBLE);
                                                    section_download.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                    }
                                });
                    } else {
                        // Same resume-or-fetch logic as the confirmed branch, run directly with
                        // the Holder itself.
                        if (NetWorkStatus()) {
                            DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                            if (downloadInfo != null) {
                                downloadBook = downloadInfo.getDownloadBook();
                                downloadSection = downloadInfo.getDownloadSection();
                                if (downloadBook != null && downloadSection != null) {
                                    downloadBookTo = new DownloadBookTo();
                                    downloadBookTo.setSectionId(downloadSection.getSectionId());
                                    downloadBookTo.setBookCover(downloadBook.getBookCover());
                                    downloadBookTo.setBookTitle(downloadBook.getBookTitle());
                                    downloadBookTo.setSectionTitle(downloadSection.getSectionTitle());
                                    downloadBookTo.setBookId(downloadBook.getBookId());
                                    downloadBookTo.setTotalfilesize(downloadBook.getTotalfilesize());
                                    downloadBookTo.setCountofsections(downloadBook.getCountofsections());
                                    downloadBookTo.setNumber(downloadSection.getNumber());
                                    downloadBookTo.setFileName(downloadInfo.getFileName());
                                    downloadBookTo.setIsfree(downloadSection.isfree());
                                }
                                if (downloadInfo.getState() == DownloadManager.ERROR) {
                                    downloadManager.restartBookTask(downloadInfo.getUrl(), downloadBookTo);
                                } else {
                                    downloadManager.addDownloadBookTask(downloadInfo.getUrl(), downloadInfo.getListener(), downloadBookTo);
                                }
                                section_progress.setVisibility(View.VISIBLE);
                                section_download.setVisibility(View.INVISIBLE);
                            } else {
                                HttpHelper.saveBookImage(bookCover, bookId);
                                downloadSection(section, this);
                                ToastUtil.ToastShow(context, "成功加入下载队列");
                                section_progress.setVisibility(View.VISIBLE);
                                section_download.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
                case R.id.section_progress2:
                    // Tapping the ring pauses the unfinished task and brings back the download
                    // icon; without a record nothing changes.
                    DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                    if (downloadInfo != null) {
                        downloadManager.pauseBookTask(downloadInfo.getUrl());
                        section_progress.setVisibility(View.INVISIBLE);
                        section_download.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Asks the server for the section's download URL and then enqueues the download. A parse or
     * queue error puts the download icon back in place of the progress ring the click turned on.
     */
    private void downloadSection(final SectionEntity section, final Holder holder) {
        HttpHelper.getDownload3(section.getId(), new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    String encrypt_url = object.optString("url");
                    // The URL is passed on as received; downloadSection2 runs it through
                    // DESUtils.encrypt before queueing.
                    downloadSection2(section, encrypt_url, holder);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.section_progress.setVisibility(View.INVISIBLE);
                    holder.section_download.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    Toast.makeText(context, object.toString(), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a fresh DownloadBookTo from this adapter's book fields and the section, then queues
     * the task with a listener bound to the tapped row's Holder.
     */
    private void downloadSection2(SectionEntity section, String url, final Holder holder) {
        String userId = null;
        if (MyApplication.getAccount() != null) {
            userId = MyApplication.getAccount().username;
        }
        // Section id 42 passes "section42.mp3" through StringHelper.formatMD5, so the stored name
        // depends only on the section id.
        String fileName = StringHelper.formatMD5("section" + section.getId() + ".mp3");
        MyDownloadListener myDownloadListener = new MyDownloadListener(holder);
        downloadBookTo = new DownloadBookTo();
        downloadBookTo.setSectionId(section.getId());
        downloadBookTo.setBookCover(bookCover);
        downloadBookTo.setBookTitle(bookTitle);
        downloadBookTo.setSectionTitle(section.getTitle());
        downloadBookTo.setBookId(bookId);
        downloadBookTo.setTotalfilesize(bookTotalSize);
        // The section count stored with the book is the size of the list bound by setDatas.
        downloadBookTo.setCountofsections(sectionsBeans.size());
        downloadBookTo.setNumber(section.getNumber());
        downloadBookTo.setFileName(fileName);
        downloadBookTo.setIsfree(section.is_free());
        downloadManager.addDownloadBookTask(DESUtils.encrypt(url), myDownloadListener, downloadBookTo);
    }

    /**
     * Bound to one Holder when the task is queued, so updates go to the views of the row that was
     * tapped.
     */
    private class MyDownloadListener extends DownloadListener {
        Holder holder;

        public MyDownloadListener(Holder holder) {
            this.holder = holder;
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            Log.e("点击监听进度条", "。。。" + downloadInfo.getProgress());
            holder.section_download.setVisibility(View.GONE);
            holder.section_progress.setVisibility(View.VISIBLE);
            holder.section_progress.setMax(100);
            // Same percent scale as Holder.refresh but without Math.abs: 0.5 becomes 50.
            holder.section_progress.setProgress((int) (downloadInfo.getProgress() * 100));
            // Makes the list call getView again, and getView reads the download records for each
            // visible row.
            notifyDataSetChanged();
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            holder.section_progress.setVisibility(View.INVISIBLE);
            holder.section_download_finish.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            holder.section_progress.setVisibility(View.INVISIBLE);
            holder.section_download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets its Holder from the user tag set in getView and caches it in holder2 the first time any
     * callback runs.
     */
    private class MyDownloadListener2 extends DownloadListener {
        private Holder holder2;

        public MyDownloadListener2() {
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // holder2 is assigned here, and onFinish and onError fall back to the user tag.
            if (getUserTag() != null) {
                Holder downloadItem = (Holder) getUserTag();
                holder2 = downloadItem;
                // Reads progress from the DownloadInfo the Holder kept from getView, not from this
                // callback's argument.
                downloadItem.refresh();
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Log.e("downloadInfo", "" + downloadInfo.getTargetPath());
            // Files outside the audios folder are encrypted into it and the original removed
            if (downloadInfo.getTargetPath().indexOf("audios") == -1) {
                File file = new File(downloadInfo.getTargetPath());
                File targetFile = new File(FileHelper.getProjectPath("audios"), file.getName());
                boolean build = FileHelper.encryption(file, targetFile);
                // The unencrypted download is deleted only if the encryption succeeded.
                if (build && file != null && file.exists()) {
                    file.delete();
                }
                // The stored target path moves to the encrypted copy only on success. After a
                // failure the record still points at the kept original file.
                if (build) {
                    downloadInfo.setTargetPath(targetFile.getAbsolutePath());
                    // Saves the new path through the manager's DAO so later lookups by section
                    // find the encrypted file.
                    downloadManager.getmDownloadDao().update(downloadInfo);
                    Log.e("downloadInfo", "getFileName--" + downloadInfo.getFileName() + "getTargetPath--" + downloadInfo.getTargetPath() + "sectionid");
                }
            }
            if (holder2 == null) holder2 = (Holder) getUserTag();
            holder2.section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download_finish.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(DownloadInfo progress, String errormsg, Exception e) {
            if (holder2 == null) holder2 = (Holder) getUserTag();
            holder2.section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports whether an active network is available; when none is, it also offers a dialog that
     * opens the system settings.
     */
    private boolean NetWorkStatus() {
        boolean sign = false;
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager cwjManager = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        cwjManager.getActiveNetworkInfo();
        //获取网络连接管理的对象
        if (cwjManager.getActiveNetworkInfo() != null) {
            sign = cwjManager.getActiveNetworkInfo().isAvailable();
        }
        if (!sign) {
            AlertDialogUtil.showDialog2(context,
                    context
                            .getString(R.string.dialog_title_go_setting),
                    context.getString(R.string.dialog_no),
                    context.getString(R.string.dialog_net_alert),
                    context
                            .getString(R.string.dialog_msg_go_net_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // API levels above 10 open the general settings screen; level 10 and
                            // below open the wireless settings screen.
                            if (Build.VERSION.SDK_INT > 10) {
                                context.startActivity(new Intent(
                                        Settings.ACTION_SETTINGS));

                            } else {
                                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    }, null);
        }
        // False means the dialog was shown, and callers then stop without queueing.
        return sign;
    }
}
