/*
 * Row type of the comments list; getId gives each row's adapter item id.
 */
package leo.daily.horoscopes.view;

public interface ICommentsListElement {
    long getId();
}
