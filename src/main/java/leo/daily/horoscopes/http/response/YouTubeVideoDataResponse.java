/*
 * Gson target whose horoscope key holds a list of Youtube entries; the list stays empty when the
 * key is missing.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class YouTubeVideoDataResponse {


    @SerializedName("horoscope")
    ArrayList<Youtube> youTubeArrayList = new ArrayList<>();

    public ArrayList<Youtube> getYouTubeArrayList() {
        return youTubeArrayList;
    }
}
