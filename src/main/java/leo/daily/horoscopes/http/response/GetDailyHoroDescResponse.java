/*
 * Gson target for a daily horoscope: its date, text and special note, each left as an empty string
 * when its key is missing.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.http.CacheObject;

public class GetDailyHoroDescResponse extends CacheObject {

    @SerializedName("daily_date")
    public String dailyDate = "";

    @SerializedName("horoscope")
    public String horoscope = "";

    @SerializedName("daily_special")
    public String dailySpecial = "";

}
