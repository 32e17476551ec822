/*
 * Robolectric tests of the comment block shared by the zodiac, daily, yearly and compatibility
 * screens. They run against the API replacement that TestSupport starts and points the app at.
 * Each test builds a real activity, runs the main looper until its thread has loaded, and then
 * drives the ReplyView and the comment rows by clicks. Results are read back from the views and
 * also by posting straight to the server's all_comments.php. Comments stay on the server from test
 * to test until emptyServer or restartServer replaces it, so tests that count rows either empty it
 * first or seed a thread key of their own.
 */
package leo.daily.horoscopes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static leo.daily.horoscopes.TestSupport.pageView;
import static leo.daily.horoscopes.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.TestSupport;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.utils.EmojiParser;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * sendAndWait waits for this toast; its appearance marks the server's answer to a post
     * reaching the app.
     */
    private static final String SENT = "Your comment has been sent. It will appear after moderation.";

    @BeforeClass
    public static void startServer() {
        // Touching TestSupport runs its static initializer, which starts the server and sets
        // horoscope.api before any activity is built.
        TestSupport.server();
    }

    /** The page of a pager screen: its fragment's view, once its comments have loaded. */
    private static View page(FragmentActivity activity, int pagerId, int page) {
        final View view = pageView(activity, pagerId, page);
        TestSupport.idleUntil(() -> commentsLoaded(view));
        return view;
    }

    /**
     * An empty thread never gets rows, so the visible comm_title, which carries the no-comments
     * text, also counts as loaded.
     */
    private static boolean commentsLoaded(View screen) {
        return recycler(screen).getAdapter().getItemCount() > 0
                || screen.findViewById(R.id.comm_title).getVisibility() == View.VISIBLE;
    }

    private static RecyclerView recycler(View screen) {
        return screen.findViewById(R.id.commentsPart).findViewById(R.id.recyclerView);
    }

    private static View row(View screen, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // row() is called only for rows on screen.
        return recycler(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the page to its bottom and tells the scroll listeners, as a user's scroll does. */
    private static void scrollToBottom(View screen) {
        ScrollView scrollView = screen.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        // The dispatch method is not part of the public API, hence the reflective call.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private static void send(View screen, String text) {
        ReplyView replyView = screen.findViewById(R.id.constraintLayout3);
        ((EditText) replyView.findViewById(R.id.text)).setText(text);
        replyView.findViewById(R.id.sendButton).performClick();
    }

    private static void sendAndWait(View screen, String text) {
        // Clearing the toasts first keeps a leftover toast with the same text from ending the wait
        // at once.
        ShadowToast.reset();
        send(screen, text);
        TestSupport.idleUntil(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Leo's compatibility page with the given partner, its thread seeded with count comments. */
    private static View compatibilityPage(int partner, int count) {
        // The compatibility thread is type 5, keyed by Leo's index 4 and the partner's index, for
        // example "4-7". It is seeded before the activity starts, so the first load already sees
        // these comments.
        TestSupport.seedComments(5, "4-" + partner, count);
        Intent tab = new Intent().putExtra("tab", partner);
        HoroscopeCompatibilityActivity activity = Robolectric.buildActivity(HoroscopeCompatibilityActivity.class, tab).setup().get();
        return page(activity, R.id.viewpager_daily, partner);
    }

    private static View zodiacScreen() {
        Activity activity = Robolectric.buildActivity(NewHoroscopeZodiacActivity.class).setup().get();
        // The zodiac screen has no pager, so the whole content view serves as the page.
        View screen = activity.findViewById(android.R.id.content);
        TestSupport.idleUntil(() -> commentsLoaded(screen));
        return screen;
    }

    @Test
    public void commentAndReplyWrittenInTheReplyBoxAreReadBack() {
        // An empty server makes the no-comments title and the later row count of 3 independent of
        // earlier tests.
        TestSupport.emptyServer();
        View screen = zodiacScreen();
        assertEquals("No comments yet.", text(screen, R.id.comm_title));
        ReplyView replyView = screen.findViewById(R.id.constraintLayout3);
        // Nothing scrolls on this short page, so the box must show from the start.
        assertEquals(View.VISIBLE, replyView.getVisibility());
        EditText editText = replyView.findViewById(R.id.text);

        send(screen, "   ");
        // Text of only whitespace is refused with an error on the field, and nothing is sent.
        assertEquals("Enter text", editText.getError().toString());

        // With no stored name the first send asks for it, the second saves it and posts.
        send(screen, "Proud to be Leo :D");
        // The first send clears the field and switches the hint to a name prompt. The comment
        // itself is posted only once the name is given, as the rows read back below show.
        assertEquals("", editText.getText().toString());
        assertEquals("Your name", editText.getHint().toString());
        sendAndWait(screen, "Lena");
        assertEquals("Lena", replyView.getUserName());
        assertEquals("", editText.getText().toString());
        assertEquals("Write your comment", editText.getHint().toString());

        // Rebuilding the screen reloads the thread from the server, so the rows show what was
        // actually stored.
        screen = zodiacScreen();
        View root = row(screen, 0);
        assertEquals("Lena", text(root, R.id.tv_comment_user));
        assertEquals("Proud to be Leo :D", text(root, R.id.tv_comment_content));
        Spanned content = (Spanned) ((TextView) root.findViewById(R.id.tv_comment_content)).getText();
        // The text still reads ":D", but that token carries one ImageSpan.
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);

        // A row's reply button aims the box at that comment; the reply is listed under it, indented.
        root.findViewById(R.id.replyBtn).performClick();
        replyView = screen.findViewById(R.id.constraintLayout3);
        assertEquals(View.VISIBLE, replyView.findViewById(R.id.replyPanel).getVisibility());
        assertEquals("Reply to user Lena", text(replyView, R.id.replyTitle));
        sendAndWait(screen, "Thank you");
        // A sent reply no longer aims the box at its comment.
        sendAndWait(screen, "Me too");

        // The reply is listed right after its root at position 1 and indented. The comment sent
        // after it sits at position 2 with no margin.
        screen = zodiacScreen();
        assertEquals(3, recycler(screen).getAdapter().getItemCount());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row(screen, 2).getLayoutParams()).leftMargin);
        View reply = row(screen, 1);
        assertEquals("Thank you", text(reply, R.id.tv_comment_content));
        int indent = screen.getResources().getDimensionPixelOffset(R.dimen.comments_second_level_margin);
        assertEquals(indent, ((ViewGroup.MarginLayoutParams) reply.getLayoutParams()).leftMargin);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row(screen, 0).getLayoutParams()).leftMargin);
    }

    @Test
    public void emojiPickerInsertsATokenAndCloseHidesTheReplyPanel() {
        // No emptyServer here, since this test does not count rows.
        View screen = zodiacScreen();
        ReplyView replyView = screen.findViewById(R.id.constraintLayout3);
        GridView smiles = replyView.findViewById(R.id.smilesPanel);
        replyView.findViewById(R.id.smilesBtn).performClick();
        assertEquals(View.VISIBLE, smiles.getVisibility());

        // A cell the grid hands back for reuse inserts the emoji of its new position.
        View cell = smiles.getAdapter().getView(0, null, smiles);
        // Cell 0 is handed back as convertView for position 1, so its click must insert position
        // 1's token and not the token it was first built for.
        smiles.getAdapter().getView(1, cell, smiles).performClick();
        String inserted = ((EditText) replyView.findViewById(R.id.text)).getText().toString();
        // The expected token is the second key of EmojiParser.emojiMap in iteration order, with
        // its backslashes removed.
        assertEquals(EmojiParser.emojiMap.keySet().toArray()[1].toString().replace("\\", ""), inserted);

        // setReplyMode aims the box at a comment directly, without a row click.
        replyView.setReplyMode("Lena", 1);
        replyView.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, replyView.findViewById(R.id.replyPanel).getVisibility());
        assertEquals("", text(replyView, R.id.replyTitle));

        // A closed reply no longer aims the box at its comment.
        replyView.saveName("Lena");
        sendAndWait(screen, "Plain note");
        // The zodiac thread is read with horoscope=3, the block number NewHoroscopeZodiacActivity
        // returns, and horo_type=4 for Leo. The regex needs "Plain note" inside an object whose
        // root_id is 0, that is, posted as a root comment.
        assertTrue(TestSupport.post("all_comments.php", "horoscope=3&horo_type=4&categ_type=0")
                .matches("(?s).*\\{\"comment_id\":\\d+,\"root_id\":0,[^}]*\"Plain note\".*"));
    }

    @Test
    public void everyCommentOfTheZodiacScreenIsLaidOut() {
        TestSupport.emptyServer();
        // Type 3 with key "4" is the thread the zodiac screen reads, here filled with twelve root
        // comments.
        TestSupport.seedComments(3, "4", 12);
        View screen = zodiacScreen();
        RecyclerView list = recycler(screen);
        // Only ten rows are laid out at first; scrolling to the bottom brings in the last two.
        TestSupport.idleUntil(() -> list.getChildCount() == 10);

        scrollToBottom(screen);
        TestSupport.idleUntil(() -> list.getChildCount() == 12);
    }

    @Test
    public void eachBlockPostsUnderTheKeyAndTypeItReadsBack() {
        // A stored user name lets each send post at once, with no name prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE)
                .edit().putString("user_name", "Lena").commit();
        Intent tomorrow = new Intent().putExtra("tab", 1);
        DailyHoroscopeActivity daily = Robolectric.buildActivity(DailyHoroscopeActivity.class, tomorrow).setup().get();
        sendAndWait(page(daily, R.id.viewpager_daily, 1), "Daily note");
        // The daily block is read back as horoscope=1, with categ_type equal to the opened tab, 1.
        assertTrue(TestSupport.post("all_comments.php", "horoscope=1&horo_type=4&categ_type=1").contains("Daily note"));

        Intent money = new Intent().putExtra("tab", 3);
        HoroscopeYearlyActivity yearly = Robolectric.buildActivity(HoroscopeYearlyActivity.class, money).setup().get();
        sendAndWait(page(yearly, R.id.viewpager_yearly, 3), "Yearly note");
        assertTrue(TestSupport.post("all_comments.php", "horoscope=2&horo_type=4&categ_type=3").contains("Yearly note"));
        // The yearly post shows up only under categ_type 3, the opened tab, so the tab decides the
        // category.
        assertFalse(TestSupport.post("all_comments.php", "horoscope=2&horo_type=4&categ_type=1").contains("Yearly note"));
    }

    @Test
    public void longListsPageInTenAtATimeWithAdRows() {
        // Thread "4-7" holds 25 comments, and the first load shows ten.
        View screen = compatibilityPage(7, 25);
        RecyclerView.Adapter<?> adapter = recycler(screen).getAdapter();
        assertEquals(10, adapter.getItemCount());

        // Each scroll to the bottom raises the count: 20, then 27 once all 25 comments and two ad
        // rows are listed. A further scroll at the end adds nothing.
        int[] expected = {20, 27, 27};
        for (int count : expected) {
            // Idles the main looper once, delivering pending callbacks before the next scroll.
            TestSupport.idleUntil(() -> true);
            scrollToBottom(screen);
            assertEquals(count, adapter.getItemCount());
        }
        for (int position = 0; position < 27; position++) {
            // The ad rows sit at positions 10 and 20; every other position is a comment.
            int type = position == 10 || position == 20 ? CommentsViewAdapter.AD_TYPE : CommentsViewAdapter.COMMENT_TYPE;
            assertEquals(type, adapter.getItemViewType(position));
        }
    }

    @Test
    public void likeRaisesTheCountOnceAndShareSendsTheComment() {
        View screen = compatibilityPage(3, 2);
        Activity activity = (Activity) screen.getContext();
        RecyclerView.ViewHolder liked = recycler(screen).findViewHolderForAdapterPosition(0);
        View like = liked.itemView.findViewById(R.id.likeBtn);
        assertEquals("0", text(row(screen, 0), R.id.likesCount));

        like.performClick();
        TestSupport.idleUntil(() -> "1".equals(text(row(screen, 0), R.id.likesCount)));
        // A second like on the same comment changes nothing: the count stays 1 both on screen and
        // in the server's stored rating.
        like.performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals("1", text(row(screen, 0), R.id.likesCount));
        // Compatibility is block 5, and categ_type 3 matches partner 3.
        assertTrue(TestSupport.post("all_comments.php", "horoscope=5&horo_type=4&categ_type=3").contains("\"rating\":1}"));

        row(screen, 0).findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The shared text is the comment's content, a newline, and the market link string.
        assertEquals("Comment 1\n" + activity.getString(R.string.http_market_link), share.getStringExtra(Intent.EXTRA_TEXT));

        // A holder reused for another comment gets a live like button back.
        recycler(screen).getAdapter().bindViewHolder(liked, 1);
        assertTrue(like.isEnabled());

        // A failed like says so and lets the user try again.
        View secondLike = row(screen, 1).findViewById(R.id.likeBtn);
        // With the server down, the like request fails. The button is disabled while the request
        // runs and enabled again after the error toast.
        TestSupport.stopServer();
        try {
            secondLike.performClick();
            assertFalse(secondLike.isEnabled());
            TestSupport.idleUntil(() -> "Ошибка".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(secondLike.isEnabled());
        } finally {
            // The server restarts on the same port, so the base URL the app holds stays valid; it
            // comes back with no comments.
            TestSupport.restartServer();
        }
    }
}
