/*
 * Robolectric tests of the home-screen widgets, run against the API replacement. They place
 * widgets through the shadow AppWidgetManager, click their views, and run the widget-update job by
 * hand to check the text it writes into each placed widget. The Config installs
 * ShadowAppWidgetManagerByProvider, so updates addressed to a provider's ComponentName reach the
 * widgets placed for that provider. setUp cancels queued jobs, so runScheduledJob finds only the
 * request the test itself causes.
 */
package leo.daily.horoscopes.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Set;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.TestSupport;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppWidgetManagerByProvider.class)
public class WidgetsTest {

    private Application app;
    private AppWidgetManager manager;

    @BeforeClass
    public static void startServer() {
        // Touching TestSupport starts the server and sets horoscope.api before the job reads it.
        TestSupport.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        JobManager.instance().cancelAll();
    }

    /** Runs the scheduled widget job as android-job's platform service would. */
    static Job.Result runScheduledJob() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(UpdateWidgetOnceJob.TAG);
        // Fails unless exactly one widget job is queued, so a test must leave one request and no
        // more.
        assertEquals(1, requests.size());
        int jobId = requests.iterator().next().getJobId();
        // JobProxy.Common has no public constructor, hence reflection. It is built for the queued
        // request's job id, as the platform service does when it starts a job.
        JobProxy.Common common = ReflectionHelpers.callConstructor(JobProxy.Common.class,
                ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(JobCat.class, new JobCat("test")),
                ClassParameter.from(int.class, jobId));
        // The job runs synchronously on this thread, and its Result is returned for the caller to
        // check.
        return common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    private String text(int widgetId, int viewId) {
        // getViewFor gives the widget's RemoteViews applied to a real view, so its text can be
        // read.
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void placedWidgetsOpenTheDailyScreenAndShowTodaysText() {
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int small = widgets.createWidget(SmallWidget.class, R.layout.small_widget);
        int large = widgets.createWidget(LargeWidget.class, R.layout.large_widget);

        widgets.getViewFor(small).findViewById(R.id.widget_text).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyHoroscopeActivity.class.getName(), open.getComponent().getClassName());
        widgets.getViewFor(large).findViewById(R.id.refreshBtn).performClick();
        // The latest broadcast sent is taken. The refresh button sends ACTION_APPWIDGET_UPDATE to
        // LargeWidget itself.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        assertEquals(LargeWidget.class.getName(), refresh.getComponent().getClassName());

        // Placing widgets and the refresh click may queue requests. Cancelling them leaves only
        // the one startOnce adds, which runScheduledJob requires.
        JobManager.instance().cancelAll();
        UpdateWidgetOnceJob.startOnce();
        assertEquals(Job.Result.SUCCESS, runScheduledJob());
        // The expected text comes from the server's daily data for block 1, Leo (4) and category
        // 0.
        GetDailyHoroDescResponse today = new Gson().fromJson(
                TestSupport.post("all_data.php", "horoscope=1&horo_type=4&categ_type=0"), GetDailyHoroDescResponse.class);
        // Widgets of two different providers both get the text, through the provider-level update
        // that the shadow applies.
        for (int widget : new int[]{small, large}) {
            assertEquals(today.horoscope, text(widget, R.id.widget_text));
            assertEquals(today.dailyDate, text(widget, R.id.widget_date));
        }
    }

    @Test
    public void jobAsksToBeRescheduledWhenTheServerFails() {
        // Placing the widget queues the single update request that runScheduledJob runs.
        shadowOf(manager).createWidget(MediumWidget.class, R.layout.medium_widget);
        TestSupport.stopServer();
        try {
            assertEquals(Job.Result.RESCHEDULE, runScheduledJob());
        } finally {
            // Restarted on the same port, with no comments.
            TestSupport.restartServer();
        }
    }
}
