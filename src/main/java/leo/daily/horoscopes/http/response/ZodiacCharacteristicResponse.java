/*
 * Gson target for a zodiac description text plus its comments, both empty by default; getComments
 * returns the held ArrayList itself, so changes a caller makes to it stay in this response.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import leo.daily.horoscopes.http.CacheObject;
import leo.daily.horoscopes.model.CommentTo;

public class ZodiacCharacteristicResponse extends CacheObject {

    @SerializedName("zodiac_content")
    String zodiacContent = "";

    public String getZodiacContent() {
        return zodiacContent;
    }

    @SerializedName("comment")
    ArrayList<CommentTo> comments = new ArrayList<>();

    public ArrayList<CommentTo> getComments() {
        return comments;
    }
}
