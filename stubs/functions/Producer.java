// Stand-in for the Kotlin runtime's zero-argument function type.
package functions;

/**
 * Produces a value.
 */
public interface Producer {
    Object produce();
}
