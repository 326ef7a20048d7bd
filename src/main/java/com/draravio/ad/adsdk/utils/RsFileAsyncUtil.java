/*
 * Runs a subclass's onsBackGround work on the AsyncTask thread pool and passes its result, cast to
 * T, to onsPostExecute, which does nothing unless overridden.
 */
package com.draravio.ad.adsdk.utils;

import android.os.AsyncTask;

import com.draravio.ad.adsdk.asynctask.AsyncTaskCallBack;
import com.draravio.ad.adsdk.asynctask.FileAsyncTask;

public abstract class RsFileAsyncUtil<T>{

    private FileAsyncTask fileAsyncTask;

    public void executeFile(){
        fileAsyncTask = new FileAsyncTask(new AsyncTaskCallBack() {
            @Override
            public void onPostExecute(Object obj) {
                onsPostExecute((T)obj);
            }

            @Override
            public T ondoInBackground(Object... params) {
                return onsBackGround();
            }
        });
        // onsBackGround takes no parameters, so the string passed here never reaches it; each call
        // starts a separate task.
        fileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    public void onsPostExecute(T obj){

    }
    public abstract T onsBackGround();
}
