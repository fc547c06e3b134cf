// Stand-in for CameraX's config type, under the name the code gives it.
package androidx.camera.core.impl;

/**
 * A camera config.
 */
public interface A_2 {
}
