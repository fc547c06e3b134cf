// Stand-in for Flutter's native engine bridge.
package loader;

/**
 * Calls into the engine.
 */
public interface EngineBridge {
    void prefetchDefaultFontManager();
}
