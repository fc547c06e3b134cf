/*
 * Bundles many unrelated deferred actions into one Runnable: the constructor fixes an integer kind
 * and one or two payload objects, and run() switches on kind, casts payload to the type that
 * branch expects and calls into it. Kinds 0 through 18 each have a branch, and any other value
 * falls to the network-change handling at the end, so pairing a kind with the wrong payload type
 * fails with a ClassCastException only when the task runs. Only kind 6 reads the second payload,
 * which only the three-argument constructor sets. Kind 4 builds emoji font metadata and reports
 * success or failure to the loader's callback under the loader's lock.
 */
package com.valsaza.webrtc.utils;

import activity.ActivityDispatcher;
import activity.RunnableSlot;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.camera.core.impl.Y_2;
import androidx.core.util.Preconditions;

import bandwidth.BandwidthEstimator;
import bandwidth.NetworkChangeListener;
import bandwidth.SampleWindow;

import camera.CameraState;
import camera.CaptureController;
import camera.CaptureSession;
import camera.ReopenTask;

import capture.CaptureCallbacks;
import capture.CaptureHolder;

import connectivity.ConnectivityReceiver;

import emoji.FontMetadataLoader;

import emojimeta.MetadataRepository;

import engine.EngineTask;

import executors.SerialExecutor;

import fontfetch.FontFetcher;

import fonts.FontResult;

import java.nio.MappedByteBuffer;
import java.util.LinkedHashSet;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import lifecycle.PendingTask;

import loader.LoaderState;

import network.NetworkObserver;

import operation.OperationRunner;

import receivers.ReceiverRegistration;

import scheduling.FrameScheduler;

import stream.StreamSink;

import support.CountryCodes;
import support.LoadCallback;
import support.MappedFiles;
import support.MetadataReader;

import tasks.QueuedTask;

import typeface.TypefaceHelper;

import util.TraceNames;

import work.WorkScheduler;

