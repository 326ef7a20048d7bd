/*
 * Runs a callback's background work on AsyncTask's pool and passes the result back to the same
 * callback on the UI thread.
 */
package com.draravio.ad.adsdk.asynctask;

import android.os.AsyncTask;

/**
 * AsyncTask that hands both of its steps to an AsyncTaskCallBack.
 */
public class FileAsyncTask extends AsyncTask<String, Void, Object> {

    private AsyncTaskCallBack callBack;

    public FileAsyncTask(AsyncTaskCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Object doInBackground(String... params) {
        // The cast hands the strings over as the varargs array itself, not as one element.
        return callBack.ondoInBackground((Object[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        callBack.onPostExecute(result);
    }
}
