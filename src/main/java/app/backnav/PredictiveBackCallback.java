/*
 * Implements the platform's predictive back animation callback by routing each of its four events
 * by kind. Kind 0 drives a PlatformBackInput through its dispatcher and handler registry. Any
 * other kind treats target as a HostActivity and sends a method call of the same name over the
 * engine's back gesture channel. For kind 0, the input's inProgress flag links the events: start
 * sets it, progress is ignored until it is set, and cancel clears it. For other kinds, each event
 * is only logged as a warning while the delegate has no engine.
 */
package app.backnav;

import navigation.InputDispatcher;

import fragmentback.FragmentBackCallback;

import kotlin.collections.CollectionsKt;

import util.BackEventConverter;

import android.util.Log;
import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import activity.BackCallback;
import activity.BackProgressEvent;

import kotlin.jvm.internal.Intrinsics;

import embedding.HostActivity;

import engine.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import common.BackGestureChannel;
import common.StateCell;

import fragment.EffectsController;
import fragment.FragmentHost;
import fragment.Operation;
import fragment.OperationEffect;

/**
 * Forwards predictive back gestures either to a back input or, through the
 * back gesture channel, to the Flutter engine of a host activity.
 */
public final class PredictiveBackCallback implements OnBackAnimationCallback {
    /**
     * 0 selects the PlatformBackInput path, and any other value selects the HostActivity path, so
     * the type of target must match.
     */
    public final int kind;
    public final Object target;

