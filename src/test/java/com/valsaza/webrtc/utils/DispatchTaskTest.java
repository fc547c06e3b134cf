/*
 * Runs DispatchTask, which takes an integer kind and a payload, across its kinds and checks what
 * each kind does to its payload. Callback kinds are seen through a shared list that each payload
 * appends to, and state kinds through the fields they clear or set. The camera, session, work,
 * receiver, font and network kinds are seen through the fields of the objects passed in. Every
 * task is built and run at once on the test thread, so each assertion sees the effect of the run
 * just before it.
 */
package com.valsaza.webrtc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityDispatcher;
import activity.RunnableSlot;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import androidx.camera.core.impl.Y_2;
import androidx.camera.core.impl.i_2;
import bandwidth.BandwidthEstimator;
import bandwidth.NetworkChangeListener;
import camera.CameraImpl;
import camera.CameraState;
import camera.CaptureController;
import camera.CaptureSession;
import camera.ReopenTask;
import capture.CaptureHolder;
import connectivity.ConnectivityReceiver;
import emoji.FontMetadataLoader;
import engine.EngineTask;
import executors.SerialExecutor;
import fonts.FontResult;
import io.flutter.plugin.platform.o_2;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import lifecycle.PendingTask;
import loader.LoaderState;
import network.NetworkObserver;
import operation.OperationRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import receivers.ReceiverRegistration;
import scheduling.FrameScheduler;
import stream.StreamSink;
import support.LoadCallback;
import tasks.QueuedTask;
import work.WorkScheduler;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> seen = new ArrayList<>();

    /**
     * Builds a two-argument task and runs it synchronously; kind 6 needs a third argument and is
     * built inline instead.
     */
    private static void run(final int kind, final Object payload) {
        new DispatchTask(kind, payload).run();
    }

    @Test
    public void callbackKindsCallTheirPayload() {
        run(0, (StreamSink) () -> seen.add("end"));
        final ActivityDispatcher dispatcher = new ActivityDispatcher();
        dispatcher.listeners.add(() -> seen.add(2));
        run(2, dispatcher);
        // The kind-3 payload appends whatever value it is handed, and the expected list shows that
        // value is false.
        run(3, (o_2) seen::add);
        new DispatchTask(6, new OperationRunner(), (Runnable) () -> seen.add(6)).run();
        run(7, (i_2) () -> seen.add(7));
        run(8, (Y_2) () -> seen.add(8));
        final LoaderState state = new LoaderState();
        state.jni = () -> seen.add(14);
        final EngineTask engineTask = new EngineTask();
        engineTask.state = state;
        run(14, engineTask);
        final CaptureHolder holder = new CaptureHolder();
        holder.callback = () -> seen.add(15);
        run(15, holder);
        // The order here is the order of the runs above, so each kind calls its payload exactly
        // once.
        assertEquals(List.of("end", 2, false, 6, 7, 8, 14, 15), seen);
    }

    @Test
    public void stateKindsUpdateTheirPayload() {
        final RunnableSlot slot = new RunnableSlot();
        slot.pending = () -> seen.add(1);
        run(1, slot);
        // Kind 1 runs the pending runnable and then clears the slot.
        assertNull(slot.pending);
        slot.pending = () -> {
            throw new IllegalStateException();
        };
        assertThrows(IllegalStateException.class, () -> run(1, slot));
        // When the runnable throws, the exception reaches the caller and the slot keeps its
        // runnable, so clearing happens only after a run that returns.
        assertNotNull(slot.pending);
        final FrameScheduler scheduler = new FrameScheduler();
        scheduler.pending = true;
        run(5, scheduler);
        assertFalse(scheduler.pending);
        final PendingTask task = new PendingTask();
        run(13, task);
        assertTrue(task.isDone());
        assertEquals(List.of(1), seen);
    }

    @Test
    public void reopenOpensOrSchedulesOnlyAReopeningCamera() {
        final ReopenTask task = new ReopenTask();
        final CameraImpl camera = task.owner.camera;
        camera.state = CameraState.REOPENING;
        task.owner.available = true;
        // A reopening camera whose owner is available is opened at once, moving to OPENING.
        run(9, task);
        assertEquals(CameraState.OPENING, camera.state);
        // Running again with the camera already OPENING, not REOPENING, throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> run(9, task));
        camera.state = CameraState.REOPENING;
        task.owner.available = false;
        // With the owner unavailable, the open is scheduled instead, giving PENDING_OPEN.
        run(9, task);
        assertEquals(CameraState.PENDING_OPEN, camera.state);
        task.cancelled = true;
        // A cancelled task neither throws nor changes the camera's state.
        run(9, task);
        assertEquals(CameraState.PENDING_OPEN, camera.state);
    }

    @Test
    public void sessionKindsCloseReadyAndFinish() {
        final CaptureSession first = new CaptureSession();
        final CaptureSession second = new CaptureSession();
        // Kind 10 takes a set of sessions and closes each one without marking any ready.
        run(10, new LinkedHashSet<>(List.of(first, second)));
        assertTrue(first.closed && second.closed && !first.ready);
        run(11, second);
        assertTrue(second.ready);
        final CaptureController controller = new CaptureController();
        run(12, controller);
        assertTrue(controller.finished);
    }

    @Test
    public void workAndReceiverKinds() {
        final WorkScheduler scheduler = new WorkScheduler();
        final SerialExecutor executor = new SerialExecutor();
        scheduler.executor = executor;
        run(16, scheduler);
        // Kind 16 does not do the work itself but queues a new task of kind 24 on the scheduler's
        // executor, carrying the same scheduler.
        final QueuedTask queued = (QueuedTask) executor.tasks.poll();
        assertEquals(24, queued.kind);
        assertSame(scheduler, queued.scheduler);

        final ConnectivityReceiver receiver = new ConnectivityReceiver();
        app.registerReceiver(receiver, new IntentFilter("net"), Context.RECEIVER_EXPORTED);
        run(17, new ReceiverRegistration(app, receiver));
        // Kind 17 unregisters its receiver from the context, so no receiver is left for the
        // filter's action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("net")).isEmpty());

        receiver.host.controller = (state, notify) -> seen.add(state);
        run(18, receiver);
        receiver.settings.enabled = true;
        run(18, receiver);
        // Of the two runs, one with the receiver's settings disabled and one enabled, only one
        // reaches the controller, and it passes state 3.
        assertEquals(List.of(3), seen);
    }

    @Test
    public void emojiMetadataLoadsOrFailsThenCleansUp() throws Exception {
        final File font = File.createTempFile("font", ".ttf");
        font.deleteOnExit();
        try (InputStream in = getClass().getResourceAsStream("/fonts/AndroidClock.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Kind 4 asks the loader's function for a FontResult; status 0 with a readable file gives
        // a typeface and metadata that include the cmap table.
        final LoadCallback loaded = load(new FontResult(0, font));
        assertNotNull(loaded.loaded.typeface);
        assertTrue(loaded.loaded.metadata.contains("cmap"));
        assertNull(loaded.failure);
        assertNotNull(load(new FontResult(2, font)).failure);
        // A non-zero status and a missing file each end in a failure rather than a loaded result.
        assertNotNull(load(new FontResult(0, new File(font + ".gone"))).failure);
        run(4, new FontMetadataLoader(app, c -> {
            seen.add(4);
            return null;
        }, null));
        // With no callback to report to, the loader never calls its function, so nothing is
        // recorded.
        assertTrue(seen.isEmpty());
    }

    private LoadCallback load(final FontResult result) {
        final LoadCallback callback = new LoadCallback();
        final FontMetadataLoader loader = new FontMetadataLoader(app, c -> result, callback);
        run(4, loader);
        // After each run the loader has dropped its callback.
        assertNull(loader.callback);
        return callback;
    }

    @Test
    public void networkChangeResetsTheEstimateAndResolvesTheCountryOnce() {
        final BandwidthEstimator estimator = new BandwidthEstimator(app);
        estimator.resetOnNetworkChange = true;
        estimator.listeners.add((bytes, ms, bitrate) -> seen.add(List.of(bytes, ms, bitrate)));
        estimator.sampleBytes = 5;
        estimator.sampler.samples.add(1);
        final NetworkChangeListener listener = new NetworkChangeListener(estimator);
        final NetworkObserver observer = new NetworkObserver(listener);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("fr");
        observer.monitor.type = 1;
        // Kind -1 only records the network type and does not resolve the country.
        run(-1, observer);
        assertEquals(1, estimator.networkType);
        assertNull(estimator.countryCode);
        observer.monitor.type = 5;
        run(19, observer);
        // The first kind-19 run reads the telephony country ISO and upper-cases it, fr to FR.
        assertEquals("FR", estimator.countryCode);
        assertEquals(estimator.initialBitrate(5), estimator.bitrateEstimate);
        // The reset reports one sample to the listeners: the 5 pending bytes, 0 ms and the new
        // estimate, here initialBitrate(5), 10,000,000 bit/s.
        assertEquals(List.of(List.of(5L, 0, estimator.bitrateEstimate)), seen);
        assertEquals(0, estimator.sampleBytes);
        // The pending byte count and the sample window are then emptied.
        assertTrue(estimator.sampler.samples.isEmpty());
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        observer.monitor.type = 4;
        run(19, observer);
        // The country is resolved only once: a later change to de with type 4 moves the estimate
        // to 1,000,000 but keeps FR.
        assertEquals("FR", estimator.countryCode);
        assertEquals(estimator.initialBitrate(4), estimator.bitrateEstimate);

        final BandwidthEstimator noContext = new BandwidthEstimator(null);
        final NetworkChangeListener other = new NetworkChangeListener(noContext);
        final NetworkObserver otherObserver = new NetworkObserver(other);
        otherObserver.monitor.type = 2;
        run(19, otherObserver);
        // Without a context the country falls back to US.
        assertEquals("US", noContext.countryCode);
        // A network observer with no listener runs without throwing.
        run(19, new NetworkObserver(null));
    }
}
