// Stand-in for the Kotlin stdlib's MutableCollection.addAll; hands on to it.
package collections;

import kotlin.collections.CollectionsKt;

import java.util.Collection;

/**
 * Adds elements to collections.
 */
public final class CollectionAdditions {
    private CollectionAdditions() {
    }

    public static <T> boolean addAll(final Collection<? super T> collection, final Iterable<? extends T> elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
