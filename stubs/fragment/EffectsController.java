// Stand-in for AndroidX's special-effects controller of a fragment container.
package fragment;

import java.util.ArrayList;

/**
 * The operations running on a container.
 */
public class EffectsController {
    public final ArrayList<Operation> operations = new ArrayList<>();
    public final Object container;

    public EffectsController(final Object container) {
        this.container = container;
    }
}
