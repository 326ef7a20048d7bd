/*
 * Lists a book's sections and lets each row start, resume or pause the download of that section's
 * audio. getView inflates a new row and Holder for every position. It shows the price for a
 * section that is neither free nor purchased; otherwise it shows a download, progress or finished
 * icon according to DownloadInfoHelper. Holder.onClick either requeues an unfinished task through
 * DownloadManager, or fetches a URL through HttpHelper.getDownload3 and queues a new task
 * described by a DownloadBookTo built from the adapter's book fields. The two DownloadListener
 * subclasses switch the row's icons as a task progresses, finishes or fails, and
 * MyDownloadListener2 also encrypts a finished file into the "audios" directory.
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

public class SectionAdapter4 extends BaseAdapter {
    /**
     * Both fields are static, so all instances share the values from the last constructor or
     * setDatas call; getView compares mSectionPosition with each row position to place the play
     * icon.
     */
    public static int bookId;
    public static int mSectionPosition;
    private Context context;
    private List<SectionEntity> sectionsBeans;
    private MyApplication application;
    private Map<Integer,View> views;
    private String bookCover;
    private String bookTitle;
    private int bookTotalSize;
    private DownloadManager downloadManager;
    private DownloadBookDao downloadBookDao;
    private DownloadSectionDao downloadSectionDao;
    /**
     * Scratch state rebuilt on each download request: downloadBook and downloadSection are read
     * from an existing task and copied into downloadBookTo, which keeps its last value between
     * calls.
     */
    DownloadBookTo downloadBookTo;
    DownloadBook downloadBook;
    DownloadSection downloadSection;
    /**
     * Leaves every field null; getCount then reports 0 rows until setDatas supplies the data and
     * the download manager.
     */
    public SectionAdapter4() {}
    /**
     * Rebinds the adapter to another book or list and redraws through notifyDataSetChanged;
     * position becomes the static mSectionPosition.
     */
    public void setDatas(Context context, List<SectionEntity> sections, int bookId,int position,String bookCover,String bookTitle,int bookTotalSize,MyApplication application){
        this.context = context;
        Log.e("setDatas","setDatas");
        this.sectionsBeans = sections;
        this.application =application;
        views =new HashMap<Integer,View>();
        this.bookId =bookId;
        this.bookCover=bookCover;
        this.bookTitle=bookTitle;
        this.bookTotalSize=bookTotalSize;
        this.mSectionPosition=position;
        downloadManager = DownloadService.getDownloadManager(context);
        notifyDataSetChanged();
    }
    /**
     * Stores the book fields that downloadSection2 copies into each new download task, and gets
     * the shared download manager from DownloadService.
     */
    public SectionAdapter4(Context context, List<SectionEntity> sections, int bookId,int position,String bookCover,String bookTitle,int bookTotalSize,MyApplication application){
        this.context =context;
        this.sectionsBeans =sections;
        this.application =application;
        views =new HashMap<Integer,View>();
        this.bookId =bookId;
        this.bookCover=bookCover;
        this.bookTitle=bookTitle;
        this.bookTotalSize=bookTotalSize;
        this.mSectionPosition=position;
        downloadManager = DownloadService.getDownloadManager(context);
        downloadBookDao=new DownloadBookDao(context);
        downloadSectionDao =new DownloadSectionDao(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception.
        return sectionsBeans != null ? sectionsBeans.size(): 0;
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
        // convertView is never reused, so each call builds a new row with its own Holder bound to
        // this position.
        View view = LayoutInflater.from(context).inflate(R.layout.view_section2, parent, false);
        final Holder holder = new Holder(view,position);
        SectionEntity section = sectionsBeans.get(position);
        // The number is the zero-based position padded to two digits: position 3 with title "X"
        // shows "第03章 X", and the first row shows 00.
        holder.section_title.setText(String.format("第%02d章 %s", position, section.getTitle().toString()));
        //序号/标题（price）
        if (!section.isIs_free()&&!section.isHas_purchased()) {
            holder.section_download.setVisibility(View.INVISIBLE);
            holder.section_price.setVisibility(View.VISIBLE);

            // FlavorUtil.isDM chooses between the price formatted through label_price and a fixed
            // "not purchased" label.
            if(!FlavorUtil.isDM()){
                holder.section_price.setText(String.format(context.getString(R.string.label_price),section.getPrice()));
            }else {
                holder.section_price.setText("未购买");
            }

        } else {  //如果能下载
            holder.section_download.setVisibility(View.VISIBLE);  //download菜单
            holder.section_download.setOnClickListener(holder);   //setClickLintener
            // The tags carry the SectionEntity so Holder.onClick can recover the section from
            // whichever view was tapped.
            holder.section_download.setTag(section);   //setTag
            holder.section_progress.setOnClickListener(holder);   //setClickLintener
            holder.section_progress.setTag(section);   //setTag
            holder.section_price.setVisibility(View.INVISIBLE);
            holder.section_price.setTag(section);   //setTag
            // The play icon is considered only when no book is playing (mBookId is -1) or the
            // playing book is this one; otherwise it keeps the layout's default visibility.
            if(PlayerService.mBookId == -1 || PlayerService.mBookId == bookId){
                if(mSectionPosition == position ) {
                    holder.section_play.setVisibility(View.VISIBLE);
                }else { holder.section_play.setVisibility(View.GONE);}
            }
            //下载专用进度
            if(!DownloadInfoHelper.getSectionIsDownloaded(context,section.getId())){    //没有下载完成
                if(DownloadInfoHelper.getSectionIsDownloading(context,section.getId())){    //正在下载
                    //获取进度显示控件
                    holder.section_progress.setVisibility(View.VISIBLE);
                    holder.section_download_finish.setVisibility(View.INVISIBLE);
                    holder.section_download.setVisibility(View.INVISIBLE);
                    //获取正在下载的任务信息
                    DownloadInfo downloadInfo =DownloadInfoHelper.getSectionUnFinshInfo(context,section.getId());
                    MyDownloadListener2 myDownloadListener2 =new MyDownloadListener2();

                    myDownloadListener2.setUserTag(holder);

                    holder.refresh(downloadInfo);
                    downloadInfo.setListener(myDownloadListener2);

                }
            }else{
                holder.section_download_finish.setVisibility(View.VISIBLE);
                holder.section_progress.setVisibility(View.INVISIBLE);
                holder.section_download.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
    //获取下载地址的链接
    private void downloadSection(final SectionEntity section, final  Holder holder) {
        // Asks the server for the download address of this section id; the row already shows the
        // progress ring, which the failure branches below switch back.
        HttpHelper.getDownload3(section.getId(), new HttpHelper.Callback() {   //章节的id号

            @Override
            public void onSuccess(int statusCode,String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    // Any parse or queue error puts the download icon back in place of the
                    // progress ring the click handler turned on.
                    String    url = json.optString("url"); //获得下载地址
                      downloadSection2(section, url,holder);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.section_progress.setVisibility(View.INVISIBLE);
                    holder.section_download.setVisibility(View.VISIBLE);
                    Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode,String content) {
                // A JSON error body is shown as its raw text in a toast; a body that is not JSON
                // is only printed, and the row's icons are left as they are.
                try {
                    JSONObject json = new JSONObject(content);
                    Toast.makeText(context,json.toString(),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
    //下载任务的添加
    private void downloadSection2(final SectionEntity section, String url, final Holder holder) {

        String userId = "";
        if (MyApplication.getAccount() != null) {
            userId = MyApplication.getAccount().username;
        }
        // The local file name comes from StringHelper.formatMD5 of a string built from the section
        // id.
        String name = StringHelper.formatMD5("section" + section.getId() + ".mp3");
        MyDownloadListener myDownloadListener =new MyDownloadListener(holder);
        Log.e("加密之后22222",DESUtils.encrypt(url));
        // The metadata travels with the queued task: book cover, title, id and total size come
        // from the adapter, the section count is the size of the current list, and the rest comes
        // from the section.
        downloadBookTo=new DownloadBookTo();
        downloadBookTo.setSectionId(section.getId());
        downloadBookTo.setBookCover(bookCover);
        downloadBookTo.setBookTitle(bookTitle);
        downloadBookTo.setSectionTitle(section.getTitle());
        downloadBookTo.setBookId(bookId);
        downloadBookTo.setTotalfilesize(bookTotalSize);
        downloadBookTo.setCountofsections(sectionsBeans.size());
        downloadBookTo.setNumber(section.getNumber());
        downloadBookTo.setFileName(name);
        downloadBookTo.setIsfree(section.is_free());
        // The URL is passed through DESUtils.encrypt before it is queued, and the new task reports
        // to a MyDownloadListener bound to this row's holder.
        downloadManager.addDownloadBookTask(DESUtils.encrypt(url),myDownloadListener,downloadBookTo);


    }
    //判断网络的类
    private boolean NetWorkStatus() {

        // Returns true only when there is an active network that reports itself available; on
        // false it also shows a dialog offering to open the system settings.
        boolean netSataus = false;

        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cwjManager.getActiveNetworkInfo();
        if (cwjManager.getActiveNetworkInfo() != null) {
            netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
        }
        if (netSataus == false) {
            AlertDialogUtil.showDialog2(context , context.getString(R.string.dialog_title_go_setting),
                    context.getString(R.string.dialog_no), context.getString(R.string.dialog_net_alert),
                    context.getString(R.string.dialog_msg_go_net_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // API levels above 10 open the general settings screen; older ones
                            // open the wireless settings screen.
                            if (Build.VERSION.SDK_INT > 10) {
                                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } else {
                                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }

                        }
                    }, null);
        }

        return netSataus;
    }
    //下载的点击事件
    public class Holder implements View.OnClickListener {
        TextView section_title;
        TextView section_price;
        ImageView section_download;
        ImageView section_play;
        RoundProgressBar section_progress;    //下载时显示的进度
        ImageView section_download_finish;
         int position;
        private DownloadInfo downloadInfo;
        public Holder(View convertView, int position){
            section_title = (TextView)convertView.findViewById(R.id.section_title);
            section_price = (TextView)convertView.findViewById(R.id.section_price);
            section_download = (ImageView) convertView.findViewById(R.id.section_download);
            section_play = (ImageView) convertView.findViewById(R.id.section_play);
            section_progress=(RoundProgressBar) convertView.findViewById(R.id.section_progress2);
            section_download_finish=(ImageView)convertView.findViewById(R.id.section_download_finish);
            this.position =position;
        }
        /**
         * Keeps the task so that the no-argument refresh, which MyDownloadListener2.onProgress
         * calls, can reread its progress.
         */
        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }
        private void refresh() {
            section_progress.setMax(100);
            // Progress is a fraction scaled to 0–100 and truncated by the cast: 0.375 draws 37 and
            // 0.999 draws 99; Math.abs turns a negative value positive.
            section_progress.setProgress((int) Math.abs(downloadInfo.getProgress() * 100));
        }
        @Override
        public void onClick(View v) {
            // The section comes from the tag that getView put on the download icon or the progress
            // ring.
            final SectionEntity section = (SectionEntity)v.getTag();
            switch (v.getId()){
                case R.id.section_download:
                    // When NetworkHelper reports status 0 and MyApplication.isOnlinePlay is set,
                    // the download waits for the user's confirmation; the break skips the direct
                    // path below.
                    if (NetworkHelper.getInstance(context).getStatus() == 0 && MyApplication.isOnlinePlay) {
                        DialogHelper.showAsk(context, R.string.label_online_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button continues, and the steps after it match
                                // the direct path below.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if(NetWorkStatus()) {
                                        // An unfinished task is requeued under its stored URL; its
                                        // stored book and section records are copied into
                                        // downloadBookTo so the task keeps its metadata, and if
                                        // either record is missing the previous downloadBookTo is
                                        // used.
                                        DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                                        if (downloadInfo != null) {//下载中的处理
                                            downloadBook =downloadInfo.getDownloadBook();
                                            downloadSection =downloadInfo.getDownloadSection();
                                           if(downloadBook !=null&downloadSection!=null) {
                                               downloadBookTo=new DownloadBookTo();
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

                                            // ERROR goes through restartBookTask; any other
                                            // state is re-added with the listener already on the
                                            // task.
                                            if (downloadInfo.getState() == DownloadManager.ERROR) {
                                                downloadManager.restartBookTask(downloadInfo.getUrl(),downloadBookTo);
                                            } else {
                                                downloadManager.addDownloadBookTask(downloadInfo.getUrl(), downloadInfo.getListener(),downloadBookTo);
                                            }
                                            section_progress.setVisibility(View.VISIBLE);
                                            section_download.setVisibility(View.INVISIBLE);
                                        } else {//没有下载中的处理
                                            // No unfinished task: the cover image is saved for the
                                            // book, the URL request starts, and the row switches
                                            // to the progress ring at once.
                                            HttpHelper.saveBookImage(bookCover,bookId);
                                            downloadSection( section,Holder.this);
                                            ToastUtil.ToastShow(context,"成功加入下载队列");
                                            section_progress.setVisibility(View.VISIBLE);
                                            section_download.setVisibility(View.INVISIBLE);

                                        }
                                    }
                                }
                            }
                        });
                        break;
                    }
                    // Same steps as the confirmed branch above, run without asking.
                    if(NetWorkStatus()) {
                        DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                        if (downloadInfo != null) {//下载中的处理
                            downloadBook =downloadInfo.getDownloadBook();
                            downloadSection =downloadInfo.getDownloadSection();
                            if(downloadBook !=null&downloadSection!=null) {
                                downloadBookTo=new DownloadBookTo();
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
                                downloadManager.restartBookTask(downloadInfo.getUrl(),downloadBookTo);
                            } else {
                                downloadManager.addDownloadBookTask(downloadInfo.getUrl(), downloadInfo.getListener(),downloadBookTo);
                            }
                            section_progress.setVisibility(View.VISIBLE);
                            section_download.setVisibility(View.INVISIBLE);
                        } else {//没有下载中的处理

                            HttpHelper.saveBookImage(bookCover,bookId);
                            downloadSection( section,Holder.this);
                            ToastUtil.ToastShow(context,"成功加入下载队列");
                            section_progress.setVisibility(View.VISIBLE);
                            section_download.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                // Tapping the progress ring pauses the section's unfinished task and shows the
                // download icon again; with no unfinished task nothing changes.
                case R.id.section_progress2:
                    DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                    if(downloadInfo!=null){
                        downloadManager.pauseBookTask(downloadInfo.getUrl());
                        section_progress.setVisibility(View.INVISIBLE);
                        section_download.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }
    //下载时候的监听
    private class MyDownloadListener extends DownloadListener {
        Holder holder;
        public MyDownloadListener(Holder holder) {
            this.holder = holder;
        }
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            Log.e("点击监听进度条","。。。"+downloadInfo.getProgress());
            holder.section_download.setVisibility(View.GONE);
            holder.section_progress.setVisibility(View.VISIBLE);
            holder.section_progress.setMax(100);
            // notifyDataSetChanged makes the list call getView again, which for a section still
            // downloading attaches a MyDownloadListener2 to the new row.
            holder.section_progress.setProgress((int) (downloadInfo.getProgress() * 100));
            notifyDataSetChanged();
            Log.e("正在监听","。。。通知更新");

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
    //下载场景的监听
    private class MyDownloadListener2 extends DownloadListener {
        /**
         * Cached row for this task; getView sets the user tag before the listener, so it is filled
         * in on the first progress callback.
         */
        private Holder holder2;
        /**
         * The row is learned in onProgress; onFinish and onError fall back to the user tag when
         * no progress callback has come first.
         */
        public MyDownloadListener2() {

        }
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // With no user tag, progress callbacks do nothing.
            if(getUserTag() != null)
            {
                Holder  holder = (Holder) getUserTag();
                this.holder2 =holder;
                holder.refresh();
            }
        }
        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Log.e("downloadInfo",""+ downloadInfo.getTargetPath());
            //加密本地文件，并将路径保存到数据库
            if ( downloadInfo.getTargetPath().indexOf("audios") == -1) {

                File sourceFile = new File(downloadInfo.getTargetPath());
                // The encrypted copy keeps the source file name inside the project's "audios"
                // directory.
                File targetFile = new File(FileHelper.getProjectPath("audios"), sourceFile.getName());
                Log.e("TAGadapter", "2222targetFile == " + targetFile);
                Log.e("TAGadapter", "2222sourceFile == " + sourceFile);

                boolean finish = FileHelper.encryption(sourceFile, targetFile);
                if (finish && sourceFile.exists()) {
                    // The source is deleted only when encryption succeeded. The stored path
                    // moves to the encrypted copy only on success.
                    sourceFile.delete();
                }
                if (finish) {
                    Log.e("targetFile", "" + targetFile.getAbsolutePath());
                    downloadInfo.setTargetPath(targetFile.getAbsolutePath());
                    // The new path is written back through the download DAO, so later lookups find
                    // the encrypted copy.
                    downloadManager.getmDownloadDao().update(downloadInfo);
                    Log.e("downloadInfo", "getFileName--" + downloadInfo.getFileName()+ "getTargetPath--" +downloadInfo.getTargetPath()+"sectionid");

                }
            }
            // When no progress callback came first, the row is taken from the user tag.
            if (holder2 == null) holder2 = (Holder) getUserTag();
            holder2.section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download_finish.setVisibility(View.VISIBLE);
        }
        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (holder2 == null) holder2 = (Holder) getUserTag();
           holder2. section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download.setVisibility(View.VISIBLE);
        }
    }

}
