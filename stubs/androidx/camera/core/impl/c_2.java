// Stand-in for CameraX's config option key, under the name the code gives it.
package androidx.camera.core.impl;

/**
 * An option key: its id, the class of its value and an optional token.
 */
public final class c_2 {
    public final String id;
    public final Class<?> valueClass;
    public final Object token;

    public c_2(final String id, final Class<?> valueClass, final Object token) {
        this.id = id;
        this.valueClass = valueClass;
        this.token = token;
    }
}
