/*
 * Shows a centred toast saying a favourite was added or removed. getToast builds one Toast around
 * a styled TextView on first use, with the application context. Later calls only swap the text, so
 * every show reuses that one Toast.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.garveto.jinyong.R;

public class FavoriteToast {
    /**
     * Shared by all calls: built once with the application context, after which only its text
     * changes.
     */
    private static Toast toast = null;
    private static Toast getToast(Context context, Boolean isFavorite) {
        if(toast == null) {
            Context appContext = context.getApplicationContext();
            toast = new Toast(appContext);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView textView = new TextView(appContext);
            // Vertical padding is half the horizontal: a 20px dimension gives 20 left and right,
            // 10 top and bottom.
            int padding = (int) context.getResources().getDimension(R.dimen.favorite_toast_padding);
            textView.setBackgroundResource(R.drawable.favorite_background);
            textView.setPadding(padding, padding/2, padding, padding/2);
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(context.getResources().getDimension(R.dimen.features_pager_padding),1.2f);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(32f);
            toast.setView(textView);
        }
        // isFavorite is unboxed here, so passing null throws a NullPointerException.
        String msg = context.getString(isFavorite ? R.string.toast_favorite_choose : R.string.toast_favorite_cancel);
        ((TextView)toast.getView()).setText(msg);
        return toast;
    }

    public static void show(Context context, Boolean isFavorite) {
        FavoriteToast.getToast(context, isFavorite).show();
    }


}
