package app.callaudio;

import android.app.Activity;

import com.lenavireclem.app.MainActivity;

/**
 * Sets ({@code kind} 0) or clears the secure window flag (8192) of the activity.
 */
public final class WindowFlagSetter implements Runnable {
    public final int kind;
    public final MainActivity activity;

    /**
     * The activity comes before the kind here, unlike the kind-first constructors of the sibling
     * classes.
     */
    public WindowFlagSetter(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        final Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // Window failures are swallowed, so this runnable never throws. The flag simply
                // stays unchanged.
                try {
                    activity.getWindow().setFlags(8192, 8192);
                }
                catch (final Exception ex) {
                    return;
                }
                break;
            }
            default: {
                try {
                    activity.getWindow().clearFlags(8192);
                }
                catch (final Exception ex2) {
                }
                break;
            }
        }
    }
}
