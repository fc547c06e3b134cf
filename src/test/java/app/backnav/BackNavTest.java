/*
 * Robolectric tests of back navigation. BackInvokeAdapter is checked to reach each of its four
 * kinds of target. The host activity's window back callback is checked to forward the gesture to
 * the engine's back-gesture channel while live, and only to warn once destroyed.
 * PredictiveBackCallback is checked to move the registry through start, progress and cancel. An
 * input without a dispatcher is checked to be refused. The shared fixture is one BackCallback,
 * wrapping a fragment back callback on the host, registered at priority -1.
 */
package app.backnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import activity.BackCallback;

import com.lenavireclem.app.MainActivity;

import common.BackGestureChannel;

import compat.CompatDelegate;

import fragment.EffectsController;
import fragment.FragmentHost;
import fragment.Operation;
import fragment.OperationEffect;

import fragmentback.FragmentBackCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import navigation.InputDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackNavTest {
    /**
     * Touch point (1, 2), progress 0.5, left edge. The 0.5 is what the progress asserts check
     * later.
     */
    private final BackEvent event = new BackEvent(1f, 2f, 0.5f, BackEvent.EDGE_LEFT);
    private final FragmentHost host = new FragmentHost();
    private final BackCallback callback = new BackCallback(new FragmentBackCallback(this.host));
    private final InputDispatcher dispatcher = new InputDispatcher();
    private final PlatformBackInput input = new PlatformBackInput();

    /**
     * Adding the input to the dispatcher sets input.dispatcher. Without this step every gesture
     * call throws, as the last test shows.
     */
    private BackHandlerRegistry registry() {
        this.dispatcher.registry.callbacks.put(-1, this.callback);
        this.dispatcher.addInput(this.input);
        return this.dispatcher.registry;
    }

    @Test
    public void backInvokeAdapterReachesEachKindOfTarget() {
        final BackHandlerRegistry registry = registry();
        // Kind 0 completes the back through the input's dispatcher. That reaches the callback and
        // returns the published state to IdleState.
        new BackInvokeAdapter(0, this.input).onBackInvoked();
        assertTrue(this.callback.backHandled);
        assertSame(IdleState.INSTANCE, registry.state.value);
        final CompatDelegate delegate = new CompatDelegate();
        // Kind 1 targets a compat delegate, kind 2 a Runnable and kind 3 an activity, which then
        // finishes.
        new BackInvokeAdapter(1, delegate).onBackInvoked();
        assertTrue(delegate.backHandled);
        final boolean[] ran = new boolean[1];
        new BackInvokeAdapter(2, (Runnable) () -> ran[0] = true).onBackInvoked();
        assertTrue(ran[0]);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new BackInvokeAdapter(3, activity).onBackInvoked();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostActivityGesturesReachTheEngineOrOnlyWarn() {
        // Enabling the callback lets the window register one, which the test then fetches as the
        // top callback of the dispatcher.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final OnBackAnimationCallback back = (OnBackAnimationCallback) controller.get().getWindow().getDecorView()
                .getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
        final List<String> calls = new ArrayList<>();
        // Records each channel call as "method arguments" so the expected list can be compared as
        // text.
        controller.get().delegate.engine.messenger.setDartHandler(BackGestureChannel.NAME,
                (call, result) -> calls.add(call.method + " " + call.arguments));
        final String arguments = String.valueOf(BackGestureChannel.argumentsOf(this.event));
        // The first pass runs with a live engine and the second after destroy. The expected list
        // holds only the first pass's four calls, so nothing reaches the channel after destroy.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                controller.destroy();
            }
            back.onBackStarted(this.event);
            back.onBackProgressed(this.event);
            back.onBackInvoked();
            back.onBackCancelled();
        }
        assertEquals(Arrays.asList("startBackGesture " + arguments, "updateBackGestureProgress " + arguments,
                "commitBackGesture null", "cancelBackGesture null"), calls);
        // Four warnings under the delegate's tag, matching the four callbacks of the destroyed
        // pass.
        assertEquals(4, ShadowLog.getLogsForTag("FlutterActivityAndFragmentDelegate").size());
    }

    @Test
    public void inputGestureStartsProgressesAndCancels() {
        final BackHandlerRegistry registry = registry();
        final PredictiveBackCallback back = new PredictiveBackCallback(0, this.input);
        back.onBackStarted(this.event);
        assertSame(this.input, registry.currentInput);
        registry.currentInput = null;
        // With currentInput cleared, a second start does not set it again. It is put back by hand
        // on the next line for the progress step.
        back.onBackStarted(this.event);
        assertNull(registry.currentInput);
        registry.currentInput = this.input;

        final OperationEffect effect = new OperationEffect();
        final EffectsController controller = new EffectsController("container");
        // Two operations share one effect, yet the progress below reaches that effect only once.
        for (int i = 0; i < 2; i++) {
            final Operation operation = new Operation();
            operation.effects.add(effect);
            controller.operations.add(operation);
        }
        // Marking a record as transitioning and mapping its controllers is what lets progress find
        // the effects.
        this.host.transitioningRecord = "record";
        this.host.controllersByRecord.put("record", Collections.singletonList(controller));
        back.onBackProgressed(this.event);
        assertEquals(1, effect.progressEvents.size());
        assertEquals(0.5f, effect.progressEvents.get(0).progress, 0f);
        // Progress also publishes a ProgressState that carries the event, here with progress 0.5.
        assertEquals(0.5f, ((ProgressState) registry.state.value).event.progress, 0f);

        // Cancel clears the current input and callback, cancels the callback, and returns the
        // state to Idle with the input no longer in progress.
        back.onBackCancelled();
        assertNull(registry.currentInput);
        assertNull(registry.currentCallback);
        assertTrue(this.callback.cancelled);
        assertSame(IdleState.INSTANCE, registry.state.value);
        assertFalse(this.input.inProgress);
    }

    @Test
    public void inputWithoutDispatcherIsRefused() {
        // This input was never added to a dispatcher. All four gesture calls throw, and start
        // carries PlatformBackInput's message.
        final PredictiveBackCallback back = new PredictiveBackCallback(0, new PlatformBackInput());
        assertEquals("This input is not added to any dispatcher.",
                assertThrows(IllegalStateException.class, () -> back.onBackStarted(this.event)).getMessage());
        assertThrows(IllegalStateException.class, () -> back.onBackProgressed(this.event));
        assertThrows(IllegalStateException.class, back::onBackCancelled);
        assertThrows(IllegalStateException.class, back::onBackInvoked);
    }
}