/**
 * Runnable that performs one of several small tasks on {@code payload}, chosen by {@code kind}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Cast to a different type in each branch of run(); its runtime type must match what the
     * branch for kind expects.
     */
    public final Object payload;
    public final int kind;
    /**
     * Set only by the three-argument constructor; kind 6 needs it non-null, or
     * checkNotNullParameter throws before the runner is called.
     */
    private Object payload2;

    /**
     * Leaves payload2 null, so a task built here with kind 6 fails its null check when run.
     */
    public DispatchTask(int kind, Object payload1) {
        this.kind = kind;
        this.payload = payload1;
    }

    /**
     * Returns without fetching when no callback is registered at the start. After that, any
     * throwable from fetching, typeface creation, file mapping or metadata reading goes to
     * onFailed instead of propagating, and cleanUp runs on both the success and the failure path.
     */
    private final void buildEmojiMetadata() {
        FontMetadataLoader loader = (FontMetadataLoader) payload;
        synchronized (loader.lock) {
            // Read under loader.lock, the same lock held when the callback is invoked below.
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontResult result = loader.fetchFont();
            int status = result.statusCode;
            // A status of 2 only enters and leaves the lock; any nonzero status, 2 included, then
            // throws below and ends in onFailed.
            if (status == 2) {
                synchronized (loader.lock) {
                }
            }
            if (status != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
            }
            Typeface typeface;
            MetadataRepository repository;
            try {
                // The matching endSection is in the outer finally, so trace sections stay balanced
                // even when an inner step throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                FontFetcher fetcher = loader.fontFetcher;
                Context context = loader.context;
                fetcher.getClass();
                FontResult[] fonts = new FontResult[]{result};
                Trace.beginSection(TraceNames.prepare("TypefaceCompat.createFromFontInfo"));
                try {
                    typeface = TypefaceHelper.impl.createTypeface(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                // Both the mapped buffer and the typeface must be non-null; either one missing
                // throws, and the failure reaches onFailed.
                MappedByteBuffer buffer = MappedFiles.open(loader.context, result.source);
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    repository = new MetadataRepository(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read again under the lock instead of reusing the first read, so a
            // callback that is null by now receives nothing.
            synchronized (loader.lock) {
                LoadCallback callback = loader.callback;
                if (callback != null) {
                    callback.onLoaded(repository);
                }
            }
            loader.cleanUp();
        } catch (Throwable e) {
            synchronized (loader.lock) {
                LoadCallback callback = loader.callback;
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
            loader.cleanUp();
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((StreamSink) payload).endOfStream();
                return;
            // Runs the slot's pending runnable at most once and clears it after it returns; if the
            // runnable throws, pending stays set.
            case 1: {
                RunnableSlot slot = (RunnableSlot) payload;
                Runnable runnable = slot.pending;
                if (runnable != null) {
                    runnable.run();
                    slot.pending = null;
                    return;
                }
                return;
            }
            case 2:
                ActivityDispatcher.dispatch((ActivityDispatcher) payload);
                return;
            case 3:
                ((io.flutter.plugin.platform.o_2) payload).f(false);
                return;
            case 4:
                buildEmojiMetadata();
                return;
            case 5:
                ((FrameScheduler) payload).pending = false;
                return;
            case 6: {
                OperationRunner runner = (OperationRunner) payload;
                Intrinsics.checkNotNullParameter(runner, "this$0");
                Intrinsics.checkNotNullParameter(payload2, "$operation");
                runner.execute((Runnable) payload2);
                return;
            }
            case 7:
                ((androidx.camera.core.impl.i_2) payload).a();
                return;
            case 8:
                ((Y_2) payload).a();
                return;
            // A cancelled reopen does nothing. Otherwise the camera must still be in REOPENING, or
            // checkState throws IllegalStateException; it is then opened at once when the owner
            // reports it is available, and scheduled to open otherwise.
            case 9: {
                ReopenTask task = (ReopenTask) payload;
                if (!task.cancelled) {
                    Preconditions.checkState(task.owner.camera.state == CameraState.REOPENING, null);
                    if (task.owner.isAvailable()) {
                        task.owner.camera.tryOpen(true);
                        return;
                    } else {
                        task.owner.camera.scheduleOpen(true);
                        return;
                    }
                } else {
                    return;
                }
            }
            case 10:
                // Sessions are visited in insertion order, since the set is a LinkedHashSet, and
                // each is passed itself as the argument of onClosed.
                for (CaptureSession session : (LinkedHashSet<CaptureSession>) payload) {
                    session.getClass();
                    session.onClosed(session);
                }
                return;
            case 11: {
                CaptureSession session = (CaptureSession) payload;
                session.onReady(session);
                return;
            }
            case 12:
                CaptureController.finish((CaptureController) payload);
                return;
            case 13:
                ((PendingTask) payload).complete();
                return;
            case 14:
                ((LoaderState) ((EngineTask) payload).state).jni.prefetchDefaultFontManager();
                return;
            case 15:
                CaptureCallbacks.dispatch(((CaptureHolder) payload).callback);
                return;
            case 16: {
                WorkScheduler scheduler = (WorkScheduler) payload;
                scheduler.getClass();
                // Wraps the scheduler in a QueuedTask of kind 24 and submits it to the scheduler's
                // executor, so that work runs there rather than on this thread.
                QueuedTask queued = new QueuedTask(24, scheduler);
                ((SerialExecutor) scheduler.executor).submit(queued);
                return;
            }
            case 17: {
                ReceiverRegistration registration = (ReceiverRegistration) payload;
                ((Context) registration.context).unregisterReceiver((ConnectivityReceiver) registration.receiver);
                return;
            }
            case 18: {
                ConnectivityReceiver receiver = (ConnectivityReceiver) payload;
                // The controller is updated only while the receiver's settings are enabled;
                // otherwise the task does nothing.
                if (receiver.settings.enabled) {
                    receiver.host.controller.update(3, false);
                    return;
                }
                return;
            }
            // Any kind other than 0 through 18 lands here. When the listener reference's get()
            // returns null, nothing happens.
            default: {
                NetworkObserver observer = (NetworkObserver) payload;
                NetworkChangeListener listener = (NetworkChangeListener) observer.listenerRef.get();
                if (listener != null) {
                    int networkType = observer.monitor.networkType();
                    BandwidthEstimator estimator = listener.meter;
                    synchronized (estimator) {
                        // Returns early when the estimator already has a nonzero type and
                        // resetOnNetworkChange is false, or when the type is unchanged and a
                        // country code is cached. Example: stored type 0 and new type 4 pass on to
                        // the reset; stored type 2 with reset off returns at once.
                        if (!(estimator.networkType == 0 || estimator.resetOnNetworkChange)
                                || (estimator.networkType == networkType && estimator.countryCode != null)) {
                            return;
                        }
                        estimator.networkType = networkType;
                        // Types 1, 0 and 8 only record the new type and leave the estimate and
                        // counters as they were; every other type resets them below.
                        if (!(networkType == 1 || networkType == 0 || networkType == 8)) {
                            // The country code is computed once and then cached on the estimator,
                            // so later network changes reuse it.
                            if (estimator.countryCode == null) {
                                // Prefer the network's country, falling back to the locale's.
                                Context context = estimator.context;
                                String countryCode;
                                TelephonyManager telephonyManager;
                                String networkCountryIso;
                                // An empty or null network country falls back to the default
                                // locale's country.
                                if (context != null
                                        && (telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                        != null
                                        && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                    countryCode = CountryCodes.normalize(networkCountryIso);
                                } else {
                                    countryCode = CountryCodes.normalize(Locale.getDefault().getCountry());
                                }
                                estimator.countryCode = countryCode;
                            }
                            estimator.bitrateEstimate = estimator.initialBitrate(networkType);
                            estimator.clock.getClass();
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            // With no active streams the elapsed time is reported as 0; otherwise
                            // it is the time since sampleStartMs cast to int. Example: a start of
                            // 10000 and a current time of 12500 give 2500.
                            int elapsedMs = estimator.streamCount > 0
                                    ? (int) (elapsedRealtime - estimator.sampleStartMs) : 0;
                            // The pending byte count is reported with the new bitrate estimate
                            // before the counters are zeroed, so those bytes are not lost in the
                            // reset.
                            estimator.reportSample(estimator.sampleBytes, elapsedMs, estimator.bitrateEstimate);
                            estimator.sampleStartMs = elapsedRealtime;
                            estimator.sampleBytes = 0;
                            estimator.totalBytes = 0;
                            estimator.totalElapsedMs = 0;
                            // The sample window is reset together with the totals above, so both
                            // start empty from this point.
                            SampleWindow window = estimator.sampler;
                            window.samples.clear();
                            window.sortOrder = -1;
                            window.nextIndex = 0;
                            window.totalWeight = 0;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Required for kind 6, which hands payload2 to the runner as the operation; other kinds ignore
     * payload2.
     */
    public DispatchTask(int kind, Object payload1, Object payload2) {
        this.kind = kind;
        this.payload = payload1;
        this.payload2 = payload2;
    }
}
