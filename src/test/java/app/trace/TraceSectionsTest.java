/*
 * Checks where TraceSections.truncate cuts a name, and that traceSection opens the cut name. A
 * 123-character name stays as it is. Names of 126 and 128 characters both become their first 124
 * characters plus "...", which is 127 characters.
 */
package app.trace;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TraceSectionsTest {
    private static final String NAME_123 = String.join("", Collections.nCopies(123, "a"));

    @Test
    public void truncateKeepsShortNamesAndShortensLongOnes() {
        assertEquals(NAME_123, TraceSections.truncate(NAME_123));
        assertEquals(NAME_123 + "b...", TraceSections.truncate(NAME_123 + "bcd"));
    }

    @Test
    public void traceSectionBeginsTheShortenedSection() {
        TraceSections.traceSection(NAME_123 + "bcdef");
        // peekLast is the section opened most recently.
        assertEquals(NAME_123 + "b...", ShadowTrace.getCurrentSections().peekLast());
    }
}
