/*
 * Declares a repository with one private method for posting a comment, which takes a context,
 * sign, user name, message, id and type.
 */
package leo.daily.horoscopes.activity.repositories;

import android.content.Context;

public class CommentsRepository {

    private void postComment(Context context, int sign, String userName, String message, String id, int type) {
    }

}
