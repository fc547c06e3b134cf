// Stand-in for Flutter's loader state.
package loader;

/**
 * The loader's state: its bridge to the engine.
 */
public class LoaderState {
    public EngineBridge jni;
}
