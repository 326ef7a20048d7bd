/*
 * Loads every DownloadInfo row into an in-memory list once, then drives book downloads by URL.
 * Each public action finds the task's info in that list, changes its state, writes the row through
 * the DAO and notifies the listener through post. start builds a fresh DownloadTask and queues it
 * on the pool; stopTask cancels it and drops it from the queue. Pool threads report back through
 * the package-private save and post, so the list, the table and the listeners stay in step.
 */
package com.lzy.okhttpserver.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garveto.jinyong.helper.FileHelper;
import com.lzy.okhttpserver.download.dao.DownloadBook;
import com.lzy.okhttpserver.download.dao.DownloadBookDao;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadInfoDao;
import com.lzy.okhttpserver.download.dao.DownloadSection;
import com.lzy.okhttpserver.download.dao.DownloadSectionDao;
import com.lzy.okhttpserver.download.entity.DownloadBookTo;
import com.lzy.okhttpserver.listener.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Keeps every download task (kept in the DownloadInfo table) and runs them on the thread pool.
 * Its methods are called on the main thread; listeners are called there too.
 */
public class DownloadManager {
    /**
     * Values of DownloadInfo.state. start accepts only NONE, PAUSE or ERROR, so WAITING,
     * DOWNLOADING and FINISH tasks are never queued twice.
     */
    public static final int NONE = 0;           //无状态
    public static final int WAITING = 1;        //等待
    public static final int DOWNLOADING = 2;    //下载中
    public static final int PAUSE = 3;          //暂停
    public static final int FINISH = 4;         //完成
    public static final int ERROR = 5;          //错误

    private static DownloadManager mInstance;

    /**
     * Mirror of the DownloadInfo table. Adds and removes change it and the table together, and
     * every URL lookup scans it.
     */
    private List<DownloadInfo> mDownloadInfoList;
    /**
     * Latest task per URL. start replaces the entry and stopTask removes it; pausing leaves the
     * entry in place.
     */
    private Map<String, DownloadTask> mTasks = new HashMap<>();
    private DownloadInfoDao mDownloadDao;
    private DownloadBookDao mDownloadBookDao;
    private DownloadSectionDao mDownloadSectionDao;
    private DownloadThreadPool mThreadPool = new DownloadThreadPool();
    private OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks posted from pool threads run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so two first calls cannot build two managers. The application context is kept,
     * so the singleton holds no Activity.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private DownloadManager(Context context) {
        mDownloadDao = new DownloadInfoDao(context);
        mDownloadBookDao = new DownloadBookDao(context);
        mDownloadSectionDao = new DownloadSectionDao(context);
        // The DAO returns an empty list on a SQL error, so the manager then starts with no tasks.
        mDownloadInfoList = mDownloadDao.queryForAll();
        //tasks cut off by the last exit start again only when asked
        for (DownloadInfo info : mDownloadInfoList) {
            // NONE is one of the states start accepts. Speed is cleared because no thread is
            // running for the task.
            if (info.getState() == WAITING || info.getState() == DOWNLOADING) {
                info.setState(NONE);
                info.setNetworkSpeed(0);
                mDownloadDao.update(info);
            }
        }
    }

    /**
     * Returns the live list itself, so callers see later adds and removes.
     */
    public List<DownloadInfo> getAllTask() {
        return mDownloadInfoList;
    }

    public DownloadThreadPool getThreadPool() {
        return mThreadPool;
    }

    public DownloadInfoDao getmDownloadDao() {
        return mDownloadDao;
    }

    /**
     * One client is shared by every task.
     */
    OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Adds the task (with its book and section rows) if it is new, and starts it unless it is
     * waiting, running or finished.
     */
    public void addDownloadBookTask(String url, DownloadListener listener, DownloadBookTo downloadBookTo) {
        // An existing task is reused as it is; book, section and info rows are written only for a
        // URL not yet in the list.
        DownloadInfo info = getDownloadInfo(url);
        if (info == null) {
            DownloadBook book = new DownloadBook();
            book.setBookId(downloadBookTo.getBookId());
            book.setBookCover(downloadBookTo.getBookCover());
            book.setBookTitle(downloadBookTo.getBookTitle());
            book.setCountofsections(downloadBookTo.getCountofsections());
            book.setTotalfilesize(downloadBookTo.getTotalfilesize());
            mDownloadBookDao.create(book);

            DownloadSection section = new DownloadSection();
            section.setSectionId(downloadBookTo.getSectionId());
            section.setUrl(url);
            section.setSectionTitle(downloadBookTo.getSectionTitle());
            section.setNumber(downloadBookTo.getNumber());
            section.setIsfree(downloadBookTo.isfree());
            section.setDownloadBook(book);
            // A section row whose section id is already stored is updated instead of added again.
            if (mDownloadSectionDao.queryForSectionsBySectionId(section.getSectionId()) == null) {
                mDownloadSectionDao.create(section);
            } else {
                mDownloadSectionDao.update(section);
            }

            info = new DownloadInfo();
            info.setUrl(url);
            info.setDownload_type("book");
            info.setFileName(downloadBookTo.getFileName());
            info.setTargetFolder(FileHelper.getProjectPath("download").getAbsolutePath());
            // targetPath is targetFolder joined with fileName.
            info.setTargetPath(new File(info.getTargetFolder(), info.getFileName()).getAbsolutePath());
            info.setDownloadBook(book);
            info.setDownloadSection(section);
            info.setState(NONE);
            // ORMLite fills the generated id during create, before the info joins the list.
            mDownloadDao.create(info);
            mDownloadInfoList.add(info);
        }
        // A null listener keeps the listener the existing info already has.
        if (listener != null) {
            info.setListener(listener);
        }
        // start ignores WAITING, DOWNLOADING and FINISH tasks, so adding the same URL again
        // neither duplicates nor restarts it.
        start(info);
    }

