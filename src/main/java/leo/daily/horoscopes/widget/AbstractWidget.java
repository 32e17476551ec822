/*
 * Supplies the shared update behavior for the home-screen widget sizes, with each subclass giving
 * only its layout. On every update each widget id gets fresh RemoteViews whose text, date and
 * image open DailyHoroscopeActivity, and whose refresh button broadcasts ACTION_APPWIDGET_UPDATE
 * back to the same provider class, which runs onUpdate again. UpdateWidgetOnceJob is started once
 * per update, after all ids are wired.
 */
package leo.daily.horoscopes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

abstract class AbstractWidget extends AppWidgetProvider {

    @Override
    public synchronized void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int widgetId : appWidgetIds) {
            Intent intent = new Intent(context, DailyHoroscopeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId());
            view.setOnClickPendingIntent(R.id.widget_text, pendingIntent);
            view.setOnClickPendingIntent(R.id.widget_date, pendingIntent);
            view.setOnClickPendingIntent(R.id.widget_img, pendingIntent);

            // Click button on widget for update it manually
            Intent intentupdate = new Intent(context, getClass());
            // All ids go into the extra, so one refresh tap updates every instance of this
            // provider.
            intentupdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            intentupdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent
            // and replace its extras with the newest id list.
            PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                    context, 0, intentupdate,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            view.setOnClickPendingIntent(R.id.refreshBtn, pendingUpdate);

            appWidgetManager.updateAppWidget(widgetId, view);
        }
        UpdateWidgetOnceJob.startOnce();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * Layout resource inflated into the RemoteViews of every widget instance.
     */
    abstract int getLayoutId();
}
