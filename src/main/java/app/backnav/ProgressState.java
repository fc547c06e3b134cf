package app.backnav;

/**
 * The back state while a gesture is in progress.
 */
public final class ProgressState {
    public final BackEventData event;

    public ProgressState(final BackEventData event) {
        this.event = event;
    }
}
