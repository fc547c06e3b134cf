// Stand-in for Flutter's method call: a method name and its arguments.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A call of a named method with its arguments.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(final String method, final Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under {@code key} when the arguments are a map, else null.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(final String key) {
        return this.arguments instanceof Map ? (T) ((Map<?, ?>) this.arguments).get(key) : null;
    }
}
