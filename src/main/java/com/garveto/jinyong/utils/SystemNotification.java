package com.garveto.jinyong.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class SystemNotification {

    /**
     * The system draws notification titles light on a dark background: a light title colour means
     * a dark notification theme.
     */
    public static boolean isDarkNotificationTheme(Context context) {
        TextView title = new TextView(context);
        title.setTextAppearance(context, android.R.style.TextAppearance_StatusBar_EventContent_Title);
        int color = title.getCurrentTextColor();
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 127.5;
    }
}
