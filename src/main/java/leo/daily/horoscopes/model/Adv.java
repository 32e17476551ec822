/*
 * List entry that carries only a fixed id, so it can sit beside CommentTo entries in one
 * ICommentsListElement list.
 */
package leo.daily.horoscopes.model;

import leo.daily.horoscopes.view.ICommentsListElement;

public class Adv implements ICommentsListElement {

    private final long id;

    public Adv(long id) {
        this.id = id;
    }


    @Override
    public long getId() {
        return id;
    }
}
