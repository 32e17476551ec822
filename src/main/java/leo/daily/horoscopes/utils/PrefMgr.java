/*
 * Wraps a caller-supplied SharedPreferences: put writes and applies, getString and getInt read
 * with a default.
 */
package leo.daily.horoscopes.utils;

import android.content.SharedPreferences;

public final class PrefMgr {
    public static final String HOROSCOPE_PREFERENCE = "Horoscope_preference";

    public static final String USER_NAME = "user_name";
    public static final String USER_SIGN = "user_sign";
    public static  final String CONSENT = "consent";

    private SharedPreferences preferences;

    public PrefMgr(SharedPreferences pref) {
        preferences = pref;
    }

    /**
     * Only exact String and Integer values are stored; other types reach apply with nothing
     * written, and a null value throws NullPointerException at getClass.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        if (value.getClass().equals(String.class)) {
            editor.putString(key, (String) value);
        } else if (value.getClass().equals(Integer.class)) {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    public String getString(String key, String def) {
        return this.preferences.getString(key, def);
    }

    public int getInt(String key, int def) {
        return this.preferences.getInt(key, def);
    }
}
