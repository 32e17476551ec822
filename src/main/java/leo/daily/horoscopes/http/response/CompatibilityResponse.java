/*
 * Gson target holding a compatibility text and its comment list, plus whatever CacheObject adds.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.http.CacheObject;
import leo.daily.horoscopes.model.CommentTo;

public class CompatibilityResponse extends CacheObject {

    @SerializedName("compatibility_content")
    String compatibilityContent;

    public String getCompatibilityContent() {
        return compatibilityContent;
    }

    /**
     * Starts as an empty list, so getComments returns an empty list rather than null when the
     * reply has no comment key.
     */
    @SerializedName("comment")
        ArrayList<CommentTo> comments = new ArrayList<>();

    public List<CommentTo> getComments() {
        return comments;
    }

}
