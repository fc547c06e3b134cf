// Stand-in for the Kotlin stdlib's toSet and toList; hands on to them.
package collections;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Set;

/**
 * Copies iterables into sets and lists.
 */
public final class ListConversions {
    private ListConversions() {
    }

    public static <T> Set<T> toSet(final Iterable<? extends T> elements) {
        return CollectionsKt.toSet(elements);
    }

    public static <T> List<T> toList(final Iterable<? extends T> elements) {
        return CollectionsKt.toList(elements);
    }
}
