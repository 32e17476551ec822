/*
 * Robolectric tests of the daily horoscope screen against the API replacement that TestSupport
 * runs. Expected values come straight from the replacement: served posts the same query the
 * screen's pages use and parses the answer with Gson, so the tests compare what is shown with what
 * is served rather than with fixed text. page moves the pager to a page and returns its fragment
 * view, and since page text arrives through network callbacks on the main looper, each check waits
 * with idleUntil first. Tests cover the text, date, title and special line of all four pages, the
 * stored-text fallback with the server stopped, tab buttons following the pager, and the share and
 * back buttons.
 */
package leo.daily.horoscopes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static leo.daily.horoscopes.TestSupport.pageView;
import static leo.daily.horoscopes.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.TestSupport;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;

@RunWith(RobolectricTestRunner.class)
public class DailyHoroscopeActivityTest {

    /**
     * Touching TestSupport loads it, and its static initialiser starts the server and sets
     * horoscope.api before any activity is built and reads that setting.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Expected data for one page: the same all_data.php query with categ_type set to the page
     * index, 0 for today through 3 for the month.
     */
    private static GetDailyHoroDescResponse served(int page) {
        return new Gson().fromJson(TestSupport.post("all_data.php", "horoscope=1&horo_type=4&categ_type=" + page),
                GetDailyHoroDescResponse.class);
    }

    /**
     * Moving the pager first makes sure the page's fragment exists before it is looked up by its
     * pager tag.
     */
    private static View page(DailyHoroscopeActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.viewpager_daily)).setCurrentItem(page);
        return pageView(activity, R.id.viewpager_daily, page);
    }

    @Test
    public void eachPageShowsItsTextDateAndSpecialLine() {
        DailyHoroscopeActivity activity = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
        // Indexed like the pager, so titles[i] is the label expected on page i.
        String[] titles = {"Today", "Tomorrow", "Week", "Month"};
        for (int i = 0; i < 4; i++) {
            final View page = page(activity, i);
            // The content view stays empty until the page's request returns, so waiting for text
            // means the data has arrived.
            TestSupport.idleUntil(() -> !text(page, R.id.content).isEmpty());
            GetDailyHoroDescResponse served = served(i);
            assertEquals(served.horoscope, text(page, R.id.content));
            assertEquals(served.dailyDate, text(page, R.id.tv_daily_date));
            assertEquals(titles[i], text(page, R.id.tv_dailyhorotype));
            assertEquals("Лев", text(page, R.id.tv_horoname));
            // An empty special line must hide its view rather than show an empty text.
            if (served.dailySpecial.isEmpty()) {
                assertEquals(View.GONE, page.findViewById(R.id.tv_daily_special).getVisibility());
            } else {
                assertEquals(served.dailySpecial, text(page, R.id.tv_daily_special));
            }
        }
        // The week's data has no special line, the others have one.
        assertEquals(View.GONE, page(activity, 2).findViewById(R.id.tv_daily_special).getVisibility());
        assertEquals(View.VISIBLE, page(activity, 3).findViewById(R.id.tv_daily_special).getVisibility());
    }

    @Test
    public void cachedTextServesWhenTheServerFails() {
        // The first activity loads page 0 while the server runs; the second, built after
        // stopServer, can only show that same text if it comes from what the first load stored.
        DailyHoroscopeActivity first = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
        final View online = page(first, 0);
        TestSupport.idleUntil(() -> !text(online, R.id.content).isEmpty());
        String served = text(online, R.id.content);

        // Stopped inside try so finally always restarts it on the same port for the tests that
        // follow.
        TestSupport.stopServer();
        try {
            DailyHoroscopeActivity second = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
            final View offline = page(second, 0);
            TestSupport.idleUntil(() -> !text(offline, R.id.content).isEmpty());
            assertEquals(served, text(offline, R.id.content));
        } finally {
            TestSupport.restartServer();
        }
    }

    @Test
    public void tabsFollowClicksSwipesAndTheTabExtra() {
        // The tab extra picks the starting page: 2 opens the week page and selects
        // btn_daily_weekly, leaving today unselected.
        Intent intent = new Intent().putExtra("tab", 2);
        DailyHoroscopeActivity activity = Robolectric.buildActivity(DailyHoroscopeActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_daily);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_daily_weekly).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_today).isSelected());

        // A button click moves the pager, here to page 1, and moves the selection with it.
        activity.findViewById(R.id.btn_daily_tomorrow).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_daily_tomorrow).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_weekly).isSelected());

        // Setting the item directly stands in for a swipe; the buttons must follow the pager, so
        // monthly becomes selected.
        pager.setCurrentItem(3);
        assertTrue(activity.findViewById(R.id.btn_daily_monthly).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_tomorrow).isSelected());
    }

    @Test
    public void shareSendsTheFirstParagraphAndStoreLinkAndBackFinishes() {
        DailyHoroscopeActivity activity = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
        final View page = page(activity, 0);
        TestSupport.idleUntil(() -> !text(page, R.id.content).isEmpty());

        // On this screen the ry_main_toptab_home view is the share button, as the ACTION_SEND
        // intent it starts shows.
        activity.findViewById(R.id.ry_main_toptab_home).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the first line of the served text is shared, joined to the store link by a newline.
        String firstParagraph = served(0).horoscope.split("\n")[0];
        assertEquals(firstParagraph + "\n" + activity.getString(R.string.http_market_link),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // ly_back finishes the activity.
        activity.findViewById(R.id.ly_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
