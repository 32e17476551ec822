/*
 * Keeps the rate-dialog state in the SharedPreferences file named after the app package: three
 * boolean flags (never show, shown once, played once) and the last time shown in milliseconds.
 * Each public getter or setter maps to one Const.Preferences key through the four private helpers,
 * which fetch the preferences on every call. Writes use apply, so they take effect in memory at
 * once and reach disk later.
 */
package leo.daily.horoscopes.utils;

import android.content.Context;

import leo.daily.horoscopes.Const;

public class RatePreferences {

    private static void saveBoolSetting(Context context, String key, boolean bool) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, bool).apply();
    }

    private static void saveLongSetting(Context context, String key, long data) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putLong(key, data).apply();
    }

    /**
     * An unset flag reads as false, so a fresh install reports the dialog as on and not yet shown
     * or played.
     */
    private static boolean getBoolSetting(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * An unset time reads as 0, so getLastTimeShowed returns 0 until setLastTimeShowed is first
     * called.
     */
    private static long getLongSetting(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static boolean isDialogOff(Context context) {
        return getBoolSetting(context, Const.Preferences.NEVER_SHOW.value());
    }

    public static boolean isFirstlyShowed(Context context) {
        return getBoolSetting(context, Const.Preferences.SHOW_FIRST_TIME.value());
    }

    public static boolean isFirstlyPlaid(Context context) {
        return getBoolSetting(context, Const.Preferences.PLAY_FIRST_TIME.value());
    }


    public static long getLastTimeShowed(Context context) {
        return getLongSetting(context, Const.Preferences.LAST_TIME_SHOWED.value());
    }

    public static void turnOffRateDialog(Context context) {
        saveBoolSetting(context, Const.Preferences.NEVER_SHOW.value(), true);
    }

    public static void firstlyShowed(Context context) {
        saveBoolSetting(context, Const.Preferences.SHOW_FIRST_TIME.value(), true);
    }

    public static void firstlyPlaid(Context context) {
        saveBoolSetting(context, Const.Preferences.PLAY_FIRST_TIME.value(), true);
    }

    public static void setLastTimeShowed(Context context, long shownTimeInMilliSeconds) {
        saveLongSetting(context, Const.Preferences.LAST_TIME_SHOWED.value(), shownTimeInMilliSeconds);
    }

}
