/*
 * Gson target for a bare comment list; the field has no default, so it stays null if the comment
 * key is absent.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import leo.daily.horoscopes.model.CommentTo;

public class GetCommentsResponse {

    @SerializedName("comment")
    public ArrayList<CommentTo> comments;
}
