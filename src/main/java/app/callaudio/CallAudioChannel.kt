/*
 * Answers Flutter method-channel calls for a call screen, and the mode passed at construction
 * picks one of two handlers: a non-zero mode only keeps the screen on or lets it turn off, while
 * mode 0 manages call audio, file helpers and a debug call log. Audio state lives in fields on the
 * activity (ringtonePlayer, audioFocusRequest, audioFocusGranted, callActive, videoCall,
 * callLogFile), so separate calls share it. The expected sequence is playRingtone, then
 * stopRingtone (which switches to communication mode and takes focus), then releaseCallAudio
 * (which undoes both). stopRingtone deletes the log first, so the log only covers events from that
 * point on.
 */
package app.callaudio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build

import com.lenavireclem.app.MainActivity

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CallAudioChannel(private val activity: MainActivity, private val mode: Int) : MethodChannel.MethodCallHandler {
    /**
     * Every branch answers through result exactly once: success, error or notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

    // mode 0 : canal audio d'appel ; tout autre mode : canal enable/disable.
    if (mode != 0) {
            // Window flags are changed on the UI thread, but the reply is sent right away without
            // waiting for the flag change to run.
            when (call.method) {
                "enable"  -> { activity.runOnUiThread { activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) };   result.success(null) }
                "disable" -> { activity.runOnUiThread { activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }; result.success(null) }
                else      -> result.notImplemented()
            }
            // Without this return, a non-zero mode would fall through into the audio methods
            // below.
            return
        }

        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
   when (call.method) {
            "setSpeakerphoneOn" -> {
                // A missing "enable" argument counts as false, so that request takes the earpiece
                // path.
                val on = call.argument<Boolean>("enable") ?: false
                try {
                    // On Android 12+ the route is chosen with the communication-device API. Older
                    // versions only toggle the speakerphone flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (on) {
                            // Uses the first built-in speaker found. If there is none, it falls
                            // back to the speakerphone flag.
                            val dev = audio.availableCommunicationDevices.firstOrNull {
                                it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                            }
                            if (dev != null) audio.setCommunicationDevice(dev)
                            else audio.isSpeakerphoneOn = true
                        } else {
                            // Clears the device first and then selects the earpiece explicitly. If
                            // no earpiece is listed, the route stays at the system default left by
                            // the clear.
                            audio.clearCommunicationDevice()
                            val dev = audio.availableCommunicationDevices.firstOrNull {
                                it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                            }
                            if (dev != null) audio.setCommunicationDevice(dev)
                        }
                    } else {
                        audio.isSpeakerphoneOn = on
                    }
                    // Any exception while routing is reported as AUDIO_ERROR with the exception
                    // message.
                    result.success(null)
                } catch (e: Exception) { result.error("AUDIO_ERROR", e.message, null) }
            }

            "enterPipMode" -> {
                // Picture-in-picture needs API 26, so older devices get PIP_NOT_SUPPORTED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.enterPipMode()
                    result.success(null)
                } else {
                    result.error("PIP_NOT_SUPPORTED", "Requires Android 8+", null)
                }
            }
            "setCallActive" -> {
                // Both fields are overwritten on every call, and a missing argument becomes false,
                // so the caller must send both values each time.
                activity.callActive = call.argument<Boolean>("active") ?: false
                activity.videoCall    = call.argument<Boolean>("video")  ?: false
                result.success(null)
            }

            "playRingtone" -> {
                // The name builds the asset path. For example "ring" opens
                // flutter_assets/assets/sounds/ring.mp3, and a missing name opens
                // incoming_call.mp3.
                val name = call.argument<String>("name") ?: "incoming_call"
                try {
                    // Releases any previous player first, so two looping ringtones never play at
                    // once.
                    activity.releaseRingtone()
                    val attrs = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                    // use closes the asset descriptor when the block ends, which is after prepare
                    // and start have run.
                    activity.assets.openFd("flutter_assets/assets/sounds/$name.mp3").use { afd ->
                        MediaPlayer().apply {
                            // ringtonePlayer is set only after start succeeds. On any failure the
                            // player is released here and the exception is rethrown, so the outer
                            // catch reports RINGTONE_ERROR.
                            try {
                                setAudioAttributes(attrs)
                                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                                isLooping = true
                                prepare()
                                start()
                                activity.ringtonePlayer = this
                            } catch (e: Exception) {
                                release()
                                throw e
                            }
                        }
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("RINGTONE_ERROR", e.message, null)
                }
            }

            "stopRingtone" -> {
                // Effacer la log d'appel
                try { activity.callLogFile.delete() } catch (_: Exception) {}
                try {
                    // Each step writes a marker, so readCallLog shows how far the sequence got
                    // before a failure.
                    activity.appendCallLog("KT_stopRingtone_enter")
                    activity.releaseRingtone()
                    activity.appendCallLog("KT_mediaPlayer_released")

                    // Mode communication puis acquisition du focus audio,
                    // seulement si aucun focus n'est déjà détenu.
                    audio.mode = AudioManager.MODE_IN_COMMUNICATION
                    activity.appendCallLog("KT_mode_IN_COMM_set")
                    // On API 26+ the request is stored even when focus is denied, so focus is not
                    // asked for again until releaseCallAudio clears it. On older versions no
                    // request is stored, so a denied request is tried again on the next call.
                    if (activity.audioFocusRequest == null && !activity.audioFocusGranted) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // This listener receives focus changes for the voice-communication
                            // request built below.
                            val focusListener = AudioFocusListener(0)
                            val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                        .setContentType(
                                            AudioAttributes
                                                .CONTENT_TYPE_SPEECH,
                                        )
                                        .build(),
                                )
                                .setOnAudioFocusChangeListener(focusListener)
                                .build()
                            // The request is kept whatever the outcome, so releaseCallAudio can
                            // abandon that same object.
                            val fr = audio.requestAudioFocus(focusRequest)
                            activity.audioFocusRequest  = focusRequest
                            activity.audioFocusGranted = (fr == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                        } else {
                            // The legacy request uses a null listener, which matches
                            // abandonAudioFocus(null) in releaseCallAudio.
                            @Suppress("DEPRECATION")
                            activity.audioFocusGranted = (audio.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                        }
                    }
                    activity.appendCallLog("KT_focus_granted=${activity.audioFocusGranted}")

                    // Route audio vers l'écouteur interne, à défaut vers le
                    // haut-parleur intégré (Android 12+).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // A routing failure is only logged here and does not turn the call into an
                        // error. The earpiece is preferred and the speaker is the fallback; if
                        // neither is listed, the route is left unchanged.
                        try {
                            val earpiece = audio.availableCommunicationDevices
                                .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
                                ?: audio.availableCommunicationDevices
                                    .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                            if (earpiece != null) {
                                audio.setCommunicationDevice(earpiece)
                                activity.appendCallLog("KT_default_comm_device=${earpiece.type}")
                            }
                        } catch (e: Exception) {
                            activity.appendCallLog("KT_default_comm_device_ERROR: ${e.message}")
                        }
                    }
                    result.success(null)
                } catch (e: Exception) {
                    activity.appendCallLog("KT_stopRingtone_ERROR: ${e.message}")
                    result.error("STOP_RINGTONE_ERROR", e.message, null)
                }
            }

            // Libère l'audio d'appel : sonnerie, focus audio, mode et
            // périphérique de communication.
            "releaseCallAudio" -> {
                try {
                    // Undoes stopRingtone in reverse order: ringtone, then focus, then mode, then
                    // communication device.
                    activity.appendCallLog("KT_releaseCallAudio_enter")

                    // Couper la sonnerie avant de libérer le focus.
                    activity.releaseRingtone()

                    // mode NORMAL + AF abandonnés ici.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26+ focus is abandoned only if a request was stored.
                        activity.audioFocusRequest?.let { audio.abandonAudioFocusRequest(it) }
                    } else {
                        @Suppress("DEPRECATION")
                        audio.abandonAudioFocus(null)
                    }
                    // Resetting both fields lets the next stopRingtone ask for focus again.
                    activity.audioFocusRequest  = null
                    activity.audioFocusGranted = false
                    audio.mode = AudioManager.MODE_NORMAL

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // A failure to clear the device is ignored, so the release still reports
                        // success.
                        try { audio.clearCommunicationDevice() } catch (e: Exception) { }
                    }
                    activity.appendCallLog("KT_releaseCallAudio_done")
                    result.success(null)
                } catch (e: Exception) {
                    activity.appendCallLog("KT_releaseCallAudio_ERROR: ${e.message}")
                    result.error("RELEASE_ERROR", e.message, null)
                }
            }

            "saveToDownloads" -> {
                // Sauve un fichier vers les Téléchargements publics de l'appareil.
                val srcPath  = call.argument<String>("srcPath") ?: run {
                    // run is inline, so this return leaves onMethodCall right after the error is
                    // sent.
                    result.error("BAD_ARGS", "srcPath required", null); return
                }
                // A missing name falls back to "fichier". mimeType may be null and is passed on
                // unchanged.
                val displayName = call.argument<String>("displayName") ?: "fichier"
                val mimeType = call.argument<String>("mimeType")
                try {
                    // The path returned by the activity is sent back to Dart.
                    val path = activity.saveToDownloads(srcPath, displayName, mimeType)
                    result.success(path)
                } catch (e: Exception) {
                    result.error("SAVE_FAILED", e.message, null)
                }
            }

            "openFile" -> {
                val path     = call.argument<String>("path")
                val mimeType = call.argument<String>("mimeType")
                // A missing path gets BAD_ARGS before any file access is attempted.
                if (path == null) { result.error("BAD_ARGS", "path required", null); return }
                try {
                    activity.openFile(path, mimeType)
                    result.success(true)
                } catch (e: Exception) {
                    result.error("OPEN_FAILED", e.message, null)
                }
            }

            "writeCallLog" -> {
                // The "DART:" prefix separates Flutter entries from the native KT_ markers. A
                // missing text still writes a line that holds only the prefix.
                val text = call.argument<String>("text") ?: ""
                activity.appendCallLog("DART: $text")
                result.success(null)
            }

            "readCallLog" -> {
                // A missing or unreadable log comes back as an empty string, not as an error.
                val text = try { activity.callLogFile.readText() } catch (e: Exception) { "" }
                result.success(text)
            }

            "clearCallLog" -> {
                // Always reports success, whether or not the file existed or could be deleted.
                try { activity.callLogFile.delete() } catch (e: Exception) { }
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
