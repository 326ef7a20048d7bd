/*
 * Shows or hides a comment input area together with the soft keyboard. Showing makes the field
 * visible and focused, then asks the input method service to open the keyboard for it. Hiding
 * removes the area, clears the text and closes the keyboard for that window.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommentSoftUtils {
    public static void showCommentView(Context context,ViewGroup viewgroup,EditText comment_ed) {
        viewgroup.setVisibility(View.VISIBLE);
        // The field must be focusable and hold focus before showSoftInput is called, because the
        // keyboard attaches to the focused view.
        comment_ed.setFocusable(true);
        comment_ed.setFocusableInTouchMode(true);
        comment_ed.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only shows the keyboard, so it stays up if it is already visible.
        imm.showSoftInput(comment_ed, 0);
    }
    public static void hideCommentView( Context context,ViewGroup commentView,EditText comment_ed) {
        commentView.setVisibility(View.GONE);
        // comment_ed may be null, in which case only the container and the keyboard are hidden.
        if(comment_ed!=null) {
            comment_ed.setText("");
        }
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the same window can supply the token, so the container's token is used.
        imm.hideSoftInputFromWindow(commentView.getWindowToken(),0);
    }
}
