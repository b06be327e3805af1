package model;

/** A favourite is a product as getfavouriteproduct lists it. */
public class FavouritesDTO extends ProductsDTO {

    public FavouritesDTO(String id, String name, String description, String originalPrice, String discountedPrice,
                         String discountedPercentage, String image, String isFav) {
        super(id, name, description, originalPrice, discountedPrice, discountedPercentage, image, isFav);
    }
}
