/*
 * Pairs an int image id with a text label.
 */
package leo.daily.horoscopes.model;

public class CategoryInfo {

    public CategoryInfo(int imageId, String txt) {
        this.imageId = imageId;
        this.txt = txt;
    }

    public int imageId;
    public String txt;
}
