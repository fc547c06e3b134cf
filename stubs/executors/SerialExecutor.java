// Stand-in for AndroidX WorkManager's serial executor.
package executors;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Queues tasks to run one at a time, in order.
 */
public class SerialExecutor {
    public final Queue<Object> tasks = new ArrayDeque<>();

    public void submit(final Object task) {
        this.tasks.add(task);
    }
}
