// Stand-in for AndroidX WorkManager's scheduler.
package work;

/**
 * Schedules work on its executor.
 */
public class WorkScheduler {
    public Object executor;
}
