package com.garveto.jinyong;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DeviceHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.Observable;

import cn.smssdk.SMSSDK;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Settings file shared with MainActivity (which keeps vipAlert there).
     */
    private static final String CONFIGURATION = "configuration.xml";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_ONLINE_PLAY = "isOnlinePlay";
    /**
     * The SMS SDK's app key and secret: placeholders, none is in the tree.
     */
    private static final String SMS_APP_KEY = "YOUR_SMS_APP_KEY";
    private static final String SMS_APP_SECRET = "YOUR_SMS_APP_SECRET";

    private static MyApplication self;
    private static String language = "zhs";
    /**
     * true: ask before playing or downloading over mobile data.
     */
    public static boolean isOnlinePlay = true;
    /**
     * Background handler: runs the HttpRequestBase in msg.obj for what 6 (levels), 8 (book
     * favourites) and 9 (event favourites), stores the answer (with the favourites' books and
     * events) and notifies observable.
     */
    public static Handler threadHandler;

    public NetworkHelper networkHelper;
    public final ChangeObservable observable = new ChangeObservable();

    /**
     * An Observable whose change can be announced from outside.
     */
    public static class ChangeObservable extends Observable {
        public void notifyChanged() {
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        // FileHelper takes its key from the device UUID when it loads, so this comes first.
        HttpHelper.setDeviceUUID(DeviceHelper.getDeviceUUID(this));
        DBHelper.create(this);
        OkHttpUtils.init(this);
        SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);
        networkHelper = NetworkHelper.getInstance(this);

        SharedPreferences sp = getSharedPreferences(CONFIGURATION, Context.MODE_PRIVATE);
        language = sp.getString(KEY_LANGUAGE, "zhs");
        isOnlinePlay = sp.getBoolean(KEY_ONLINE_PLAY, true);

        HandlerThread thread = new HandlerThread("threadHandler");
        thread.start();
        threadHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 6 && msg.what != 8 && msg.what != 9) {
                    return;
                }
                String result = execute((HttpRequestBase) msg.obj);
                if (result == null) {
                    return;
                }
                try {
                    JSONArray array = new JSONArray(result);
                    if (msg.what == 6) {
                        DBHelper.saveLevel(array);
                    } else if (msg.what == 8) {
                        DBHelper.saveBook(items(array, "book"));
                        DBHelper.saveBookFavorites(array);
                    } else {
                        DBHelper.saveEvent(items(array, "event"));
                        DBHelper.saveEventFavorites(array);
                    }
                    notifyChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        threadHandler.sendMessage(threadHandler.obtainMessage(6, HttpHelper.levels()));
    }

    /**
     * The objects under key in each entry: the favourites' books or events, which the Book and
     * Event tables that the favourite lists join must hold.
     */
    private static JSONArray items(JSONArray array, String key) {
        JSONArray items = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            items.put(array.optJSONObject(i).optJSONObject(key));
        }
        return items;
    }

    /**
     * Runs the request on the calling thread; the body of a successful answer (status 300 or
     * below, as HttpHelper counts it), else null.
     */
    private static String execute(HttpRequestBase request) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
            return response.getStatusLine().getStatusCode() > 300 ? null : body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Tells the observers (the screen in front) on the main thread that stored data changed.
     */
    private static void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                self.observable.notifyChanged();
            }
        });
    }

    /**
     * The stored account, null when logged out.
     */
    public static Account getAccount() {
        return DBHelper.getAccount();
    }

    public static String getToken() {
        Account account = getAccount();
        return account == null ? null : account.token;
    }

    /**
     * True when logged in; otherwise the activity's login banner (to LoginActivity) shows.
     */
    public static boolean checkLogin(Context context) {
        if (getToken() != null) {
            return true;
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoginAlertBlok();
        }
        return false;
    }

    /**
     * True when logged in; otherwise the activity's login dialog (to PhoneLoginActivity) shows.
     */
    public static boolean checkLogin2(Context context) {
        if (getToken() != null) {
            return true;
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoginAlert();
        }
        return false;
    }

    /**
     * Reloads the account from the server into DBHelper, then notifies observable.
     */
    public static void syncAccount() {
        final HttpRequestBase request = HttpHelper.sync();
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                String result = execute(request);
                if (result == null) {
                    return;
                }
                try {
                    DBHelper.updateAccount(new JSONObject(result));
                    notifyChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "zhs" (simplified) or "zht" (traditional).
     */
    public static String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        MyApplication.language = language;
        getSharedPreferences(CONFIGURATION, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language).commit();
    }

    public void setOnlinePlay(boolean onlinePlay) {
        isOnlinePlay = onlinePlay;
        getSharedPreferences(CONFIGURATION, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ONLINE_PLAY, onlinePlay).commit();
    }
}
