package app.trace;

import util.TraceNames;

import android.os.Trace;

/**
 * Helpers for platform trace sections.
 */
public abstract class TraceSections implements AutoCloseable {

    /**
     * Shortens a section name longer than 123 characters to its first 124
     * characters followed by "...".
     */
    public static String truncate(final String input) {
        // A 123-character name is kept as is. A 124-character name keeps every character and gains
        // "...", giving 127.
        return input.length() < 124 ? input : input.substring(0, 124).concat("...");
    }

    /**
     * Begins a trace section named after {@code sectionName}, shortened by
     * {@link #truncate(String)}.
     */
    public static void traceSection(final String sectionName) {
        Trace.beginSection(TraceNames.prepare(truncate(sectionName)));
    }
}