    public PredictiveBackCallback(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onBackInvoked() {
        switch (this.kind) {
            case 0: {
                ((PlatformBackInput) this.target).onBackCompleted();
                break;
            }
            // The method call is sent only when shouldHandle accepts the event name. No arguments
            // are passed and no result callback is registered.
            default: {
                final HostActivity activity = (HostActivity) this.target;
                if (activity.shouldHandle("commitBackGesture")) {
                    activity.delegate.ensureAlive();
                    final Engine engine = activity.delegate.engine;
                    if (engine != null) {
                        engine.backGestureChannel.methodChannel.invokeMethod("commitBackGesture", null, null);
                    }
                    else {
                        // With a null engine the call is skipped, not queued; the gesture is only
                        // logged.
                        Log.w("FlutterActivityAndFragmentDelegate", "Invoked commitBackGesture() before FlutterFragment was attached to an Activity.");
                    }
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onBackStarted(final BackEvent backEvent) {
        switch (this.kind) {
            case 0: {
                // Rejects a null backEvent before conversion; only the kind 0 branch makes this
                // check.
                Intrinsics.checkNotNullParameter(backEvent, "backEvent");
                final PlatformBackInput input = (PlatformBackInput) this.target;
                // The event is converted before the dispatcher check, so conversion still runs for
                // an input that has no dispatcher.
                final BackEventData eventData = BackEventConverter.convert(backEvent);
                final InputDispatcher dispatcher = input.dispatcher;
                // An input that was never added to a dispatcher has nowhere to report the gesture,
                // so this throws instead of dropping the event.
                if (dispatcher == null) {
                    throw new IllegalStateException("This input is not added to any dispatcher.");
                }
                // A second start while a gesture is in progress is ignored, so onInputStarted runs
                // once per gesture. inProgress is set only after the dispatcher call returns, so
                // if that call throws the flag stays false.
                if (!input.inProgress) {
                    dispatcher.onInputStarted(input, eventData);
                    input.inProgress = true;
                    return;
                }
                break;
            }
            default: {
                final HostActivity activity = (HostActivity) this.target;
                if (activity.shouldHandle("startBackGesture")) {
                    activity.delegate.ensureAlive();
                    final Engine engine = activity.delegate.engine;
                    if (engine != null) {
                        final BackGestureChannel channel = engine.backGestureChannel;
                        channel.getClass();
                        // The argument map is built from the raw BackEvent by a static helper. The
                        // channel.getClass() call above only throws NullPointerException if the
                        // channel is null.
                        final HashMap arguments = BackGestureChannel.argumentsOf(backEvent);
                        channel.methodChannel.invokeMethod("startBackGesture", arguments, null);
                        return;
                    }
                    Log.w("FlutterActivityAndFragmentDelegate", "Invoked startBackGesture() before FlutterFragment was attached to an Activity.");
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onBackProgressed(final BackEvent backEvent) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(backEvent, "backEvent");
                final PlatformBackInput input = (PlatformBackInput) this.target;
                final BackEventData eventData = BackEventConverter.convert(backEvent);
                final InputDispatcher dispatcher = input.dispatcher;
                if (dispatcher == null) {
                    throw new IllegalStateException("This input is not added to any dispatcher.");
                }
                // Progress that arrives without an accepted start is dropped silently.
                if (!input.inProgress) {
                    return;
                }
                final BackHandlerRegistry registry = dispatcher.registry;
                // Only the input that currently owns the registry can report progress; for any
                // other input the case ends at the break and does nothing.
                if (input.equals(registry.currentInput)) {
                    // With any priority other than -1, the method returns before running effects
                    // or publishing state.
                    if (-1 != registry.currentPriority) {
                        return;
                    }
                    // Falls back to findCallback(-1) when no callback is cached. The result is not
                    // stored back, so the lookup repeats on every progress event.
                    BackCallback callback = registry.currentCallback;
                    if (callback == null) {
                        callback = registry.findCallback(-1);
                    }
                    if (callback != null) {
                        final BackProgressEvent progressEvent = new BackProgressEvent(eventData);
                        final FragmentBackCallback fragmentCallback = callback.fragmentCallback;
                        if (FragmentHost.isLoggingEnabled(2)) {
                            Log.v("FragmentManager", "handleOnBackProgressed. PREDICTIVE_BACK = true fragment manager " + fragmentCallback.fragmentHost);
                        }
                        final FragmentHost host = fragmentCallback.fragmentHost;
                        // Effects run only while the fragment host has a transitioning record;
                        // otherwise only the state below is updated.
                        if (host.transitioningRecord != null) {
                            for (final EffectsController controller : host.collectControllers(new ArrayList<>(Collections.singletonList(host.transitioningRecord)), 0, 1)) {
                                controller.getClass();
                                if (FragmentHost.isLoggingEnabled(2)) {
                                    Log.v("FragmentManager", "SpecialEffectsController: Processing Progress " + progressEvent.progress);
                                }
                                // Effects from all operations are flattened and deduplicated
                                // through a set, so an effect shared by two operations gets
                                // onProgress once per controller.
                                final ArrayList operations = controller.operations;
                                final ArrayList list = new ArrayList<>();
                                final Iterator operationIterator = operations.iterator();
                                while (operationIterator.hasNext()) {
                                    CollectionsKt.addAll(list, ((Operation) operationIterator.next()).effects);
                                }
                                final Iterator effectIterator = CollectionsKt.toList(CollectionsKt.toSet(list)).iterator();
                                while (effectIterator.hasNext()) {
                                    ((OperationEffect) effectIterator.next()).onProgress(progressEvent, controller.container);
                                }
                            }
                            final Iterator listenerIterator = host.backListeners.iterator();
                            if (listenerIterator.hasNext()) {
                                // Any registered back listener fails this cast.
                                listenerIterator.next().getClass();
                                throw new ClassCastException();
                            }
                        }
                    }
                    // State is published even when no callback was found, so observers of the
                    // registry state see every progress event from the owning input.
                    final ProgressState progressState = new ProgressState(eventData);
                    final StateCell state = registry.state;
                    state.updateState(null, progressState);
                    return;
                }
                break;
            }
            default: {
                final HostActivity activity = (HostActivity) this.target;
                if (activity.shouldHandle("updateBackGestureProgress")) {
                    activity.delegate.ensureAlive();
                    final Engine engine = activity.delegate.engine;
                    if (engine != null) {
                        final BackGestureChannel channel = engine.backGestureChannel;
                        channel.getClass();
                        // Each update builds a new argument map from the event and does not wait
                        // for a reply.
                        final HashMap arguments = BackGestureChannel.argumentsOf(backEvent);
                        channel.methodChannel.invokeMethod("updateBackGestureProgress", arguments, null);
                        return;
                    }
                    Log.w("FlutterActivityAndFragmentDelegate", "Invoked updateBackGestureProgress() before FlutterFragment was attached to an Activity.");
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onBackCancelled() {
        switch (this.kind) {
            case 0: {
                // Unlike start and progress, cancel takes no event, so there is nothing to
                // null-check or convert.
                final PlatformBackInput input = (PlatformBackInput) this.target;
                final InputDispatcher dispatcher = input.dispatcher;
                if (dispatcher == null) {
                    throw new IllegalStateException("This input is not added to any dispatcher.");
                }
                // A cancel with no prior start first reports a start with null event data, so the
                // dispatcher sees a start before the cleanup below.
                if (!input.inProgress) {
                    dispatcher.onInputStarted(input, null);
                }
                final BackHandlerRegistry registry = dispatcher.registry;
                // Cleanup runs only when this input owns the registry at priority -1.
                if (input.equals(registry.currentInput) && -1 == registry.currentPriority) {
                    BackCallback callback = registry.currentCallback;
                    if (callback == null) {
                        callback = registry.findCallback(-1);
                    }
                    // The ownership fields are reset before handleCancel runs, so the callback
                    // sees a registry with no current input and priority back at 0.
                    registry.currentCallback = null;
                    registry.currentPriority = 0;
                    registry.currentInput = null;
                    if (callback != null) {
                        callback.handleCancel();
                    }
                    final StateCell state = registry.state;
                    // Publishing IdleState marks the end of the gesture for state observers.
                    state.updateState(null, IdleState.INSTANCE);
                }
                // The flag is cleared even when another input owned the registry, so the next
                // onBackStarted begins a new gesture.
                input.inProgress = false;
                break;
            }
            default: {
                final HostActivity activity = (HostActivity) this.target;
                if (activity.shouldHandle("cancelBackGesture")) {
                    activity.delegate.ensureAlive();
                    final Engine engine = activity.delegate.engine;
                    if (engine != null) {
                        // Like commitBackGesture, cancelBackGesture carries no arguments.
                        engine.backGestureChannel.methodChannel.invokeMethod("cancelBackGesture", null, null);
                    }
                    else {
                        Log.w("FlutterActivityAndFragmentDelegate", "Invoked cancelBackGesture() before FlutterFragment was attached to an Activity.");
                    }
                    break;
                }
                break;
            }
        }
    }
}
