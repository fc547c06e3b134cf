// Stand-in for AndroidX Activity's executor slot that holds one pending runnable.
package activity;

/**
 * Holds the runnable waiting to run.
 */
public class RunnableSlot {
    public Runnable pending;
}
