/*
 * Wraps one xUtils file download and acts as its own request callback. Progress, failure and
 * cancel go straight to the listener set by setListeneer, but success is held back. onSuccess
 * stores the response and reports to the OverListener, and only a later onOver call, through
 * FileHelper.OverListener, hands the stored response to the listener. This lets a coordinator
 * decide when each finished download is announced.
 */
package com.garveto.jinyong.other;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garveto.jinyong.helper.FileHelper;

import java.io.File;

public class DownloadHandler extends RequestCallBack<File> implements FileHelper.OverListener{
    private HttpHandler<File> httpHandler;
    public ResponseInfo<File> responseInfo;
    public String url;
    public String target;
    private RequestCallBack<File> callBack;
    private OverListener overListener;
    public interface OverListener{
        void onOver(DownloadHandler handler);
    }

    public DownloadHandler( String url, String target) {
        this.url = url;
        this.target = target;
    }
    public void download(){
        HttpUtils httpUtils = new HttpUtils();
        httpHandler = httpUtils.download(
                url,
                target,
                true,
                true ,this);

    }
    public void cancel(){
        if(httpHandler!=null){
            httpHandler.cancel();
        }
        if(callBack!=null) callBack.onCancelled();
    }
    public void setListeneer(RequestCallBack<File> callBack){
        this.callBack = callBack;
    }
    public HttpHandler.State getState(){
        // Before download is called there is no handler, so the state reads as FAILURE.
        return httpHandler!=null?httpHandler.getState():HttpHandler.State.FAILURE;
    }
    @Override
    public synchronized void onSuccess(ResponseInfo<File> responseInfo) {
        System.out.println("DownloadHandler.onSuccess(responseInfo = [" + responseInfo.result + "])");
        this.responseInfo = responseInfo;
        // Without an OverListener the response stays stored and the listener's onSuccess fires
        // only if onOver is called.
        if(overListener!=null) overListener.onOver(this);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        System.out.println("DownloadHandler.onFailure(error = [" + error + "], msg = [" + msg + "])");
        if(callBack!=null) callBack.onFailure(error, msg);
    }
    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        if(callBack!=null) callBack.onLoading(total,  current,  isUploading);
    }

    @Override
    public void onCancelled() {
        if(callBack!=null) callBack.onCancelled();
    }

    public void setOverListener(OverListener overListener) {
        this.overListener = overListener;
    }

    @Override
    public void onOver() {
        if(callBack!=null){
            callBack.onSuccess(responseInfo);
            // Cleared only after delivery; if no listener is set, the response is kept for a later
            // onOver.
            responseInfo=null;
        }
    }
}
