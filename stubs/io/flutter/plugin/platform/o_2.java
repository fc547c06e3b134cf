// Stand-in for Flutter's platform plugin, under the name the code gives it.
package io.flutter.plugin.platform;

/**
 * Takes a flag from its caller.
 */
public interface o_2 {
    void f(boolean flag);
}
