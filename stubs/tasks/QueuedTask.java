// Stand-in for AndroidX WorkManager's queued task.
package tasks;

import work.WorkScheduler;

/**
 * A task of the given kind for a scheduler.
 */
public class QueuedTask {
    public final int kind;
    public final WorkScheduler scheduler;

    public QueuedTask(final int kind, final WorkScheduler scheduler) {
        this.kind = kind;
        this.scheduler = scheduler;
    }
}
