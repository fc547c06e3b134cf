// Stand-in for CameraX's options bundle, under the name the code gives it.
package androidx.camera.core.impl;

/**
 * An options bundle.
 */
public class P_2 implements A_2 {
}
