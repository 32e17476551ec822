/*
 * One comment as parsed by Gson and shown in a list through ICommentsListElement; fields missing
 * from the JSON keep their zero or empty defaults.
 */
package leo.daily.horoscopes.model;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.view.ICommentsListElement;

public class CommentTo implements ICommentsListElement {

    @SerializedName("root_id")
    public int rootId = 0;

    @SerializedName("comment_id")
    int commentId = 0;

    @SerializedName("posted_name")
    String postedName = "";

    @SerializedName("date")
    String date = "";

    @SerializedName("comment_content")
    String commentContent = "";

    @SerializedName("rating")
    public int rating;

    /**
     * Has no SerializedName, so Gson matches it under its own field name; it starts as false.
     */
    public boolean wasLiked = false;


    public int getCommentId() {
        return commentId;
    }

    public String getPostedName() {
        return postedName;
    }

    public String getDate() {
        return date;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Widens the int commentId to long, so comments share the id space of other list entries such
     * as Adv.
     */
    @Override
    public long getId() {
        return commentId;
    }
}
