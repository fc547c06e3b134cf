// Stand-in for the model's element type, the values that ClassOrderComparator orders.
package model;

/**
 * An element of the model.
 */
public interface Element {
}
