package app.backnav;

import navigation.InputDispatcher;

/**
 * The platform's back gestures as an input of an {@link InputDispatcher}.
 */
public class PlatformBackInput {
    /** Set when the input is added to a dispatcher. */
    public InputDispatcher dispatcher;
    public boolean inProgress;

    /**
     * Completes the gesture through the dispatcher.
     */
    public void onBackCompleted() {
        final InputDispatcher dispatcher = this.dispatcher;
        if (dispatcher == null) {
            throw new IllegalStateException("This input is not added to any dispatcher.");
        }
        dispatcher.onInputCompleted(this);
        this.inProgress = false;
    }
}
