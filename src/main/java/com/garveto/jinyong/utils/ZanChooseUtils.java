/*
 * Both public methods set a left compound drawable through setIcon, differing only in the
 * drawable.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.garveto.jinyong.R;

/**
 * The like icon left of a comment's like count: orange when liked, grey when not.
 */
public class ZanChooseUtils {

    public static void hasZan(Context context, TextView view) {
        setIcon(context, view, R.drawable.ic_favor_ora);
    }

    public static void noZan(Context context, TextView view) {
        setIcon(context, view, R.drawable.ic_favor_gray);
    }

    private static void setIcon(Context context, TextView view, int icon) {
        Drawable drawable = context.getResources().getDrawable(icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size; with empty bounds nothing would show. The top, right and bottom drawables
        // are cleared.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }
}
