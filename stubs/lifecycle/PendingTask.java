// Stand-in for AndroidX's pending task; hands on to the JDK's CompletableFuture.
package lifecycle;

import java.util.concurrent.CompletableFuture;

/**
 * A task that is completed when its work is done.
 */
public class PendingTask extends CompletableFuture<Void> {
    public void complete() {
        complete(null);
    }
}
