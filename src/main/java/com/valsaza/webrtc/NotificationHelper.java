/*
 * Static helpers for the screen-sharing notification. The channel and every builder use
 * ScreenCaptureService.CHANNEL_ID, so notifications built with newBuilder post to the channel that
 * createChannel makes. The French strings are the name and description users see.
 */
package com.valsaza.webrtc;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channel and builders of the screen-sharing foreground service (Android 8+).
 */
@TargetApi(Build.VERSION_CODES.O)
public final class NotificationHelper {

    private NotificationHelper() {
        // utility
    }

    public static NotificationChannel createChannel() {
        // Low importance means the notification makes no sound.
        return new NotificationChannel(ScreenCaptureService.CHANNEL_ID, "Partage d'écran",
            NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(final NotificationChannel channel) {
        channel.setDescription("Affichée pendant le partage d'écran");
        // No launcher badge is shown while sharing runs.
        channel.setShowBadge(false);
    }

    public static Notification.Builder newBuilder(final Context context) {
        return new Notification.Builder(context, ScreenCaptureService.CHANNEL_ID);
    }
}
