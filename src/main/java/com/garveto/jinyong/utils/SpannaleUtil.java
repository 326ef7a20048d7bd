/*
 * Builds styled text by applying a size span and a colour span to one range.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpannaleUtil {

    /**
     * text with characters start..end (end excluded) drawn at size dp in color.
     */
    public static SpannableString setTextSize(Context context, String text, int start, int end, int size, int color) {
        SpannableString spannableString = new SpannableString(text);
        // The true flag makes size a dp value; EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // end out of the span. Example: "12 min" with 0, 2 and 18 styles "12" at 18 dp. start and
        // end must lie inside text or setSpan throws.
        spannableString.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
