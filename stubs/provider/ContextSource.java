// Stand-in for the share plug-in's holder of its activity and context.
package provider;

/**
 * The activity, when there is one, and the context of the share plug-in.
 */
public class ContextSource {
    public final Object activity;
    public final Object context;

    public ContextSource(final Object activity, final Object context) {
        this.activity = activity;
        this.context = context;
    }
}
