// Stand-in for AppCompat's activity delegate.
package compat;

/**
 * Handles back for an AppCompat activity.
 */
public class CompatDelegate {
    public boolean backHandled;

    public void handleBack() {
        this.backHandled = true;
    }
}
