/*
 * Foreground service that posts the meeting notification, or the disconnected one when started
 * with a "msg" extra. Below Android 13 it calls startForeground at once. From Android 13 it does
 * so only when notification permission is held, and picks foreground types from
 * PermissionManager's callback. started records whether one of those typed calls ran; onDestroy
 * and onTaskRemoved leave the foreground state and stop the service only when it is set.
 */
package com.BriteTor.tommsframework.Services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.BriteTor.tommsframework.PermissionManager;
import com.BriteTor.tommsframework.TLog;

public class NotificationService extends Service {
    private static final String TAG = "Ta.NotificationService";

    /**
     * Set only on the Android 13+ paths; the pre-13 startForeground calls leave it false.
     */
    private boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NotificationService onCreate()");

        // TIRAMISU is API 33. Below it, the two-argument startForeground is used with no service
        // type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this));
        } else {
            // Without notification permission on API 33+, startForeground is not called at all and
            // started stays false.
            if (PermissionManager.isNotificationGranted(this)) {
                // The callback receives the optional flag first and the required flag second.
                PermissionManager.isRequirePermissionGranted(this, (bOptionalGranted, bRequiredGranted) -> {
                    // The first two branches make the same call, so any grant of the required
                    // permission gives microphone plus media playback. Example: required=false,
                    // optional=true gives media playback only; both false skip startForeground.
                    if (bRequiredGranted && bOptionalGranted) {
                        startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                        started = true;
                    } else if (bRequiredGranted) {
                        startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                        started = true;
                    } else if (bOptionalGranted) {
                        startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                        started = true;
                    }
                });
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras decide which notification is shown; any msg string selects the disconnected
        // one.
        Bundle bundle = intent.getExtras();
        // The msg becomes the notification title and is posted under the same id, so it replaces
        // the ongoing notification.
        if (bundle != null && bundle.getString("msg") != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showDisconnectedNotification(this, bundle.getString("msg")));
            } else {
                if (PermissionManager.isNotificationGranted(this)) {
                    PermissionManager.isRequirePermissionGranted(this, (bOptionalGranted, bRequiredGranted) -> {
                        if (bRequiredGranted && bOptionalGranted) {
                            startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showDisconnectedNotification(this, bundle.getString("msg")), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            started = true;
                        } else if (bRequiredGranted) {
                            startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showDisconnectedNotification(this, bundle.getString("msg")), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            started = true;
                        } else if (bOptionalGranted) {
                            startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showDisconnectedNotification(this, bundle.getString("msg")), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            started = true;
                        }
                    });
                }
            }
        } else {
            // With no msg, this follows the same path as onCreate and shows the ongoing
            // notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this));
            } else {
                if (PermissionManager.isNotificationGranted(this)) {
                    PermissionManager.isRequirePermissionGranted(this, (bOptionalGranted, bRequiredGranted) -> {
                        if (bRequiredGranted && bOptionalGranted) {
                            startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            started = true;
                        } else if (bRequiredGranted) {
                            startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            started = true;
                        } else if (bOptionalGranted) {
                            startForeground(NotificationManager.NOTIFICATION_KEY, NotificationManager.showOnGoingNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            started = true;
                        }
                    });
                }
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TLog.d(TAG, " onDestroy()");
        // Guarded by started, so after a pre-13 start or a skipped start the foreground state is
        // not removed here.
        if(started) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        TLog.d(TAG, " onTaskRemoved()");
        // The same guarded teardown runs when the app's task is removed from recents.
        if(started) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients get no IBinder.
        return null;
    }


}
