// Stand-in for Flutter's host activity: on create it makes its delegate and engine, lets the subclass configure the engine and registers its back callback.
package embedding;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.window.OnBackInvokedDispatcher;

import app.backnav.BackInvokeAdapter;
import app.backnav.PredictiveBackCallback;

import engine.Engine;

/**
 * An activity that hosts an engine.
 */
public class HostActivity extends Activity {
    private static final String TAG = "HostActivity";

    public Delegate delegate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.delegate = new Delegate(this);
        this.delegate.engine = new Engine();
        configureEngine(this.delegate.engine);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, new PredictiveBackCallback(1, this));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, new BackInvokeAdapter(3, this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.delegate.engine = null;
    }

    /** Lets the subclass register its channels on the engine. */
    public void configureEngine(final Engine engine) {
    }

    /** Whether an event still reaches the delegate. */
    public boolean shouldHandle(final String event) {
        if (this.delegate == null) {
            Log.w(TAG, event + " called before the delegate was made.");
            return false;
        }
        return true;
    }

    /**
     * Holds the engine while the activity is attached.
     */
    public static final class Delegate {
        public final HostActivity host;
        public Engine engine;

        Delegate(final HostActivity host) {
            this.host = host;
        }

        public void ensureAlive() {
            if (this.host == null) {
                throw new IllegalStateException("The delegate has no host.");
            }
        }
    }
}
