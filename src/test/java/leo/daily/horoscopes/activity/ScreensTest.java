/*
 * Robolectric tests of the zodiac, yearly and video screens and the comment bottom sheet, run
 * against the API replacement from TestSupport. The zodiac test empties the replacement and seeds
 * its comment thread first, so the count it expects depends on nothing earlier tests posted. Views
 * without ids are reached by child position in their parent, and anything loaded over the network
 * is awaited with idleUntil before it is checked. The video test stops the server for its failure
 * case and always restarts it in finally so later tests still have one.
 */
package leo.daily.horoscopes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static leo.daily.horoscopes.TestSupport.pageView;
import static leo.daily.horoscopes.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.TestSupport;
import leo.daily.horoscopes.fragment.BottomCommentsFragment;

/** The zodiac, yearly and video screens, and the comment bottom sheet. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void startServer() {
        // Loads TestSupport so the server runs and horoscope.api is set before any screen is
        // built.
        TestSupport.server();
    }

    @Test
    public void zodiacScreenShowsTheSignTextCommentsAndShares() {
        // A fresh replacement has no comments, so the 11 seeded here are the only ones on thread
        // type 3, the block number of the zodiac screen.
        TestSupport.emptyServer();
        TestSupport.seedComments(3, "4", 11);
        // Opened through the launcher button so the zodiac screen gets the same intent the app
        // would give it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_zodiac).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        NewHoroscopeZodiacActivity zodiac = Robolectric.buildActivity(NewHoroscopeZodiacActivity.class, started).setup().get();

        assertEquals("Лев", text(zodiac.getWindow().getDecorView(), R.id.tv_horotype_sign));
        assertEquals(zodiac.getString(R.string.zodiac_characteristic_content), text(zodiac.getWindow().getDecorView(), R.id.content));
        final RecyclerView list = zodiac.findViewById(R.id.commentsPart).findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Of the 11 seeded comments the first load lists 10, with Comment 1 at position 0.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Comment 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_comment_content)).getText().toString());

        // The header row has no ids for its buttons: child 0 is back and child 2 is share, counted
        // in the title's parent.
        ViewGroup header = (ViewGroup) zodiac.findViewById(R.id.tv_horotype_sign).getParent();
        header.getChildAt(2).performClick();
        Intent share = shadowOf(zodiac).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The zodiac screen shares only the store link.
        assertEquals(zodiac.getString(R.string.http_market_link), share.getStringExtra(Intent.EXTRA_TEXT));
        header.getChildAt(0).performClick();
        assertTrue(zodiac.isFinishing());
    }

    @Test
    public void yearlyScreenShowsEachTextOnItsTab() {
        HoroscopeYearlyActivity activity = Robolectric.buildActivity(HoroscopeYearlyActivity.class).setup().get();
        LinearLayout bar = activity.findViewById(R.id.ly_bar);
        ViewPager pager = activity.findViewById(R.id.viewpager_yearly);
        int[] texts = {R.string.yearly_general_content, R.string.yearly_love_content, R.string.yearly_work_content,
                R.string.yearly_money_content, R.string.yearly_health_content};
        // Nine children hold five tab buttons at even indexes 0 to 8, hence the 2 * i below.
        assertEquals(9, bar.getChildCount());
        for (int i = 0; i < texts.length; i++) {
            bar.getChildAt(2 * i).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(bar.getChildAt(2 * i).isSelected());
            assertEquals(activity.getString(texts[i]), text(pageView(activity, R.id.viewpager_yearly, i), R.id.content));
        }
        // After the loop child 8, the health tab, holds the selection, so child 0 must have lost
        // it.
        assertFalse(bar.getChildAt(0).isSelected());

        activity.findViewById(R.id.ry_main_toptab_home).performClick();
        // Health was the last page shown, so its first line is what share sends, followed by a
        // newline and the store link.
        String firstParagraph = activity.getString(R.string.yearly_health_content).split("\n")[0];
        assertEquals(firstParagraph + "\n" + activity.getString(R.string.http_market_link),
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Back through the system button also finishes this screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoButtonsOpenTheClipListAndATapOpensTheVideo() {
        // Tab 3 opens on the month page so its fragment, and the mecyac button in it, exist at
        // once.
        Intent month = new Intent().putExtra("tab", 3);
        DailyHoroscopeActivity daily = Robolectric.buildActivity(DailyHoroscopeActivity.class, month).setup().get();
        pageView(daily, R.id.viewpager_daily, 3).findViewById(R.id.mecyac).performClick();
        Intent monthly = shadowOf(daily).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), monthly.getComponent().getClassName());
        // The month page asks for clip 1 and the yearly page for clip 2.
        assertEquals(1, monthly.getIntExtra("clip", 0));

        HoroscopeYearlyActivity yearly = Robolectric.buildActivity(HoroscopeYearlyActivity.class).setup().get();
        pageView(yearly, R.id.viewpager_yearly, 0).findViewById(R.id.yearly_video).performClick();
        Intent yearlyClip = shadowOf(yearly).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), yearlyClip.getComponent().getClassName());
        assertEquals(2, yearlyClip.getIntExtra("clip", 0));

        YouTubeActivity videos = Robolectric.buildActivity(YouTubeActivity.class, yearlyClip).setup().get();
        final ListView list = videos.findViewById(R.id.video_list);
        // The list fills from a network callback; three titles mean the whole yearly answer has
        // arrived.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Leo: career in the new year", list.getAdapter().getItem(1));
        // Tapping row 1 must open the watch URL of the second served video.
        list.performItemClick(null, 1, 1);
        Intent watch = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://www.youtube.com/watch?v=lEo2026yEa2", watch.getDataString());

        TestSupport.stopServer();
        try {
            // With the server stopped the monthly list request fails, and the only sign of it is
            // the video_load_error toast.
            Robolectric.buildActivity(YouTubeActivity.class, monthly).setup();
            TestSupport.idleUntil(() -> videos.getString(R.string.video_load_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.restartServer();
        }
    }

    @Test
    public void bottomSheetShowsTheReplyLayoutAndKeepsTheName() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shown from a plain launcher activity, since the sheet needs only a fragment manager to
        // host it.
        BottomCommentsFragment sheet = BottomCommentsFragment.createInstance("leo", "");
        sheet.show(host.getSupportFragmentManager(), "comments");
        // show commits the fragment asynchronously, so the dialog exists only after the looper has
        // run.
        TestSupport.idleUntil(() -> sheet.getDialog() != null && sheet.getDialog().isShowing());
        assertNotNull(sheet.getView().findViewById(R.id.sendButton));

        // The name saved is the name read back.
        sheet.saveUserName("Nika");
        assertEquals("Nika", sheet.getUserName());
    }
}
