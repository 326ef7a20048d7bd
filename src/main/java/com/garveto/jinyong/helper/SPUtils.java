/*
 * Wraps one private SharedPreferences file, named by BOOKDETAIL, behind a single shared instance.
 * getInstance opens the file on its first call and later calls reuse it, so it must run before any
 * other method or mSp stays null. Writes go through save, remove and update, each committing
 * synchronously, and reads go through getValues or the typed getters.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SPUtils spUtils=new SPUtils();
    private static SharedPreferences mSp;
    public static final String PLAY_POSITION = "FLOAT_PLAY_POSITION";
    public static final String PLAY_DETIAL = "FLOAT_PLAY_DETIAL";
    public static final String PLAY_DURATION = "FLOAT_PLAY_DURATION";
    public static final String PLAY_OFFSET = "FLOAT_PLAY_offset";
    public static final String IS_PLAY = "FLOAT_IS_PLAY";
    public static final String DANMU_SHOW = "DANMU_SHOW";
    public static final String BOOKDETAIL = "bookDetail";
    public static final String ISPHONE = "ISPHONE";


    public static SPUtils getInstance(Context mContext) {
        // Only the first caller's context opens the file; contexts passed later are ignored.
        if (mSp==null) {
            mSp = mContext.getSharedPreferences(BOOKDETAIL, Context.MODE_PRIVATE);
        }
        return spUtils;
    }

    /**
     * 保存键值对
     *
     * @param key
     * @param values
     */
    public void save(String key, Object values) {
        // Only String, Boolean and Integer are stored; any other type, such as a Long or Float,
        // falls through and nothing is written.
        if (values instanceof String) {
            mSp.edit().putString(key, (String) values).commit();
        } else if (values instanceof Boolean) {
            mSp.edit().putBoolean(key, (Boolean) values).commit();
        } else if (values instanceof Integer) {
            mSp.edit().putInt(key, (Integer) values).commit();
        }

    }

    /**
     * 获取键值对
     *
     * @param key
     * @param defValues
     * @param <T>
     * @return T defValues
     */
    public <T> T getValues(String key, T defValues) {
        T t = null;
        // A null default is read as a String, so a missing key gives null; a default of any other
        // type, such as a Long, matches no branch and returns null.
        if (defValues instanceof String || defValues == null) {
            t = (T) mSp.getString(key, (String) defValues);
        } else if (defValues instanceof Boolean) {
            t = (T) (Boolean) mSp.getBoolean(key, (Boolean) defValues);
        } else if (defValues instanceof Integer) {
            t = (T) (Integer) mSp.getInt(key, (Integer) defValues);
        }
        return t;
    }

    public String getString(String key, String defValues) {
        return mSp.getString(key, defValues);
    }

    public int getInt(String key, int defValues) {
        return mSp.getInt(key, defValues);
    }

    public boolean getBoolean(String key, boolean defValues) {
        return mSp.getBoolean(key, defValues);
    }

    public void remove(String key) {
        mSp.edit().remove(key).commit();
    }

    /**
     * 更新值
     *
     * @param key
     * @param values
     */
    public void update(String key, Object values) {
        // Removing first costs a second commit, and if values is not a supported type the key ends
        // up deleted with nothing saved in its place.
        remove(key);
        save(key, values);
    }
}
