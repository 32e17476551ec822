/*
 * Gson target carrying one horoscope text, read from the horoscope key, plus CacheObject's fields.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.http.CacheObject;

public class GetCompHoroDescResponce extends CacheObject {

    @SerializedName("horoscope")
    public String horoDesc;
}
