package com.draravio.ad.adsdk.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's look of the splash screen: the web page title bar colours and back icon (colour and
 * drawable resource ids), the bottom logo's background and image (a drawable id, else the Uri) and
 * the request code for startActivityForResult. 0 means not set.
 */
public class SplashLayoutParamsBean implements Parcelable {

    private int barColor;
    private int titleColor;
    private int backRes;
    private int bottomBackground;
    private int bottomImgRes;
    private int code;
    private Uri uri;

    protected SplashLayoutParamsBean(Parcel in) {
        barColor = in.readInt();
        titleColor = in.readInt();
        backRes = in.readInt();
        bottomBackground = in.readInt();
        bottomImgRes = in.readInt();
        code = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<SplashLayoutParamsBean> CREATOR = new Creator<SplashLayoutParamsBean>() {
        @Override
        public SplashLayoutParamsBean createFromParcel(Parcel in) {
            return new SplashLayoutParamsBean(in);
        }

        @Override
        public SplashLayoutParamsBean[] newArray(int size) {
            return new SplashLayoutParamsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(barColor);
        dest.writeInt(titleColor);
        dest.writeInt(backRes);
        dest.writeInt(bottomBackground);
        dest.writeInt(bottomImgRes);
        dest.writeInt(code);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBarColor() {
        return barColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getBackRes() {
        return backRes;
    }

    public int getBottomBackground() {
        return bottomBackground;
    }

    public int getBottomImgRes() {
        return bottomImgRes;
    }

    public int getCode() {
        return code;
    }

    public Uri getUri() {
        return uri;
    }
}
