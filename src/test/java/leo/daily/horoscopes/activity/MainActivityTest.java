/*
 * Checks the launcher path: the manifest's launch intent must name MainActivity, App must have
 * been created with its executor, and each of the four buttons must start its screen, which is
 * then built with that very intent to show it opens. Buttons and screens are paired by index in
 * two arrays.
 */
package leo.daily.horoscopes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        // Loads TestSupport so the server runs and horoscope.api is set before screens that fetch
        // data start.
        TestSupport.server();
    }

    @Test
    public void launcherOpensEachHoroscopeScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric answers this from the app's manifest, so it shows which activity holds the
        // launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // A non-null executor shows Robolectric ran App.onCreate for the test application.
        assertNotNull(App.getInstance().getExecutorService());

        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] buttons = {R.id.btn_daily, R.id.btn_yearly, R.id.btn_compatibility, R.id.btn_zodiac};
        Class<?>[] screens = {DailyHoroscopeActivity.class, HoroscopeYearlyActivity.class,
                HoroscopeCompatibilityActivity.class, NewHoroscopeZodiacActivity.class};
        // buttons[i] must open screens[i]; adding a button needs an entry at the same index in
        // both arrays.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // asSubclass turns Class<?> into the Activity subtype buildActivity requires; building
            // with the started intent checks the screen survives its own start.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertNotNull(screen.getWindow().getDecorView());
        }
    }
}
