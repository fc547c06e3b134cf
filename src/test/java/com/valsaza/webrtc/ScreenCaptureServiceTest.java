/*
 * Drives the screen-capture service through create, one start command and destroy under
 * Robolectric, and checks what start leaves behind: a low-importance notification channel, a
 * foreground notification on that channel with id 9901, and the media-projection foreground type.
 * It also checks the static isForeground flag and foregroundLatch. Those two statics outlive any
 * one service instance, so the test also checks that destroy clears the flag and puts a fresh,
 * unreleased latch in place.
 */
package com.valsaza.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ServiceInfo;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureServiceTest {

    @Test
    public void startGoesForegroundForProjectionAndDestroyResets() {
        final ServiceController<ScreenCaptureService> c =
            Robolectric.buildService(ScreenCaptureService.class).create().startCommand(0, 1);
        final ScreenCaptureService s = c.get();
        assertEquals(NotificationManager.IMPORTANCE_LOW, s.getSystemService(NotificationManager.class)
            .getNotificationChannel(ScreenCaptureService.CHANNEL_ID).getImportance());
        final Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("Partage d'écran", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ScreenCaptureService.CHANNEL_ID, n.getChannelId());
        assertEquals(9901, shadowOf(s).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, s.getForegroundServiceType());
        assertTrue(ScreenCaptureService.isForeground);
        // Kept so that, after destroy, the test can tell the released latch from its replacement;
        // a count of 0 means start has already counted it down.
        final CountDownLatch latch = ScreenCaptureService.foregroundLatch;
        assertEquals(0, latch.getCount());
        c.destroy();
        assertFalse(ScreenCaptureService.isForeground);
        assertNotSame(latch, ScreenCaptureService.foregroundLatch);
        assertEquals(1, ScreenCaptureService.foregroundLatch.getCount());
    }
}
