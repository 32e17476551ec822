package leo.daily.horoscopes;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.evernote.android.job.JobManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.paperdb.Paper;

import leo.daily.horoscopes.service.JobCreator;
import leo.daily.horoscopes.utils.NoLoggingTree;

import timber.log.Timber;

/**
 * Sets up the cache store, the widget job manager and logging, and keeps the executor that the
 * cache works on.
 */
public class App extends Application {

    private static App instance;
    private ExecutorService executorService;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        executorService = Executors.newSingleThreadExecutor();
        Paper.init(this);
        JobManager.create(this).addJobCreator(new JobCreator());
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new NoLoggingTree());
        }
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * The hour of day (0..23) in which the user takes data notifications; 10 unless set.
     */
    public static int calculateTimeOfNotication(Context context) {
        return context.getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE).getInt("notifcation_start", 10);
    }
}
