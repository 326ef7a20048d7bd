/*
 * The constructor stores a title, a text and a Bitmap, and the getters return those same
 * references; there is no setter, though the fields are package-private.
 */
package com.garveto.jinyong.eventBusEvent;

import android.graphics.Bitmap;

/**
 * Carries the notification's title, text and cover to PlayerService.
 */
public class BitmapEvent {

    String title;
    String text;
    Bitmap bitmap;

    public BitmapEvent(String title, String text, Bitmap bitmap) {
        this.title = title;
        this.text = text;
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
