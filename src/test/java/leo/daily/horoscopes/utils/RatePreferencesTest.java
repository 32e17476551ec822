/*
 * Checks that RatePreferences keeps its three flags and the last-shown time apart from one
 * another. Every value starts false or 0, and setting one flag leaves the flags not yet set still
 * false.
 */
package leo.daily.horoscopes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatePreferencesTest {

    @Test
    public void flagsAndLastShownTimeAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        // Each Robolectric test gets a fresh application with empty preferences, so these defaults
        // hold.
        assertFalse(RatePreferences.isDialogOff(context));
        assertFalse(RatePreferences.isFirstlyShowed(context));
        assertFalse(RatePreferences.isFirstlyPlaid(context));
        assertEquals(0, RatePreferences.getLastTimeShowed(context));

        RatePreferences.turnOffRateDialog(context);
        assertTrue(RatePreferences.isDialogOff(context));
        assertFalse(RatePreferences.isFirstlyShowed(context));
        RatePreferences.firstlyShowed(context);
        assertTrue(RatePreferences.isFirstlyShowed(context));
        assertFalse(RatePreferences.isFirstlyPlaid(context));
        RatePreferences.firstlyPlaid(context);
        assertTrue(RatePreferences.isFirstlyPlaid(context));
        // The value is above the int range, so reading it back unchanged shows it is stored as a
        // long without truncation.
        RatePreferences.setLastTimeShowed(context, 1766052000000L);
        assertEquals(1766052000000L, RatePreferences.getLastTimeShowed(context));
    }
}
