// Stand-in for AndroidX's navigation-event dispatcher: hands an input's gestures to the registry's callbacks.
package navigation;

import activity.BackCallback;

import app.backnav.BackEventData;
import app.backnav.BackHandlerRegistry;
import app.backnav.IdleState;
import app.backnav.PlatformBackInput;

import java.util.Collections;

/**
 * Dispatches the gestures of its inputs.
 */
public class InputDispatcher {
    public final BackHandlerRegistry registry = new BackHandlerRegistry();

    public void addInput(final PlatformBackInput input) {
        input.dispatcher = this;
    }

    /** Makes the input the current one, with the callback of the highest priority. */
    public void onInputStarted(final PlatformBackInput input, final BackEventData event) {
        final int priority = this.registry.callbacks.isEmpty() ? 0 : Collections.max(this.registry.callbacks.keySet());
        this.registry.currentInput = input;
        this.registry.currentPriority = priority;
        this.registry.currentCallback = this.registry.findCallback(priority);
    }

    /** Completes the input's gesture: its callback handles back and the registry goes idle. */
    public void onInputCompleted(final PlatformBackInput input) {
        if (!input.inProgress) {
            onInputStarted(input, null);
        }
        final BackCallback callback = this.registry.currentCallback;
        this.registry.currentInput = null;
        this.registry.currentPriority = 0;
        this.registry.currentCallback = null;
        if (callback != null) {
            callback.handleBack();
        }
        this.registry.state.updateState(null, IdleState.INSTANCE);
    }
}
