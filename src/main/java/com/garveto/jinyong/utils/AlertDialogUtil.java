/*
 * Builds and shows AlertView dialogs in five fixed shapes. They differ in whether the title and
 * button labels come from the caller, from string resources, or from built-in Chinese text. Each
 * method creates and shows the dialog at once and returns nothing, so callers respond only through
 * the click listeners they pass in.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.garveto.jinyong.R;
import com.garveto.jinyong.view.AlertView;

public class AlertDialogUtil {
    /**
     * Takes the title and message from the caller and labels the buttons with the confirm and
     * cancel string resources.
     */
    public static void showDialog(Context context,String title, String message, DialogInterface.OnClickListener positiveClickListener,DialogInterface.OnClickListener negativeClickListener) {

        new AlertView.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, positiveClickListener)
                .setNegativeButton(R.string.cancel, negativeClickListener)
                .create()
                .show();
    }

    /**
     * Works like showDialog, except that the caller also names both buttons.
     */
    public static void showDialog2(Context context,String positiveName,String negativeName,String title, String message, DialogInterface.OnClickListener positiveClickListener,DialogInterface.OnClickListener negativeClickListener) {

        new AlertView.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveName, positiveClickListener)
                .setNegativeButton(negativeName, negativeClickListener)
                .create()
                .show();
    }

    /**
     * Builds a one-button dialog titled with the dialog_title resource. With no negative button,
     * the positive listener is the only click callback.
     */
    public static void showDialog3(Context context,String message, DialogInterface.OnClickListener positiveClickListener) {

        new AlertView.Builder(context)
                .setTitle(context.getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, positiveClickListener)
                .create()
                .show();
    } public static void showDialog4(Context context,String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {

        // Same as showDialog3, with a cancel button added that has its own listener.
        new AlertView.Builder(context)
                .setTitle(context.getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, positiveClickListener)
                .setNegativeButton(R.string.cancel,negativeClickListener)
                .create()
                .show();
    }

    /**
     * The caller gives the title and message, but the two button labels are fixed Chinese text for
     * settings and exit, not string resources, so they cannot be changed through resources.
     */
    public static void showDialog5(Context context,String title, String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {

        new AlertView.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("设置", positiveClickListener)
                .setNegativeButton("退出", negativeClickListener)
                .create()
                .show();
    }
}
