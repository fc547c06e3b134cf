// Stand-in for Flutter's loader task.
package engine;

/**
 * A task run for the engine over the loader's state.
 */
public class EngineTask {
    public Object state;
}
