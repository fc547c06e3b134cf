package app.backnav;

/**
 * The back state when no gesture is in progress.
 */
public final class IdleState {
    public static final IdleState INSTANCE = new IdleState();

    private IdleState() {
    }
}
