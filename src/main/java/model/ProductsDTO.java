/*
 * Holds one product as the server lists it: id, name, original and discounted price, discount
 * percent, image and favourite flag, all as strings; FavouritesDTO reuses it unchanged.
 */
package model;

public class ProductsDTO {
    private String id, name, originalPrice, discountedPrice, discountedPercentage, image, isFav;

    public ProductsDTO(String id, String name, String description, String originalPrice, String discountedPrice,
                       String discountedPercentage, String image, String isFav) {
        this.id = id;
        this.name = name;
        this.originalPrice = originalPrice;
        this.discountedPrice = discountedPrice;
        this.discountedPercentage = discountedPercentage;
        this.image = image;
        this.isFav = isFav;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getDiscountedPercentage() {
        return discountedPercentage;
    }

    public String getImage() {
        return image;
    }

    public String getIsFav() {
        return isFav;
    }

    /**
     * The favourite flag is the only field with a setter, so it can be changed in place after the
     * object is built.
     */
    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
