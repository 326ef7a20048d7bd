package com.lzy.okhttpserver.listener;

import com.lzy.okhttpserver.download.dao.DownloadInfo;

/**
 * Called on the main thread. onProgress comes with every change of the task (state or progress);
 * onFinish or onError follow it when the task ends.
 */
public abstract class DownloadListener {
    private Object userTag;

    public abstract void onProgress(DownloadInfo downloadInfo);

    public abstract void onFinish(DownloadInfo downloadInfo);

    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
