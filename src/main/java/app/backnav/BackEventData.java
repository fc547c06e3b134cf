package app.backnav;

/**
 * What a back event tells: touch point, progress and the edge it started from.
 */
public final class BackEventData {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;

    public BackEventData(final float touchX, final float touchY, final float progress, final int swipeEdge) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }
}
