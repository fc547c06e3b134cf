// Stand-in for CameraX's readable config, under the name the code gives it.
package androidx.camera.core.impl;

/**
 * A config that hands out its options.
 */
public interface H_2 {
    A_2 getConfig();
}
