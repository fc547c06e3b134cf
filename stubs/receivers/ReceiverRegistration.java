// Stand-in for AndroidX's record of a registered broadcast receiver.
package receivers;

/**
 * A receiver and the context it is registered with.
 */
public class ReceiverRegistration {
    public final Object context;
    public final Object receiver;

    public ReceiverRegistration(final Object context, final Object receiver) {
        this.context = context;
        this.receiver = receiver;
    }
}
