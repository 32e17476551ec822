package leo.daily.horoscopes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the API replacement once for the test run and points the app at it through the
 * horoscope.api setting, before the app reads it.
 */
public final class TestSupport {

    private static ApiServer server = start(0);
    private static final int PORT = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));

    static {
        System.setProperty("horoscope.api", server.baseUrl());
    }

    private TestSupport() {
    }

    public static ApiServer server() {
        return server;
    }

    public static void stopServer() {
        server.stop();
    }

    /** Starts the stopped API replacement anew on the same port, with no comments. */
    public static void restartServer() {
        server = start(PORT);
    }

    /** Replaces the running API replacement by one with no comments. */
    public static void emptyServer() {
        stopServer();
        restartServer();
    }

    private static ApiServer start(int port) {
        try {
            ApiServer apiServer = new ApiServer(port, Paths.get("stubs/api/data.properties"));
            apiServer.start();
            return apiServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The view of a pager page, found by the tag FragmentPagerAdapter gives its fragment. */
    public static View pageView(FragmentActivity activity, int pagerId, int page) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + page).getView();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Posts a form to the API replacement and returns its answer. */
    public static String post(String endpoint, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Posts count root comments, "Comment 1" to "Comment N", to a thread of the API replacement. */
    public static void seedComments(int type, String key, int count) {
        for (int i = 1; i <= count; i++) {
            post("comment_post.php", "comment_type=" + type + "&key=" + key
                    + "&posted_name=Reader&date=2026-12-18+10:00:00&root_id=0&comment_content=Comment+" + i);
        }
    }

    /** Runs the main looper, where network callbacks arrive, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
