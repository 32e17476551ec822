/*
 * Plain holder of an article's id, title, image URL and description.
 */
package leo.daily.horoscopes.model;

public class ArticleInfo {
    public String id;
    public String title;
    public String imageUrl;
    public String description;

    public ArticleInfo() {
        id = "";
        title = "";
        imageUrl = "";
        description = "";
    }

    /**
     * Leaves id and imageUrl null, unlike the no-argument constructor, which sets all four fields
     * to empty strings.
     */
    public ArticleInfo(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
