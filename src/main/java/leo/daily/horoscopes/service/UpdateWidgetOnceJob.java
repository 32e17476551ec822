/*
 * One-shot background job that refreshes the app widget through WidgetUpdater; startOnce queues it
 * to run now, and the job asks to be rescheduled whenever the update fails.
 */
package leo.daily.horoscopes.service;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.io.IOException;

import leo.daily.horoscopes.utils.WidgetUpdater;

public class UpdateWidgetOnceJob extends Job {

    public static final String TAG = "UPDATE_WIGET_ONCE";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        // A false return and an IOException both give RESCHEDULE, so the library retries later
        // instead of marking the job done.
        try {
            if (!WidgetUpdater.update(getContext())) {
                return Result.RESCHEDULE;
            }
        } catch (IOException e) {
            return Result.RESCHEDULE;
        }

        return Result.SUCCESS;
    }

    public static void startOnce(){
        new JobRequest.Builder(TAG)
                .startNow()
                .build()
                .schedule();
    }
}
