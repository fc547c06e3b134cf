package compat;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.valsaza.webrtc.ScreenCaptureService;

import java.util.concurrent.TimeUnit;

/**
 * Android 10+ calls of the screen-sharing plugin: the media-projection foreground start and the
 * playback-capture configuration (other apps' media, game and unknown-usage playback).
 */
@TargetApi(Build.VERSION_CODES.Q)
public final class ProjectionHelper {

    private static final long FOREGROUND_WAIT_MS = 2000;

    private ProjectionHelper() {
        // utility
    }

    public static void startForegroundForProjection(final Service service, final Notification notification) {
        service.startForeground(ScreenCaptureService.NOTIF_ID, notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    /**
     * Playback capture needs the media-projection foreground service: waits for its latch.
     *
     * @throws IllegalStateException if the service is not in the foreground in time.
     */
    public static void prepareCapture() throws InterruptedException {
        if (!ScreenCaptureService.foregroundLatch.await(FOREGROUND_WAIT_MS, TimeUnit.MILLISECONDS)) {
            throw new IllegalStateException("ScreenCaptureService is not in the foreground");
        }
    }

    public static AudioPlaybackCaptureConfiguration.Builder createCaptureConfigBuilder(
            final MediaProjection projection) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addMediaUsage(
            final AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addGameUsage(
            final AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addUnknownUsage(
            final AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }
}
