// Stand-in for the Kotlin coroutines' mutable state flow.
package common;

/**
 * Holds a state that is replaced as a whole.
 */
public class StateCell {
    public Object value;

    public StateCell(final Object value) {
        this.value = value;
    }

    /** Sets {@code next} when the state is {@code expected}, or whatever it is when {@code expected} is null. */
    public boolean updateState(final Object expected, final Object next) {
        if (expected != null && expected != this.value) {
            return false;
        }
        this.value = next;
        return true;
    }
}
