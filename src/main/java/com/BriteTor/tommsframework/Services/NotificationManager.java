/*
 * Builds the notifications used during a meeting, all on one low-importance channel. createChannel
 * registers that channel, which must exist before notifications on CHANNEL_ID can be shown. The
 * two show methods only build a Notification and return it for the caller to post. Each sets a
 * different title, uses the session name from Main as its text, and opens MeetingActivity when
 * tapped. cancelNotification removes whatever was posted under NOTIFICATION_KEY.
 */
package com.BriteTor.tommsframework.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MeetingActivity;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.SessionStringType;

public class NotificationManager {

    public static final String CHANNEL_ID = "tomms_channel_id";

    /**
     * NotificationService posts under this id through startForeground, and cancelNotification
     * cancels by the same id, so the two stay in step only while they share this value.
     */
    public static int NOTIFICATION_KEY = 124;

    public static void createChannel(Context context) {
        // With IMPORTANCE_LOW, notifications on this channel appear without sound; the channel's
        // user-visible name comes from the ids_app_0000 string resource.
        NotificationChannel mChannel = new NotificationChannel(
                CHANNEL_ID, context.getString(R.string.ids_app_0000), android.app.NotificationManager.IMPORTANCE_LOW); // 생성

        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mChannel.enableVibration(false);
        getManager(context).createNotificationChannel(mChannel); // 채널 생성
    }

    private static android.app.NotificationManager getManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * foreground 호출을 위한 notification 을 생성한다.
     * @param context
     * @return
     */
    public static Notification showOnGoingNotification(Context context) {

        // The title resource is looked up by the name "ids_app_0415" for the launcher's session
        // string type, so the title text can differ between session types; the returned id is
        // passed to getString below.
        int id = SessionStringType.getInstance().getResourceId("ids_app_0415", Main.getInstance().getLauncherParam().sessionStringType());

        Intent globalIntent = new Intent(context, MeetingActivity.class);
        // Tapping opens MeetingActivity. Request code 1 is shared with the disconnected
        // notification's PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, globalIntent, PendingIntent.FLAG_MUTABLE);

        // setOngoing(true) stops the user from swiping the notification away.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.background_notification)
                .setContentTitle(context.getString(id))
                .setContentText(Main.getInstance().mSessionInfo.sessionName)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(true)
                .build();
    }

    /**
     * 세션 disconeneted 시 보여지는 notification 을 생성한다.
     * @param context
     * @param msg
     * @return
     */
    public static Notification showDisconnectedNotification(Context context, String msg) {

        Intent globalIntent = new Intent(context, MeetingActivity.class);
        // Same target activity and request code as the ongoing notification; only the flag and the
        // title, which is the caller's msg, differ.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, globalIntent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.background_notification)
                .setContentTitle(msg)
                .setContentText(Main.getInstance().mSessionInfo.sessionName)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(true)
                .build();
    }

    /**
     * notification 을 취소한다.
     * @param context
     */
    public static void cancelNotification(Context context) {
        // Cancels by id alone, with no tag, so it removes whichever of the two notifications was
        // last posted under NOTIFICATION_KEY.
        NotificationManager.getManager(context).cancel(NOTIFICATION_KEY);
    }
}
