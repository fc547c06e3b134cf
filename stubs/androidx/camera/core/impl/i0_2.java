// Stand-in for CameraX's use case config, under the name the code gives it.
package androidx.camera.core.impl;

/**
 * A use case config.
 */
public interface i0_2 {
}
