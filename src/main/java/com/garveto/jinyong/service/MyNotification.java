/*
 * Builds the ongoing playback notification from a custom layout holding a title, text, cover, and
 * previous, play/stop, next and close buttons. setNotificationAgent creates the RemoteViews once
 * per instance and refills it on each call, so setStateIMG can later swap the play/stop icon on
 * those same views. Each button sends a broadcast to NotifiButtonReceiver carrying its code, and
 * that receiver republishes the code as an event. Tapping the body of the notification opens
 * PlayerActivity4 for the current book.
 */
package com.garveto.jinyong.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.receiver.NotifiButtonReceiver;
import com.garveto.jinyong.utils.SystemNotification;

public class MyNotification {
    public final static String NOTIFI_BUTTON = "NOTIFI_BUTTON";
    /**
     * These button codes also serve as the PendingIntent request codes in getActionIntent.
     */
    public final static int NOTIFI_BUTTON_PRE = 1;
    public final static int NOTIFI_BUTTON_STOP = 2;
    public final static int NOTIFI_BUTTON_NEXT = 3;
    public final static int NOTIFI_BUTTON_DEL = 4;
    private RemoteViews mRemoteViews;


    public NotificationCompat.Builder setNotificationAgent(Context context, String title, String text, Bitmap cover) {
        // 利用NotificationCompat.Builder设置通知
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setPriority(0);
        mBuilder.setShowWhen(false);
        mBuilder.setOngoing(true);

        // 布局
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notifi_play_bar);
        }
        mRemoteViews.setTextViewText(R.id.tv_notifi_play_title, title);
        mRemoteViews.setTextViewText(R.id.tv_notifi_play_content, text);
        mRemoteViews.setImageViewBitmap(R.id.iv_notifi_play_cover, cover);


        // Text and icon colours are picked to contrast with the system notification background.
        boolean isdark = SystemNotification.isDarkNotificationTheme(context);
        Log.e("MyNotification", "isdark = " + isdark);
        mRemoteViews.setInt(R.id.tv_notifi_play_title, "setTextColor", isdark ? Color.WHITE : Color.BLACK);
        mRemoteViews.setInt(R.id.tv_notifi_play_content, "setTextColor", isdark ? Color.LTGRAY : Color.DKGRAY);

        mRemoteViews.setInt(R.id.iv_notifi_play_stop, "setColorFilter", isdark ? Color.LTGRAY : Color.DKGRAY);
        mRemoteViews.setInt(R.id.iv_notifi_play_pre, "setColorFilter", isdark ? Color.LTGRAY : Color.DKGRAY);
        mRemoteViews.setInt(R.id.iv_notifi_play_next, "setColorFilter", isdark ? Color.LTGRAY : Color.DKGRAY);


        // A tap opens the running player as the title bar's play button does.
        Intent it = new Intent(context, PlayerActivity4.class);
        it.putExtra("action", "second");
        it.putExtra("bookid", PlayerService.mBookId);
        // FLAG_UPDATE_CURRENT refreshes the bookid extra on the existing PendingIntent, since
        // request code 0 is reused on every call.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT));

        mRemoteViews.setOnClickPendingIntent(R.id.iv_notifi_play_pre, getActionIntent(context, NOTIFI_BUTTON_PRE));
        mRemoteViews.setOnClickPendingIntent(R.id.iv_notifi_play_stop, getActionIntent(context, NOTIFI_BUTTON_STOP));
        mRemoteViews.setOnClickPendingIntent(R.id.iv_notifi_play_next, getActionIntent(context, NOTIFI_BUTTON_NEXT));

        mRemoteViews.setOnClickPendingIntent(R.id.ll_notifi_play_del, getActionIntent(context, NOTIFI_BUTTON_DEL));


        mBuilder.setContent(mRemoteViews);
        // API 16 及以上设置展开视图
        if (Build.VERSION.SDK_INT >= 16) {
            mBuilder.setCustomBigContentView(mRemoteViews);
        }
        // Below API 11 the buttons are hidden, leaving only the text and cover.
        if (Build.VERSION.SDK_INT < 11) {
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_stop, View.GONE);
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_pre, View.GONE);
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_next, View.GONE);
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_del, View.GONE);
        }
        mBuilder.build().contentView = mRemoteViews;
        return mBuilder;
    }

    public void setStateIMG(boolean isPlaying) {
        Log.e("MyNotification", "isPlaying == "+ isPlaying);
        Log.e("MyNotification", "mRemoteViews == "+ mRemoteViews);
        if (mRemoteViews != null) {
            // Only the cached views change; the new icon shows once the notification is posted
            // again with these views.
            mRemoteViews.setImageViewResource(R.id.iv_notifi_play_stop, isPlaying ? R.drawable.f_icon03_stop : R.drawable.f_icon03_play);
        }
    }

    public static PendingIntent getActionIntent(Context context, int mediaKeyEvent) {
        Intent it = new Intent(context, NotifiButtonReceiver.class);
        it.setAction("JY_NOTIFI_BUTTON_CLICK");
        it.putExtra(NOTIFI_BUTTON, mediaKeyEvent);
        // Intents that differ only in extras count as equal, so a distinct request code keeps each
        // button's PendingIntent separate; with one shared code, every button would send the same
        // extra.
        return PendingIntent.getBroadcast(context, mediaKeyEvent, it, 0);
    }
}
