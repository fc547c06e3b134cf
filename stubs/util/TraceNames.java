// Stand-in for the tracing library's section-name helper.
package util;

/**
 * Fits names to the platform trace.
 */
public final class TraceNames {
    /** The longest section name the platform trace takes. */
    private static final int MAX_LENGTH = 127;

    private TraceNames() {
    }

    public static String prepare(final String name) {
        return name.length() <= MAX_LENGTH ? name : name.substring(0, MAX_LENGTH);
    }
}
