// Stand-in for AndroidX's connectivity broadcast receiver.
package connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives connectivity broadcasts for its host's controller.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public final Settings settings = new Settings();
    public final Host host = new Host();

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }

    /**
     * Whether the receiver acts.
     */
    public static class Settings {
        public boolean enabled;
    }

    /**
     * Owns the controller.
     */
    public static class Host {
        public Controller controller;
    }

    /**
     * Updated with a state.
     */
    public interface Controller {
        void update(int state, boolean notify);
    }
}
