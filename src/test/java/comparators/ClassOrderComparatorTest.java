/*
 * Checks that ClassOrderComparator orders elements by where their class stands in a given list, B
 * before A here giving -1. Two classes absent from the list compare equal, even when one is an
 * anonymous subclass of the other. Null sorts before any element and equals null, and a null list
 * is refused at construction.
 */
package comparators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import model.Element;

import org.junit.Test;

public class ClassOrderComparatorTest {
  static class A implements Element { }
  static class B implements Element { }
  static class C implements Element { }

  @Test
  public void ordersByListedClass() {
    final List<Class<?>> order = Arrays.asList(B.class, A.class);
    final ClassOrderComparator comparator = new ClassOrderComparator(order);
    assertEquals(-1, comparator.compare(new B(), new A()));
    assertEquals(1, comparator.compare(new A(), new B()));
    assertEquals(0, comparator.compare(new A(), new A()));
    assertEquals(0, comparator.compare(new C(), new C() { }));
    assertEquals(0, comparator.compare(new C() { }, new C()));
    assertEquals(0, comparator.compare(null, null));
    assertEquals(1, comparator.compare(new A(), null));
    assertEquals(-1, comparator.compare(null, new A()));
  }

  @Test
  public void refusesNullOrder() {
    assertThrows(NullPointerException.class, () -> new ClassOrderComparator(null));
  }
}
