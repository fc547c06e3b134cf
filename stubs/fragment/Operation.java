// Stand-in for AndroidX's special-effects operation.
package fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment operation and its effects.
 */
public class Operation {
    public final List<OperationEffect> effects = new ArrayList<>();
}
