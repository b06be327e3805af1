/*
 * Holds the server URLs the app calls as string constants, plus two non-URL strings, SMS_ORIGIN
 * and OTP_DELIMITER. Most URLs are BASE_URL plus a path ending in "?", ready for a query string.
 * FAQ has no "?", and OFFERS, PRIVACY_POLICY, TANDC and CONTACT_US are full fixed URLs that ignore
 * BASE_URL.
 */
package utility;

public class EndPoints
{

        /**
         * All constants sit in one declaration and are initialised in textual order, so BASE_URL
         * must stay above every constant built from it; a use placed before it would be an illegal
         * forward reference. BASE_URL reads the system property once, when the class is
         * initialised, so setting the property later does not change any URL.
         */
        public static final String

        SMS_ORIGIN                          = "HP-System",

        OTP_DELIMITER                       = ":-",

        // The system property "shop.api.base" points every request at another server (the stand-in).
        BASE_URL                            = System.getProperty("shop.api.base", "https://www.shop-app.example/app/Api/"),

        REGISTRATION                        = BASE_URL + "registration?",

        LOGIN                               = BASE_URL + "login?",

        USE_REFERRAL_CODE                   = BASE_URL + "usereferralcode?",

        FORGOT_PASSWORD                     = BASE_URL + "forgot?",

        OTP                                 = BASE_URL + "checkotp?",

        SLIDESHOW                           = BASE_URL + "slideshow?",

        CATEGORIES                          = BASE_URL + "getcategories?",

        SUBCATEGORIES                       = BASE_URL + "getsubcategories?",

        PRODUCTS                            = BASE_URL + "getproducts?",

        SEARCH                              = BASE_URL + "productsearch?",

        PRODUCT_DETAILS                     = BASE_URL + "getproductdetails?",

        ADD_TO_FAV                          = BASE_URL + "addtofavourite?",

        FAVOURITES                          = BASE_URL + "getfavouriteproduct?",

        CHECK_COUPON                        = BASE_URL + "checkcoupon?",

        WALLET                              = BASE_URL + "Wallet?",

        PROCCEED                            = BASE_URL + "checkout?",

        MY_ORDER                            = BASE_URL + "myorderList?",

        PAYMENT_STATUS                      = BASE_URL + "payment_status?",

        CANCEL_PAYMENT                      = BASE_URL + "CanclePayment?",

        EDIT_PROFILE                        = BASE_URL + "editprofile?",

        OFFERS      = "https://shop-app.example/app/Api/getoffers",

        FAQ                                 = BASE_URL + "getfaq",

        PRIVACY_POLICY                      = "https://www.shop-app.example/app/home/page/Privacy_Policy",

        TANDC                               = "https://www.shop-app.example/app/home/page/Terms_and_conditions",

        CONTACT_US                          = "https://www.shop-app.example/app/home/page/Contact_Us";

}
