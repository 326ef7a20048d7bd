/*
 * Thin wrappers that show question and prompt dialogs from either a resource id or a string. Both
 * ask forms and the resource-id prompt go through AlertDialogUtil. The string prompt instead
 * builds its own light-themed AlertDialog with a title and a single positive button.
 */
package com.garveto.jinyong.helper;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.garveto.jinyong.R;
import com.garveto.jinyong.utils.AlertDialogUtil;

public class DialogHelper {

    public static void showAsk(Context context, int messageId, DialogInterface.OnClickListener listener) {
        // Resolves the string resource, then delegates to the String overload.
        showAsk(context, context.getString(messageId), listener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showAsk(Context context, String message, DialogInterface.OnClickListener listener) {

        AlertDialogUtil.showDialog4(context, message, listener, null);
    }

    public static void showPrompt(Context context, int messageId, DialogInterface.OnClickListener listener) {

        // Does not delegate to the String overload below; it calls AlertDialogUtil.showDialog3
        // directly, so the two prompt forms take different paths.
        AlertDialogUtil.showDialog3(context, context.getString(messageId), listener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showPrompt(Context context, String message, DialogInterface.OnClickListener listener) {
        // TargetApi only silences lint about newer calls; it does not stop this code from running
        // on older versions. The single positive button sends its click to listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(R.string.dialog_title).setMessage(message).setPositiveButton(R.string.dialog_positive, listener).create().show();
    }
}
