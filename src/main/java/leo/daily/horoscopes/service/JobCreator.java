/*
 * Job factory for the android-job library that returns a new UpdateWidgetOnceJob whatever tag it
 * receives, so any scheduled request runs the widget update.
 */
package leo.daily.horoscopes.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
            return new UpdateWidgetOnceJob();
    }
}