    /**
     * Throws away what was downloaded and downloads the task again from the start.
     */
    public void restartBookTask(String url, DownloadBookTo downloadBookTo) {
        DownloadInfo info = getDownloadInfo(url);
        if (info == null) {
            addDownloadBookTask(url, null, downloadBookTo);
            return;
        }
        // Cancelled with remove=false, so the task thread leaves the file alone and the delete
        // below removes it instead.
        stopTask(url, false);
        new File(info.getTargetPath()).delete();
        // A finished task's targetPath points at its encrypted copy in the audios folder, which
        // the line above deletes. Rebuilding the path sends the new download back to the download
        // folder.
        info.setTargetPath(new File(info.getTargetFolder(), info.getFileName()).getAbsolutePath());
        info.setDownloadLength(0);
        info.setTotalLength(0);
        info.setProgress(0);
        // NONE lets start accept the task even when it had finished.
        info.setState(NONE);
        start(info);
    }

    /**
     * pause succeeds only for a waiting or running task. Removing it from the executor drops it if
     * it is still queued; a running task stops through its stopped flag.
     */
    public void pauseBookTask(String url) {
        DownloadTask task = mTasks.get(url);
        if (task != null && task.pause()) {
            mThreadPool.getExecutor().remove(task);
            DownloadInfo info = getDownloadInfo(url);
            info.setNetworkSpeed(0);
            save(info);
            // The state is now PAUSE, so the listener gets only onProgress.
            post(info, null, null);
        }
    }

    /**
     * Stops the task and deletes its file, its row and its section row (and the book row once the
     * book has no task left).
     */
    public void removeBookTask(String url) {
        DownloadInfo info = getDownloadInfo(url);
        if (info == null) {
            return;
        }
        // remove=true makes the task thread delete its file when it exits, which catches bytes
        // written after the delete below.
        stopTask(url, true);
        new File(info.getTargetPath()).delete();
        mDownloadInfoList.remove(info);
        mDownloadDao.delete(info);
        if (info.getDownloadSection() != null) {
            mDownloadSectionDao.delete(info.getDownloadSection().getSectionId());
        }
        DownloadBook book = info.getDownloadBook();
        if (book != null) {
            // info has already left the list, so it doesn't count itself. The book row stays while
            // any other task with the same book id remains.
            for (DownloadInfo other : mDownloadInfoList) {
                if (other.getDownloadBook() != null && other.getDownloadBook().getBookId() == book.getBookId()) {
                    return;
                }
            }
            mDownloadBookDao.delete(book.getBookId());
        }
    }

    public void pauseAllBookTask() {
        for (DownloadInfo info : getUnfinishedBookTasks()) {
            pauseBookTask(info.getUrl());
        }
    }

    /**
     * start skips tasks that are already waiting or running.
     */
    public void startAllBookTask() {
        for (DownloadInfo info : getUnfinishedBookTasks()) {
            start(info);
        }
    }

    /**
     * Removes the unfinished book tasks; finished downloads stay.
     */
    public void removeAllBookTask() {
        // Iterates over a copy, because removeBookTask removes entries from mDownloadInfoList.
        for (DownloadInfo info : getUnfinishedBookTasks()) {
            removeBookTask(info.getUrl());
        }
    }

    /**
     * Collects into a new list the "book" tasks whose state is not FINISH.
     */
    private List<DownloadInfo> getUnfinishedBookTasks() {
        List<DownloadInfo> infos = new ArrayList<>();
        for (DownloadInfo info : mDownloadInfoList) {
            if (info.getState() != FINISH && "book".equals(info.getDownload_type())) {
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * Returns the first info whose url equals the argument, or null. Every stored info needs a
     * non-null url.
     */
    private DownloadInfo getDownloadInfo(String url) {
        for (DownloadInfo info : mDownloadInfoList) {
            if (info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    /**
     * A cancelled task stays stopped, so each start builds a new one. The task is saved and posted
     * as WAITING before it is queued, so listeners see WAITING before the pool thread switches to
     * DOWNLOADING.
     */
    private void start(DownloadInfo info) {
        int state = info.getState();
        if (state == NONE || state == PAUSE || state == ERROR) {
            DownloadTask task = new DownloadTask(this, info);
            mTasks.put(info.getUrl(), task);
            info.setState(WAITING);
            info.setNetworkSpeed(0);
            save(info);
            post(info, null, null);
            mThreadPool.getExecutor().execute(task);
        }
    }

    /**
     * Taken out of the map first, so a later start does not find it. executor.remove only affects
     * a task that is still queued.
     */
    private void stopTask(String url, boolean remove) {
        DownloadTask task = mTasks.remove(url);
        if (task != null) {
            task.cancel(remove);
            mThreadPool.getExecutor().remove(task);
        }
    }

    /**
     * Writes the whole row. Pool threads call it as well.
     */
    void save(DownloadInfo info) {
        mDownloadDao.update(info);
    }

    /**
     * Tells the task's current listener on the main thread: onProgress always, then onFinish or
     * onError when the state at posting time says the task ended.
     */
    void post(final DownloadInfo info, final String errorMsg, final Exception e) {
        // The state is read now because the pool thread may change it before the runnable runs.
        // The listener is read only at run time, so one set in between still gets the callback.
        final int state = info.getState();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.getListener();
                if (listener == null) {
                    return;
                }
                listener.onProgress(info);
                if (state == FINISH) {
                    listener.onFinish(info);
                } else if (state == ERROR) {
                    listener.onError(info, errorMsg, e);
                }
            }
        });
    }
}
