/*
 * Gson target for a yearly reply that carries only comments; getComments hands back the held list
 * itself, which starts empty.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.http.CacheObject;
import leo.daily.horoscopes.model.CommentTo;

public class YearResponse extends CacheObject {

    @SerializedName("comment")
    ArrayList<CommentTo> comments = new ArrayList<>();

    public List<CommentTo> getComments() {
        return comments;
    }
}
