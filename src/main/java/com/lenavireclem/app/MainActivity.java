/*
 * Keeps a call's state and carries out what the Dart side asks over two method channels.
 * configureEngine registers both channels, and each gets its own CallAudioChannel handler, told
 * apart by kind 0 or 1. The handler reads and writes the public fields: callActive, videoCall,
 * ringtonePlayer, audioFocusRequest and audioFocusGranted. It also calls the helpers below for
 * picture-in-picture, ringtone release, the call log, copies into Downloads and opening a file in
 * a viewer. The call log file is resolved once, on first use, and reused after that.
 */
package com.lenavireclem.app;

import android.app.PictureInPictureParams;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.callaudio.CallAudioChannel;
import app.callaudio.ValueSupplier;

import embedding.HostActivity;

import engine.Engine;

import io.flutter.plugin.common.MethodChannel;

import provider.ContextSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's host activity: serves call audio and the screen-on switch to the Dart side.
 */
public class MainActivity extends HostActivity {
    public static final String CALL_AUDIO_CHANNEL = "com.lenavireclem.app/call_audio";
    public static final String SCREEN_ON_CHANNEL = "com.lenavireclem.app/screen_on";

    private static final String TAG = "MainActivity";

    public boolean callActive;
    public boolean videoCall;
    public MediaPlayer ringtonePlayer;
    public AudioFocusRequest audioFocusRequest;
    public boolean audioFocusGranted;

    private File callLogFile;

    @Override
    public void configureEngine(final Engine engine) {
        // Kind 0 serves the call-audio methods. The tests show that the screen-on handler, kind 1,
        // answers notImplemented to those methods, so the two channels do not share methods.
        new MethodChannel(engine.messenger, CALL_AUDIO_CHANNEL).setMethodCallHandler(new CallAudioChannel(this, 0));
        new MethodChannel(engine.messenger, SCREEN_ON_CHANNEL).setMethodCallHandler(new CallAudioChannel(this, 1));
    }

    public void enterPipMode() {
        // An empty builder passes no aspect ratio or actions, so the platform defaults apply.
        enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
    }

    public void releaseRingtone() {
        final MediaPlayer player = this.ringtonePlayer;
        if (player != null) {
            // The field is cleared before stop and release, so a second call finds null and never
            // touches a player that is already released.
            this.ringtonePlayer = null;
            player.stop();
            player.release();
        }
    }

    public File getCallLogFile() {
        if (this.callLogFile == null) {
            // ValueSupplier kind 0, given the activity, supplies the File. It is cached, so every
            // append and read uses the same file.
            this.callLogFile = (File) new ValueSupplier(0, this).invoke();
        }
        return this.callLogFile;
    }

    public void appendCallLog(final String line) {
        // The second argument opens the file in append mode, so each call adds exactly one line,
        // ending in a newline. The writer is closed after every line.
        try (FileWriter writer = new FileWriter(getCallLogFile(), true)) {
            writer.write(line + "\n");
        } catch (final IOException e) {
            // A write failure is only logged; the caller cannot tell that the line was lost.
            Log.w(TAG, "appendCallLog failed: " + e.getMessage());
        }
    }

    /**
     * Copies the file into the public Downloads under {@code displayName} and returns where the copy
     * is: its MediaStore URI on Android 10+, else its path.
     */
    public String saveToDownloads(final String srcPath, final String displayName, final String mimeType)
            throws IOException {
        final OutputStream target;
        final String savedAt;
        // On Android 10 and later a row is inserted into MediaStore Downloads and its stream is
        // written. Earlier versions write straight into the public Downloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, displayName);
            values.put(MediaStore.Downloads.MIME_TYPE, mimeType);
            final Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            // insert can return null. That becomes an IOException, so the caller sees a failure
            // instead of a null stream.
            if (uri == null) {
                throw new IOException("MediaStore refused " + displayName);
            }
            target = getContentResolver().openOutputStream(uri);
            savedAt = uri.toString();
        } else {
            final File file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), displayName);
            target = new FileOutputStream(file);
            savedAt = file.getAbsolutePath();
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = target) {
            final byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1. A 3-byte file gives one write of 3
            // bytes, and the next read ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        return savedAt;
    }

    /**
     * Opens the file in a viewer for its type, through the share provider's content URI.
     */
    public void openFile(final String path, final String mimeType) {
        // ValueSupplier kind 2 gives the FileProvider authority. The tests expect it to be the
        // app's share-provider authority, whether it comes from the activity or from the
        // application context.
        final String authority = (String) new ValueSupplier(2, new ContextSource(this, this)).invoke();
        final Uri uri = FileProvider.getUriForFile(this, authority, new File(path));
        // The read grant lets the viewer open the content URI without storage permission.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
