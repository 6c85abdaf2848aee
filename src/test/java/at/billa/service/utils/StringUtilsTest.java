/*
 * Unit checks for the string helpers: distance formatting, and the spoken form of opening-hours
 * text, which is resolved against the Robolectric application's resources.
 */
package at.billa.service.utils;

import static org.junit.Assert.assertEquals;

import at.billa.service.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StringUtilsTest extends AppTest {

    @Test
    public void formatDistance() {
        // Expected values: 850.4 m stays in whole metres, 2399 m becomes 2.3km with the decimal
        // cut rather than rounded, and 12600 m rounds to a whole 13km.
        assertEquals("850m", StringUtils.formatDistance(850.4f));
        assertEquals("2.3km", StringUtils.formatDistance(2399f));
        assertEquals("13km", StringUtils.formatDistance(12600f));
    }

    @Test
    public void openingHoursAreSpelledOut() {
        assertEquals("Monday to Friday 8:00 to 20:00",
                StringUtils.getDaysContentDescription("Mo-Fr 8:00-20:00", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void textWithoutHoursStaysAsItIs() {
        assertEquals("closed", StringUtils.getDaysContentDescription("closed", RuntimeEnvironment.getApplication()));
    }
}
