/*
 * Gson target holding only the integer resultcode, which stays 0 when the key is absent.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.http.CacheObject;

public class StateResponse extends CacheObject {

    @SerializedName("resultcode")
    public int resultCode;
}
