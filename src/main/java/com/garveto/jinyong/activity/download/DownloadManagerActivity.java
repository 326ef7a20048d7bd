/*
 * Lists the unfinished book downloads held by the shared DownloadManager and lets the user tap one
 * to resume, pause or restart it. The user can also remove a single task, pause or start all tasks
 * with cb1, or delete all with cb2. initialize filters allTask into unfinishedTask, which the
 * adapter, click handlers and download listeners all read and shrink. Each time a row is bound,
 * its task gets a fresh MyDownloadListener tagged with that row's ViewHolder, so progress redraws
 * the row and a finished download is moved into the audios directory and dropped from the list.
 * The all-tasks-end listener registered in initialize is removed in onDestroy, where the row
 * listeners are also detached.
 */
package com.garveto.jinyong.activity.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.download.dao.DownloadBook;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadSection;
import com.lzy.okhttpserver.download.entity.DownloadBookTo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.task.ExecutorWithListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener, ExecutorWithListener.OnAllTaskEndListener
{

    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    @ViewInject(R.id.ll)
    private LinearLayout ll;
    /**
     * Checked means no book task is downloading, and the label offers start-all; unchecked means
     * some task is downloading, and the label offers pause-all. onResume and onClick keep the
     * checked state and the label in step.
     */
    @ViewInject(R.id.cb1)
    private CheckBox cb1;

    /**
     * Every task the manager holds, of any type and state; it is read again in onAllTaskEnd.
     */
    private List<DownloadInfo> allTask;
    private DownloadManager downloadManager;
    /**
     * Unfinished "book" tasks in manager order; the adapter's rows map one-to-one to its indexes.
     */
    private List<DownloadInfo> unfinishedTask;
    private MyAdapter adapter;
    @Override
    public int getContentLayoutId()
    {
        return R.layout.activity_download_manager2;
    }

    @Override
    public void setTitleBar() {
        setTitleBarBackground(R.color.bar);
        setTitleText(getString(R.string.downloading), R.color.font_0).showBackButton(1);
    }

    /**
     * Reassigned on each qualifying loop iteration, so every task gets its own instance and the
     * field ends up holding only the last one built.
     */
    DownloadBookTo downloadBookTo;
    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        downloadManager = DownloadService.getDownloadManager(this);
        allTask = downloadManager.getAllTask();

        unfinishedTask = new ArrayList<>();


        // Only unfinished tasks of type "book" are kept. allTask itself stays unfiltered and is
        // what onAllTaskEnd checks.
        for (int i = 0; i < allTask.size(); i++) {
            DownloadInfo downloadInfo = allTask.get(i);

            //只保留未完成的书籍下载任务
            if (downloadInfo.getState()!=DownloadManager.FINISH&&
                    "book".equals(downloadInfo.getDownload_type())) {
                // Tasks missing either the book or the section record are still listed but get no
                // DownloadBookTo here. The resume and restart branches below still pass
                // getDownloadBookTo() to the manager.
                DownloadBook downloadBook = downloadInfo.getDownloadBook();
                DownloadSection downloadSection = downloadInfo.getDownloadSection();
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
                    downloadInfo.setDownloadBookTo(downloadBookTo);
                }
                unfinishedTask.add(downloadInfo);
            }

        }


        ListView listView = (ListView) findViewById(R.id.listView);

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        //item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the details screen, the list position indexes unfinishedTask directly,
                // with no offset.
                DownloadInfo downloadInfo = unfinishedTask.get(position);
                // NONE/PAUSE resume from the saved progress, DOWNLOADING pauses, and ERROR
                // restarts. WAITING and FINISH have no case, so tapping them does nothing.
                switch (downloadInfo.getState()) {
                    case DownloadManager.NONE:
                    case DownloadManager.PAUSE:
                        //当已经下载了一部分的时候，点击开始。会接着上次的下载进度继续下载
                        downloadManager.addDownloadBookTask(downloadInfo.getUrl(), downloadInfo.getListener(),downloadInfo.getDownloadBookTo());
                        // Only an exact count of 3 triggers this; other counts leave cb1 to the
                        // block below.
                        if(DownloadInfoHelper.getDownloadCounts(DownloadManagerActivity.this)==3){
                            cb1.setChecked(false);
                            cb1.setText(R.string.cb_all_pause);
                        }
                        break;
                    case DownloadManager.DOWNLOADING:
                        downloadManager.pauseBookTask(downloadInfo.getUrl());
                        break;
                    case DownloadManager.ERROR:
                        downloadManager.restartBookTask(downloadInfo.getUrl(), downloadInfo.getDownloadBookTo());
                        break;
                }

                // The list container is shown only while getUnfinishedBookCounts is above zero;
                // otherwise the empty view replaces it.
                if(DownloadInfoHelper.getUnfinishedBookCounts(DownloadManagerActivity.this)>0){
                    ll.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);

                    // Any task still downloading leaves cb1 unchecked (pause-all); none leaves it
                    // checked (start-all), e.g. after pausing the only active task.
                    if(DownloadInfoHelper.getDownloadCounts(DownloadManagerActivity.this)>0){
                        cb1.setChecked(false);
                    }else {
                        cb1.setChecked(true);
                    }
                }else {
                    ll.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }

                // The label always follows the checked state, including when the empty view was
                // shown and cb1 was left untouched.
                if(cb1.isChecked()){
                    //全部开始
                    cb1.setText(R.string.cb_all_start);
                }else {
                    cb1.setText(R.string.cb_all_pause);
                }

            }
        });

        //添加所有任务监听
        downloadManager.getThreadPool().getExecutor().addOnAllTaskEndListener(this);
    }

    /**
     * Scans allTask, not unfinishedTask, so any task of any type that is not FINISH leaves the UI
     * untouched. An empty allTask counts as all finished.
     */
    @Override
    public void onAllTaskEnd() {
        //当所有的任务执行完了之后回调，按状态判断一下，如果全部完成了，就更新界面
        boolean isFinish = true;
        for (DownloadInfo downloadInfo : allTask) {
            if (downloadInfo.getState() != DownloadManager.FINISH) {
                isFinish = false;
                break;
            }
        }
        if (isFinish) {
            // These counts come from DownloadInfoHelper rather than allTask. If it still reports
            // unfinished books, cb1 switches to start-all; otherwise the empty view replaces the
            // list.
            if(DownloadInfoHelper.getUnfinishedBookCounts(this)>0){
                cb1.setChecked(true);
                //全部开始
                cb1.setText(R.string.cb_all_start);
            }else {
                rl_empty.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //当界面销毁的时候，移除所有任务监听
        downloadManager.getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
        // Each task object lives on in the manager after this screen closes. Its listener holds a
        // ViewHolder of this activity, so the listener is cleared here.
        for (DownloadInfo downloadInfo : unfinishedTask) {
            downloadInfo.setListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding every row runs getView again, which refreshes the state text and gives each
        // visible task a new listener tied to its current row.
        adapter.notifyDataSetChanged();

        // Applies the same visibility and checkbox rules as after a row tap in initialize.
        if(DownloadInfoHelper.getUnfinishedBookCounts(this)>0){
            ll.setVisibility(View.VISIBLE);
            rl_empty.setVisibility(View.GONE);

            if(DownloadInfoHelper.getDownloadCounts(this)>0){
                cb1.setChecked(false);
            }else {
                cb1.setChecked(true);
            }
        }else {
            ll.setVisibility(View.GONE);
            rl_empty.setVisibility(View.VISIBLE);
        }

        if(cb1.isChecked()){
            //全部开始
            cb1.setText(R.string.cb_all_start);
        }else {
            cb1.setText(R.string.cb_all_pause);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cb1:
                // The click has already toggled cb1, so checked now means the user asked to pause
                // everything: the label switches to start-all and all book tasks are paused.
                // Unchecked starts them all.
                if(cb1.isChecked()){
                    //全部开始
                    cb1.setText(R.string.cb_all_start);
                    downloadManager.pauseAllBookTask();
                }else {
                    //全部暂停
                    cb1.setText(R.string.cb_all_pause);
                    downloadManager.startAllBookTask();
                }
                break;
            case R.id.cb2:
                // Delete-all asks for confirmation only when getDownloadingCounts is above zero;
                // with none it just shows a toast.
                if(DownloadInfoHelper.getDownloadingCounts(this)<=0){
                    Toast.makeText(this,R.string.toast_no_download_task, Toast.LENGTH_SHORT).show();
                }else {
                    AlertDialogUtil.showDialog(this, getString(R.string.dialog_title), getString(R.string.dialog_confirm_delete_all), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the local list along with the manager's tasks keeps the
                            // adapter from showing rows whose tasks are gone.
                            downloadManager.removeAllBookTask();
                            unfinishedTask.clear();
                            Toast.makeText(DownloadManagerActivity.this, R.string.toast_delete_success, Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                    }, null);
                }
                break;

        }
    }

    /**
     * Reads unfinishedTask directly, so every change to that list must be followed by
     * notifyDataSetChanged, as each removal site here does.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty.
            return unfinishedTask == null ? 0 : unfinishedTask.size();
        }

        @Override
        public DownloadInfo getItem(int position) {
            return unfinishedTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a task is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadInfo downloadInfo = getItem(position);
            Log.e("downloadInfo",downloadInfo.getFileName()+"---"+downloadInfo.getUrl());
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder; refresh below rebinds it to this position's
            // task before anything else is drawn.
            if (convertView == null) {
                convertView = View.inflate(DownloadManagerActivity.this, R.layout.item_download_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.refresh(downloadInfo);
            DownloadBook downloadBook = downloadInfo.getDownloadBook();
            if (downloadBook != null) {

                ImageLoaderUtils.display(DownloadManagerActivity.this, holder.icon, downloadBook.getBookCover());
                holder.name.setText(downloadBook.getBookTitle());

            }
            DownloadSection downloadSection = downloadInfo.getDownloadSection();
            if (downloadSection != null) {
                // Section numbers are zero-padded to two digits, e.g. number 7 titled X gives 第07章
                // X.
                holder.zhangjie.setText(String.format("第%02d章  %s",downloadSection.getNumber(),downloadSection.getSectionTitle()));
            }

            // The holder itself handles the remove button and acts on whichever task it was last
            // bound to.
            holder.remove.setOnClickListener(holder);
            //每个任务绑定新的监听，并把当前ViewHolder传给监听用于刷新
            DownloadListener downloadListener=new MyDownloadListener();
            downloadListener.setUserTag(holder);
            downloadInfo.setListener(downloadListener);
            return convertView;
        }
    }

    /**
     * One instance per bound row; its user tag is the ViewHolder to redraw.
     */
    private class MyDownloadListener extends DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {

            // With no tag there is no row to redraw. The DownloadInfo argument is not used,
            // because refresh reads the holder's own task.
            if (getUserTag() != null) {
                ViewHolder holder = (ViewHolder) getUserTag();
                holder.refresh();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            //下载完成后加密存入audios目录，并删除原文件
            if(downloadInfo.getTargetPath().indexOf("audios")==-1){
                File file = new File(downloadInfo.getTargetPath());
                File audioFile=new File(FileHelper.getProjectPath("audios"),file.getName());
                boolean isCon=FileHelper.encryption(file,audioFile);
                // The downloaded file is deleted only when encryption succeeds. Only on success are
                // the new path stored, the DAO row updated and the task dropped from the list.
                if(isCon&&file!=null&&file.exists()){
                    file.delete();
                }
                // If encryption fails, the task keeps its old path and stays listed.
                if(isCon){
                    downloadInfo.setTargetPath(audioFile.getAbsolutePath());
                    // Persisting the new path lets later reads of this task find the encrypted
                    // copy instead of the deleted original.
                    downloadManager.getmDownloadDao().update(downloadInfo);
                    if(unfinishedTask!=null){
                        unfinishedTask.remove(downloadInfo);
                        adapter.notifyDataSetChanged();
                    }
                }
            }else if(unfinishedTask!=null){//引擎已加密存入audios目录
                unfinishedTask.remove(downloadInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder implements View.OnClickListener {
        /**
         * The task this row currently shows; it is set only by refresh(DownloadInfo) and read by
         * refresh() and onClick.
         */
        private DownloadInfo downloadInfo;
        private ImageView icon;
        private TextView name;
        private TextView zhangjie;
        private TextView downloadSize;
        private TextView tv_download_status;
        private TextView netSpeed;
        private ProgressBar pbProgress;
        private RelativeLayout rl_download_status_downloading;
        private LinearLayout ll_download_status;
        private TextView tv_status;
        private ImageView iv_warning;

        private Button remove;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.icon);
            name = (TextView) convertView.findViewById(R.id.name);
            zhangjie = (TextView) convertView.findViewById(R.id.zhangjie);
            downloadSize = (TextView) convertView.findViewById(R.id.downloadSize);
            tv_download_status=(TextView) convertView.findViewById(R.id.tv_download_status);
            netSpeed = (TextView) convertView.findViewById(R.id.netSpeed);
            pbProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);


            remove = (Button) convertView.findViewById(R.id.remove);

            rl_download_status_downloading=(RelativeLayout)convertView.findViewById(R.id.rl_download_status_downloading);
            ll_download_status = (LinearLayout) convertView.findViewById(R.id.ll_download_status);
            tv_status=(TextView)convertView.findViewById(R.id.tv_status);
            iv_warning=(ImageView)convertView.findViewById(R.id.iv_warning);
        }

        /**
         * Used on bind; listeners call the no-argument form, which redraws whatever task was last
         * stored here.
         */
        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        private void refresh() {
            // Byte counts become readable sizes joined by a slash, e.g. 524288 of 1048576 bytes
            // shows as the downloaded size over the total size.
            String downloadLength = Formatter.formatFileSize(DownloadManagerActivity.this, downloadInfo.getDownloadLength());
            String totalLength = Formatter.formatFileSize(DownloadManagerActivity.this, downloadInfo.getTotalLength());
            downloadSize.setText(downloadLength + "/" + totalLength);
            Log.e("----downloadLength-----",downloadLength+"");

            // NONE and WAITING both read as waiting; only DOWNLOADING switches to the progress
            // layout with live speed.
            if(downloadInfo.getState()==DownloadManager.NONE){
                ll_download_status.setVisibility(View.VISIBLE);
                rl_download_status_downloading.setVisibility(View.GONE);
                tv_status.setText(R.string.tv_download_waiting);
                iv_warning.setVisibility(View.GONE);
                netSpeed.setText(R.string.tv_stop);
            }else if(downloadInfo.getState()==DownloadManager.PAUSE){
                ll_download_status.setVisibility(View.VISIBLE);
                rl_download_status_downloading.setVisibility(View.GONE);
                tv_status.setText(R.string.tv_pause_click_download);
                iv_warning.setVisibility(View.GONE);
                netSpeed.setText(R.string.tv_pauseing);
            }else if(downloadInfo.getState()==DownloadManager.ERROR){
                ll_download_status.setVisibility(View.VISIBLE);
                tv_status.setText(R.string.tv_download_failed);
                iv_warning.setVisibility(View.VISIBLE);
                netSpeed.setText(R.string.tv_download_error);
                rl_download_status_downloading.setVisibility(View.GONE);
            }else if(downloadInfo.getState()==DownloadManager.WAITING){
                rl_download_status_downloading.setVisibility(View.GONE);
                ll_download_status.setVisibility(View.VISIBLE);
                tv_status.setText(R.string.tv_download_waiting);
                iv_warning.setVisibility(View.GONE);
                netSpeed.setText(R.string.tv_download_waiting);
            }else if(downloadInfo.getState()==DownloadManager.FINISH){
                rl_download_status_downloading.setVisibility(View.GONE);
                ll_download_status.setVisibility(View.VISIBLE);
                tv_status.setText(R.string.tv_download_finish);
                iv_warning.setVisibility(View.GONE);
                netSpeed.setText(R.string.tv_download_finish);
            }else if(downloadInfo.getState()==DownloadManager.DOWNLOADING){
                rl_download_status_downloading.setVisibility(View.VISIBLE);
                ll_download_status.setVisibility(View.GONE);
                String speed = Formatter.formatFileSize(DownloadManagerActivity.this, downloadInfo.getNetworkSpeed());
                netSpeed.setText(speed+"/s");
            }
            // Set on every refresh, whatever the state.
            tv_download_status.setText(R.string.tv_downloading);
            // Lengths are narrowed to int, so the bar tracks progress only while both values fit
            // in int range; e.g. 524288 of 1048576 fills half the bar.
            pbProgress.setMax((int) downloadInfo.getTotalLength());
            pbProgress.setProgress((int) downloadInfo.getDownloadLength());
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Removes the bound task from the manager and from the local list, then rebinds the
            // rows that remain.
            if (id == remove.getId()) {
                downloadManager.removeBookTask(downloadInfo.getUrl());
                unfinishedTask.remove(downloadInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
