/*
 * Custom dialog built through a Builder: the setters store the title, the message and each
 * button's text and listener, and create() inflates view_alert, fills it, wires both buttons and
 * sets it as the dialog's content. create() does not show the dialog; the caller calls show().
 * Each setter returns the builder for chaining, and the last call for a given button wins.
 */
package com.garveto.jinyong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garveto.jinyong.R;

/**
 * The app's dialog: a title, a message and up to two buttons. A button runs its listener (if
 * any) and then closes the dialog; a button given no text is not shown.
 */
public class AlertView extends Dialog {

    public AlertView(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string resource at once with the builder's context, then stores it like the
         * String overload.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Removes the window's title bar so only the inflated layout shows; requestWindowFeature
         * has to come before setContentView, as it does here.
         */
        public AlertView create() {
            AlertView dialog = new AlertView(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(context, R.layout.view_alert, null);
            ((TextView) view.findViewById(R.id.alert_title)).setText(title);
            ((TextView) view.findViewById(R.id.alert_message)).setText(message);
            bindButton(dialog, (Button) view.findViewById(R.id.alert_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) view.findViewById(R.id.alert_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Only a null text hides the button; an empty string still shows an empty button. which is
         * the DialogInterface constant handed back to the listener, so one listener can serve both
         * buttons.
         */
        private void bindButton(final AlertView dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener still lets the button close the dialog. The listener runs
                    // before dismiss, while the dialog is still showing.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
