package comparators;

import model.Element;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.List;

/**
 * This Comparator sorts instances of different classes according to the provided class order;
 * instances of the same class compare as equal. A {@code null} element sorts before a non-null one.
 */
public final class ClassOrderComparator
    implements Comparator<Element> {
  /**
   * The list is kept as given, so later changes to it change the ordering.
   */
  public final List<Class<?>> order;

  /**
   * Creates the comparator
   *
   * @param order the order priority
   */
  public ClassOrderComparator(final List<Class<?>> order) {
    Intrinsics.checkNotNullParameter(order, "order");

    this.order = order;
  }

  @Override
  public int compare(final Element a,
                     final Element b) {
    if (a == null && b == null) {
      return 0;
    } else if (a != null && b != null) {
      final Class<?> aClass = a.getClass();
      final Class<?> bClass = b.getClass();

      if (aClass.equals(bClass)) {
        return 0;
      }

      // The first listed class that matches either side decides, and a class listed earlier sorts
      // first.
      for (final Class<?> filterClass : this.order) {
        if (Intrinsics.areEqual(filterClass, aClass)
            || Intrinsics.areEqual(filterClass, bClass)) {
          return (Intrinsics.areEqual(filterClass, aClass) ? -1 : 1);
        }
      }

      // Reached when neither class is listed; unlisted classes compare as equal.
      return 0;
    } else if (a != null) {
      return 1;
    } else {
      return -1;
    }

  }

}
