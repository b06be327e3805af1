/*
 * Holds one item of an order, filled by MyOrderActivity from purchase_info entries: image, title,
 * description, price and quantity.
 */
package model;

public class PurchaseInfoDTO {
    /**
     * Price and quantity are kept as the server's strings, not numbers.
     */
    private String image, title, description, price, quantity;

    public PurchaseInfoDTO(String image, String title, String description, String price, String quantity) {
        this.image = image;
        this.title = title;
        this.description = description;
        this.price = price;
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }
}
