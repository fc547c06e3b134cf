package com.valsaza.webrtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import compat.ProjectionHelper;

import java.util.concurrent.CountDownLatch;

/**
 * Foreground service nécessaire pour utiliser MediaProjection.
 * 1. démarre en foreground avec une notification
 * 2. notifie via [isForeground] / [foregroundLatch] que le
 * MediaProjection peut être acquis par le plugin
 */
public class ScreenCaptureService extends Service {

    public static final String CHANNEL_ID = "lenavire_screen_capture";

    public static final int NOTIF_ID = 9901;

    /**
     * Volatile so other threads see it set after startForeground and cleared in onDestroy.
     */
    public static volatile boolean isForeground = false;

    /**
     * Replaced on each destroy. A thread waiting on a replaced latch that was never counted down
     * is not released by the next start.
     */
    public static CountDownLatch foregroundLatch = new CountDownLatch(1);

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenCaptureService.isForeground = false;
        // Préparation du latch suivant pour que d'éventuelles re-initialisations
        // passent bien par la barrière tant que le service n'est pas re-démarré.
        ScreenCaptureService.foregroundLatch = new CountDownLatch(1);
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        // Crée le canal si besoin (Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel ch = NotificationHelper.createChannel();
            NotificationHelper.configureChannel(ch);

            final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(ch);
            }
        }
        final Notification notif;
        final Notification.Builder nb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? NotificationHelper.newBuilder(this)
            : new Notification.Builder(this);

        notif = nb
            .setContentTitle("Partage d'écran")
            .setContentText("En attente de l'autorisation…")
            .setSmallIcon(android.R.drawable.ic_menu_share)
            .build();

        // startForeground : sur Android 10+, démarrage via le helper de projection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ProjectionHelper.startForegroundForProjection(this, notif);
        } else {
            startForeground(ScreenCaptureService.NOTIF_ID, notif);
        }

        // The flag is set and the latch released only after the service is in the foreground.
        ScreenCaptureService.isForeground = true;
        try {
            // On repeated starts the latch is already at zero, so countDown does nothing.
            ScreenCaptureService.foregroundLatch.countDown();
        } catch (final Exception ignored) {
            // no op
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent i) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
