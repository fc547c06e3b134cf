// Stand-in for AndroidX Fragment's runner of pending operations.
package operation;

/**
 * Runs the operations handed to it.
 */
public class OperationRunner {
    public void execute(final Runnable operation) {
        operation.run();
    }
}
