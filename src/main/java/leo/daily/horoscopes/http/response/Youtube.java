/*
 * One video entry read from youtube_title and youtube_id, both empty strings unless the JSON
 * supplies them.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class Youtube {

    @SerializedName("youtube_title")
    String title = "";

    @SerializedName("youtube_id")
    String id = "";

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
