package app.backnav;

import activity.BackCallback;

import common.StateCell;

import java.util.HashMap;
import java.util.Map;

/**
 * The back callbacks by priority, the gesture in progress and the published back state.
 */
public class BackHandlerRegistry {
    public final Map<Integer, BackCallback> callbacks = new HashMap<>();
    public final StateCell state = new StateCell(IdleState.INSTANCE);
    public PlatformBackInput currentInput;
    public int currentPriority;
    public BackCallback currentCallback;

    public BackCallback findCallback(final int priority) {
        return this.callbacks.get(priority);
    }
}
