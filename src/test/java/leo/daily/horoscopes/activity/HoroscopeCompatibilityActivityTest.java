/*
 * Robolectric test of the compatibility screen, whose pages pair Leo with each sign in zodiac
 * order. It checks the pair title and that the shown text appears in what the API replacement
 * returns for that page, that tapping a bar button moves the pager and the selection, and that
 * share sends the current page's full text with the store link. page waits for the fragment's
 * text, since it arrives through a network callback on the main looper.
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
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeCompatibilityActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Takes no pager move: page 0 exists from the start and page 5 exists after its bar button is
     * clicked.
     */
    private static View page(HoroscopeCompatibilityActivity activity, int page) {
        final View view = pageView(activity, R.id.viewpager_daily, page);
        TestSupport.idleUntil(() -> !text(view, R.id.content).isEmpty());
        return view;
    }

    @Test
    public void pagesShowLeoWithEachPartnerAndShareTheText() {
        HoroscopeCompatibilityActivity activity = Robolectric.buildActivity(HoroscopeCompatibilityActivity.class).setup().get();
        View aries = page(activity, 0);
        // Page 0 pairs Leo with Aries, the first sign of the Horoscope order.
        assertEquals("Лев + Овен", text(aries, R.id.tv_horotype_sign));
        // contains rather than equals, because the raw answer is the whole JSON reply around the
        // text.
        assertTrue(TestSupport.post("all_data.php", "horoscope=5&horo_type=4&categ_type=0")
                .contains(text(aries, R.id.content)));

        LinearLayout bar = activity.findViewById(R.id.ly_bar);
        // Tab buttons sit at even child indexes of the bar, so page 5 is child 2 * 5 = 10.
        bar.getChildAt(2 * 5).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager_daily);
        assertEquals(5, pager.getCurrentItem());
        assertTrue(bar.getChildAt(10).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
        View virgo = page(activity, 5);
        assertEquals("Лев + Дева", text(virgo, R.id.tv_horotype_sign));
        assertTrue(TestSupport.post("all_data.php", "horoscope=5&horo_type=4&categ_type=5")
                .contains(text(virgo, R.id.content)));

        activity.findViewById(R.id.ry_main_toptab_home).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Unlike the daily screen, the whole page text is shared, then a newline and the store
        // link.
        assertEquals(text(virgo, R.id.content) + "\n" + activity.getString(R.string.http_market_link),
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ly_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
