/*
 * Pairs a product id with its name for the search suggestions on Home.
 */
package model;

public class SearchDTO {
    private String id, title;

    public SearchDTO(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
