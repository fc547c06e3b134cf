/*
 * Toggles FLAG_SECURE on the activity's window as a Runnable, so the change can be posted to run
 * later. Kind 0 sets the flag and any other kind clears it. Both branches swallow exceptions from
 * getWindow or the flag call, so a failed toggle leaves the flag unchanged without any report.
 */
package app.callaudio;

import android.view.WindowManager;

import com.lenavireclem.app.MainActivity;

/**
 * Sets ({@code kind} 0) or clears the secure window flag of the activity.
 */
public final class WindowFlagSetter implements Runnable {
    public final int kind;
    public final MainActivity activity;

    /**
     * The activity comes first and the kind second, the reverse of the other kind-based
     * constructors.
     */
    public WindowFlagSetter(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                try {
                    // Passing FLAG_SECURE as both value and mask changes only that bit and leaves
                    // the other window flags as they were.
                    this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                }
                catch (final Exception ex) {
                    return;
                }
                break;
            }
            default: {
                try {
                    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                catch (final Exception ex2) {
                }
                break;
            }
        }
    }
}
