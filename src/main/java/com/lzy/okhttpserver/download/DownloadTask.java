package com.lzy.okhttpserver.download;

import android.os.SystemClock;

import com.garveto.jinyong.helper.FileHelper;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.upload.DESUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one task on a pool thread, resuming from the bytes already in targetPath (Range),
 * then encrypts the file into the app's audios folder, where the player reads it.
 * State changes of the running task go through the lock, so a pause or remove from the main
 * thread and the end of the download never overwrite each other.
 */
class DownloadTask implements Runnable {
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final long REFRESH_INTERVAL = 300;   //ms between progress callbacks

    private DownloadManager manager;
    private DownloadInfo info;
    private volatile boolean stopped;
    private boolean removed;
    private Call call;

    DownloadTask(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    /**
     * Pauses a waiting or running task; false when it has already ended.
     */
    synchronized boolean pause() {
        if (info.getState() != DownloadManager.WAITING && info.getState() != DownloadManager.DOWNLOADING) {
            return false;
        }
        info.setState(DownloadManager.PAUSE);
        cancel(false);
        return true;
    }

    /**
     * Stops the task for a restart or a remove; a removed task deletes its file when it exits.
     */
    synchronized void cancel(boolean remove) {
        stopped = true;
        removed = remove;
        if (call != null) {
            call.cancel();
        }
    }

    private synchronized boolean setState(int state) {
        if (stopped) {
            return false;
        }
        info.setState(state);
        info.setNetworkSpeed(0);
        return true;
    }

    @Override
    public void run() {
        if (!setState(DownloadManager.DOWNLOADING)) {
            return;
        }
        manager.save(info);
        manager.post(info, null, null);

        File file = new File(info.getTargetPath());
        long start = file.exists() ? file.length() : 0;
        Response response = null;
        RandomAccessFile out = null;
        try {
            Request.Builder builder = new Request.Builder().url(DESUtils.decrypt(info.getUrl()));
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            synchronized (this) {
                if (stopped) {
                    return;
                }
                call = manager.getClient().newCall(builder.build());
            }
            response = call.execute();
            //416: the whole file is already on disk
            if (!(response.code() == 416 && start > 0)) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                if (response.code() != 206) {
                    start = 0;
                }
                ResponseBody body = response.body();
                info.setTotalLength(body.contentLength() < 0 ? 0 : start + body.contentLength());
                file.getParentFile().mkdirs();
                out = new RandomAccessFile(file, "rw");
                out.setLength(start);
                out.seek(start);
                InputStream in = body.byteStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                long downloaded = start;
                long lastTime = SystemClock.elapsedRealtime();
                long lastLength = start;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    if (stopped) {
                        break;
                    }
                    downloaded += len;
                    info.setDownloadLength(downloaded);
                    if (info.getTotalLength() > 0) {
                        info.setProgress(downloaded * 1f / info.getTotalLength());
                    }
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastTime >= REFRESH_INTERVAL) {
                        info.setNetworkSpeed((downloaded - lastLength) * 1000 / (now - lastTime));
                        lastTime = now;
                        lastLength = downloaded;
                        manager.save(info);
                        manager.post(info, null, null);
                    }
                }
                out.close();
                out = null;
            }
            if (!stopped) {
                finish(file);
            }
        } catch (Exception e) {
            if (setState(DownloadManager.ERROR)) {
                manager.save(info);
                manager.post(info, e.getMessage(), e);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null) {
                response.close();
            }
            synchronized (this) {
                if (removed) {
                    file.delete();
                }
            }
        }
    }

    private void finish(File file) throws IOException {
        long length = file.length();
        File audioFile = new File(FileHelper.getProjectPath("audios"), file.getName());
        boolean encrypted = FileHelper.encryption(file, audioFile);
        synchronized (this) {
            if (stopped) {
                //paused meanwhile: the plain file stays, so a resume only re-encrypts it
                audioFile.delete();
                return;
            }
            if (!encrypted) {
                audioFile.delete();
                throw new IOException("encryption failed");
            }
            file.delete();
            info.setTargetPath(audioFile.getAbsolutePath());
            info.setTotalLength(length);
            info.setDownloadLength(length);
            info.setProgress(1);
            //the table first: whoever sees the task finished finds its file there
            manager.getmDownloadDao().updateFinished(info, audioFile.getAbsolutePath());
            setState(DownloadManager.FINISH);
        }
        manager.save(info);
        manager.post(info, null, null);
    }
}
