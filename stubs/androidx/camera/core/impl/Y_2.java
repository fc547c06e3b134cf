// Stand-in for a CameraX callback, under the name the code gives it.
package androidx.camera.core.impl;

/**
 * A callback with one call.
 */
public interface Y_2 {
    void a();
}
