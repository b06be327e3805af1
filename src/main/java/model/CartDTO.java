/*
 * Holds one cart line: product id, title, description, image and price per unit as strings, plus
 * the chosen quantity.
 */
package model;

public class CartDTO {
    private String title, description, pricePerUnit, image, productID;
    /**
     * The quantity is the only field with a setter, so it is the only value that changes after
     * construction.
     */
    private int userQty;

    public CartDTO(String title, String description, String pricePerUnit, String image, int userQty, String productID) {
        this.title = title;
        this.description = description;
        this.pricePerUnit = pricePerUnit;
        this.image = image;
        this.userQty = userQty;
        this.productID = productID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPricePerUnit() {
        return pricePerUnit;
    }

    public String getImage() {
        return image;
    }

    public int getUserQty() {
        return userQty;
    }

    public void setUserQty(int userQty) {
        this.userQty = userQty;
    }

    public String getProductID() {
        return productID;
    }
}
