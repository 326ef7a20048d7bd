package com.draravio.ad.adsdk.asynctask;

/**
 * The work of a FileAsyncTask: ondoInBackground runs on a pool thread, onPostExecute gets its
 * result on the UI thread.
 */
public interface AsyncTaskCallBack {

    void onPostExecute(Object obj);

    Object ondoInBackground(Object... params);
}
