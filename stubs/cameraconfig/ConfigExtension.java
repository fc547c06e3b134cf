// Stand-in for CameraX's config extension marker.
package cameraconfig;

/**
 * Marks a config that extends another.
 */
public interface ConfigExtension {
}
