/*
 * Holds an id and a name; HomeActivity fills it from category_id and category_name and stores both
 * in the session when one is tapped.
 */
package model;

public class SubCategoryDTO {
    private String subCategoryId, subCategoryName;

    public SubCategoryDTO(String subCategoryId, String subCategoryName) {
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }
}
