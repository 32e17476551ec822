/*
 * Tests HttpRequestHelper, a shared singleton, against the API replacement, with a listener that
 * records each callback as one text line so a test can assert which calls arrived and in what
 * order. Each test calls init with its own activity, listener, API name and progress flag before
 * it sends a request, then waits until at least one callback is recorded. Covered are a posted
 * comment later listed by the server, an empty comment answered with parameter_err and its toast,
 * an endpoint the replacement does not serve, a refused connection, the progress dialog's life and
 * cancelling through it, and the network check.
 */
package leo.daily.horoscopes.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {

    /** Records what reaches the listener, one line per call. */
    private final List<String> calls = new ArrayList<>();
    /**
     * onFailResponse, onError and onSuccessResponse each add one line naming the API or result
     * code, such as "success comment_post" or "error parameter_err".
     */
    private final HttpRequestHelper.OnParseResponseListener listener = new HttpRequestHelper.OnParseResponseListener() {
        @Override
        public void onFailResponse(Const.ApiName enApi, JSONObject errorResponse) {
            calls.add("fail " + enApi);
        }

        @Override
        public boolean onError(Const.ApiResCode arcResultCode) {
            calls.add("error " + arcResultCode);
            return true;
        }

        @Override
        public void onSuccessResponse(Const.ApiName enApi, JSONObject response) {
            calls.add("success " + enApi);
        }
    };
    private Activity activity;
    private HttpRequestHelper helper;

    @BeforeClass
    public static void startServer() {
        // Loads TestSupport so the server is up and horoscope.api is set before any request is
        // made.
        TestSupport.server();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same instance serves every test, which is why each test calls init before its
        // request.
        helper = HttpRequestHelper.getInstance();
    }

    /**
     * Callbacks arrive on the main looper, so the looper is run until the first line is recorded.
     */
    private void waitForCall() {
        TestSupport.idleUntil(() -> !calls.isEmpty());
    }

    @Test
    public void postedCommentIsListedAndAMissingFieldIsAnError() {
        helper.init(activity, listener, Const.ApiName.comment_post, false);
        helper.post_comment(10, "4", "Lena", "2026-12-18 10:00:00", 0, "Legacy comment");
        waitForCall();
        assertEquals(List.of("success comment_post"), calls);
        // The comment posted with type 10 and key "4" must come back from all_comments.php for
        // horoscope=10 and horo_type=4.
        assertTrue(TestSupport.post("all_comments.php", "horoscope=10&horo_type=4&categ_type=0").contains("Legacy comment"));

        calls.clear();
        // An empty comment text makes the server answer parameter_err, which reaches onError and
        // shows the parameter_err string as a toast.
        helper.post_comment(10, "4", "Lena", "2026-12-18 10:00:00", 0, "");
        waitForCall();
        assertEquals(List.of("error parameter_err"), calls);
        assertEquals(activity.getString(R.string.parameter_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndpointTheServerDoesNotServeFails() {
        // The replacement does not serve article_list.php, so the request ends in onFailResponse
        // and the data_fetch_error toast.
        helper.init(activity, listener, Const.ApiName.article_list, false);
        helper.get_article_list();
        waitForCall();
        assertEquals(List.of("fail article_list"), calls);
        assertEquals(activity.getString(R.string.data_fetch_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedConnectionFailsWithinAMinute() {
        helper.init(activity, listener, Const.ApiName.comment_post, false);
        // Taken on Robolectric's clock before the server stops, so the elapsed time covers the
        // whole failed request.
        long start = SystemClock.uptimeMillis();
        TestSupport.stopServer();
        try {
            // Sent while nothing listens on the port, so the connection is refused.
            helper.post_comment(10, "4", "Lena", "2026-12-18 10:00:00", 0, "Refused");
            waitForCall();
        } finally {
            TestSupport.restartServer();
        }
        assertEquals(List.of("fail comment_post"), calls);
        // The client's waits between retries pass on the app's clock.
        assertTrue(SystemClock.uptimeMillis() - start < 60_000);
    }

    @Test
    public void progressShowsWhileTheRequestRunsAndCancellingItCancelsTheRequest() throws Exception {
        // The last argument true asks init for a progress dialog during each request.
        helper.init(activity, listener, Const.ApiName.comment_post, true);
        helper.post_comment(10, "4", "Lena", "2026-12-18 10:00:00", 0, "With progress");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitForCall();
        // The dialog must close once the answer has been handled.
        assertFalse(dialog.isShowing());

        // The replacement answers one exchange at a time: a request left unfinished holds it.
        calls.clear();
        URL base = new URL(TestSupport.server().baseUrl());
        // Sending only the request line leaves this exchange unfinished, so the replacement cannot
        // answer the next request while the socket stays open.
        try (Socket stall = new Socket(base.getHost(), base.getPort())) {
            OutputStream out = stall.getOutputStream();
            out.write("POST /api/api/comment_post.php HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            helper.post_comment(10, "4", "Lena", "2026-12-18 10:00:00", 0, "Cancelled");
            ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(second.isShowing());
            // Cancelling the dialog must cancel the request it belongs to.
            second.cancel();
            TestSupport.idleUntil(() -> !second.isShowing());
        }
        // Closing the socket frees the replacement, so waiting and idling here gives any late
        // answer time to reach the listener; none may arrive.
        Thread.sleep(500);
        TestSupport.idleUntil(() -> true);
        assertEquals(List.of(), calls);
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        assertTrue(helper.checkNetworkAvailable(activity));
        // With no active network the check must report false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(helper.checkNetworkAvailable(activity));
    }
}
