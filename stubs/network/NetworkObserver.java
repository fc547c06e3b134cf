// Stand-in for the media library's network type observer.
package network;

import java.lang.ref.WeakReference;

/**
 * Tells a weakly held listener about the network type its monitor sees.
 */
public class NetworkObserver {
    public final WeakReference<Object> listenerRef;
    public final Monitor monitor = new Monitor();

    public NetworkObserver(final Object listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Keeps the current network type.
     */
    public static class Monitor {
        public int type;

        public int networkType() {
            return this.type;
        }
    }
}
