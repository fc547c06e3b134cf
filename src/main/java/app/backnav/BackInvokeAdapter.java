/*
 * Forwards the platform's back-invoked event to one of four targets. The integer kind, fixed at
 * construction, decides both how target is cast and which method runs.
 */
package app.backnav;

import android.window.OnBackInvokedCallback;

import compat.CompatDelegate;

import embedding.HostActivity;

/**
 * Forwards {@link OnBackInvokedCallback#onBackInvoked()} to a target chosen by {@code kind}.
 */
public final class BackInvokeAdapter implements OnBackInvokedCallback {
    /**
     * Selects the branch in onBackInvoked: 0, 1, 2, or any other value for the default. The
     * runtime type of target must match the branch, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public BackInvokeAdapter(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onBackInvoked() {
        switch (this.kind) {
            case 0: {
                ((PlatformBackInput) this.target).onBackCompleted();
                break;
            }
            case 1: {
                ((CompatDelegate) this.target).handleBack();
                break;
            }
            case 2: {
                ((Runnable) this.target).run();
                break;
            }
            // Every kind outside 0 to 2, negatives included, lands here, so target must then be a
            // HostActivity.
            default: {
                ((HostActivity) this.target).onBackPressed();
                break;
            }
        }
    }
}
