/*
 * Refreshes the home-screen widgets with the daily horoscope. update makes one blocking API call
 * for the sign id stored in resources. When the reply is successful with a body, it writes the
 * horoscope text and date into the Large, Small and Medium widget providers, each with its own
 * layout. getPixelsFromDips is a separate dp-to-pixel helper.
 */
package leo.daily.horoscopes.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.io.IOException;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.widget.LargeWidget;
import leo.daily.horoscopes.widget.MediumWidget;
import leo.daily.horoscopes.widget.SmallWidget;

import retrofit2.Response;

public class WidgetUpdater {

    /**
     * execute runs the request on the calling thread, so this must run off the main thread;
     * network errors surface as IOException, while an error status or empty body returns false and
     * leaves widgets untouched.
     */
    public static boolean update(Context context) throws IOException {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Response<GetDailyHoroDescResponse> response = ApiFacade.getInstance().getApiService().getDailyHoroDesc(1, context.getResources().getInteger(R.integer.sign_id), 0).execute();
        if(response != null && response.isSuccessful() && response.body() != null) {
            updateWidget(context, response.body(), appWidgetManager, LargeWidget.class, R.layout.large_widget);
            updateWidget(context, response.body(), appWidgetManager, SmallWidget.class, R.layout.small_widget);
            updateWidget(context, response.body(), appWidgetManager, MediumWidget.class, R.layout.medium_widget);
            return true;
        }

        return false;
    }

    /**
     * Shows or hides the text and date views by calling their setVisibility setter through
     * RemoteViews.setInt; visibility takes a View constant such as View.GONE.
     */
    private static void setVisibility(Context context, AppWidgetManager appWidgetManager, Class<?> cls, int layoutId, int visibility) {
        ComponentName thisWidget = new ComponentName(context, cls);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        remoteViews.setInt(R.id.widget_text, "setVisibility", visibility);
        remoteViews.setInt(R.id.widget_date, "setVisibility", visibility);

        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Builds a new RemoteViews with only the two texts set and pushes it through the
     * ComponentName, which updates every placed instance of that provider class at once.
     */
    private static void updateWidget(Context context, GetDailyHoroDescResponse result, AppWidgetManager appWidgetManager, Class<?> cls, int layoutId) {
        ComponentName thisWidget = new ComponentName(context, cls);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        remoteViews.setTextViewText(R.id.widget_text, result.horoscope);
        remoteViews.setTextViewText(R.id.widget_date, result.dailyDate);

        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Turns dp into pixels: 10 dp at density 2.0 gives (int)(20 + 0.5) = 20; the 0.5 rounds to
     * nearest.
     */
    public static int getPixelsFromDips(Context context, float dips){
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }
}
