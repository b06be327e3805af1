/*
 * Keeps the user's session in one app-private SharedPreferences file through paired setters and
 * getters for login, catalog selection, cart count, order, address, coupon, price and wallet
 * values. Every setter puts its values through the single shared editor and commits at once. Every
 * getter builds a new HashMap keyed by the same constant, holding null for a string never stored,
 * or 0 for the cart count. Instances made from any Context open the same file, so a value set by
 * one screen is seen by another. logoutUser wipes every entry, the login flag included.
 */
package utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager
{
    // Shared preferences file name
    private static final String PREF_NAME = "stylhubPref";

    /**
     * Flag set true only by setLoginDetails and read by isLoggedIn; logoutUser removes it, which
     * isLoggedIn reads as false.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    /*Login Details*/

    public static final String

            KEY_LOGIN_NAME                  = "name",

            KEY_LOGIN_ID                    = "id",

            KEY_LOGIN_EMAIL                 = "email",

            KEY_LOGIN_MOBILE                = "mobile",

            KEY_LOGIN_IMAGE                 = "image",

            KEY_MY_REFERRAL_CODE            = "my_referral_code",

            KEY_FRIEND_REFERRAL_CODE        = "friend_referral_code",

            KEY_PRODUCT_ID                  = "product_id",

            KEY_PRODUCT_NAME                = "product_name",

            KEY_SUB_CATEGORY_ID             = "sub_category_id",

            KEY_SUB_CATEGORY_NAME           = "sub_category_name",

            KEY_CATEGORY_ID                 = "category_id",

            KEY_CATEGORY_NAME               = "category_name",

            KEY_USER_MOBILE                 = "mobile",

            KEY_TOTAL_CART_COUNT            = "total_cart_count",

            KEY_ORDER_JSON_ARRAY            = "order_json_array",

            KEY_TOTAL_AMOUNT                = "total_amount",

            /*Address*/

            KEY_HN                          = "user_address",

            KEY_BLOCK_NAME_NO               = "pin_code",

            KEY_ADDRESS                     = "address_city_state",

           /* PLACE ORDER DETAILS*/

            PROCEED_NAME                    = "proceed_name",

            PROCEED_EMAIL                   = "proceed_email",

            PROCEED_MOBILE                  = "proceed_mobile",

            PROCEED_ADDRESS1                = "proceed_address1",

            PROCEED_ADDRESS2                = "proceed_address2",

            PROCEED_ADDRESS3                = "proceed_address3",

           /* COUPON CODE DETAILS*/

            KEY_MY_COUPON_CODE              = "my_coupon_code",

            KEY_MY_COUPON_AMOUNT            = "my_coupon_amount",

            KEY_EFFECTIVE_PRICE             = "effective_price",

            KEY_WALLET_AMOUNT               = "wallet_amount",

            KEY_USED_BY                     = "used_by",

            KEY_ORDER_ID                    = "order_id";

    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE; // Shared pref mode

    SharedPreferences pref;

    /**
     * One editor, made in the constructor, carries the puts of every setter on this instance; each
     * setter commits right after its puts.
     */
    SharedPreferences.Editor editor;

    Context _context;


    /**
     * Opens the file by its fixed name; any other instance reads and writes the same entries.
     */
    public SessionManager(Context context)
    {
        this._context = context;

        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

        editor = pref.edit();
    }

    /**
     * KEY_USER_MOBILE and KEY_LOGIN_MOBILE are both "mobile", so this overwrites the login mobile
     * that getLoginDetails returns, and setLoginDetails overwrites what getMobile returns.
     */
    public void setMobile(String mobile)
    {
        editor.putString(KEY_USER_MOBILE, mobile);

        // commit changes
        editor.commit();
    }


    /**
     * Reads the same "mobile" entry that getLoginDetails returns under KEY_LOGIN_MOBILE.
     */
    public HashMap<String, String> getMobile()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_USER_MOBILE, pref.getString(KEY_USER_MOBILE, null));

        return user;
    }


    /**
     * Marks the user as logged in and stores six profile strings together in one commit.
     */
    public void setLoginDetails(String name, String id,String email, String mobile, String image, String my_ref_code)
    {
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_LOGIN_NAME,            name);

        editor.putString(KEY_LOGIN_ID,               id);

        editor.putString(KEY_LOGIN_EMAIL,           email);

        editor.putString(KEY_LOGIN_MOBILE,          mobile);

        editor.putString(KEY_LOGIN_IMAGE,           image);

        editor.putString(KEY_MY_REFERRAL_CODE,      my_ref_code);

        // commit changes

        editor.commit();
    }



    /**
     * Reads from the file on each call, so callers such as PayUActivity that call it several times
     * get a new map each time; keys never stored map to null.
     */
    public HashMap<String, String> getLoginDetails()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_LOGIN_NAME,                pref.getString(KEY_LOGIN_NAME, null));

        user.put(KEY_LOGIN_ID,                   pref.getString(KEY_LOGIN_ID, null));

        user.put(KEY_LOGIN_EMAIL,               pref.getString(KEY_LOGIN_EMAIL, null));

        user.put(KEY_LOGIN_MOBILE,              pref.getString(KEY_LOGIN_MOBILE, null));

        user.put(KEY_LOGIN_IMAGE,               pref.getString(KEY_LOGIN_IMAGE, null));

        user.put(KEY_MY_REFERRAL_CODE,          pref.getString(KEY_MY_REFERRAL_CODE, null));

        return user;
    }



    /**
     * Keeps the selected product's id and name under fixed keys; a later call replaces both.
     */
    public void setProductID(String product_id, String product_name)
    {
        editor.putString(KEY_PRODUCT_ID,           product_id);

        editor.putString(KEY_PRODUCT_NAME,       product_name);

        // commit changes
        editor.commit();
    }

    public HashMap<String, String> getProductID()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_PRODUCT_ID,                pref.getString(KEY_PRODUCT_ID, null));

        user.put(KEY_PRODUCT_NAME,            pref.getString(KEY_PRODUCT_NAME, null));


        return user;
    }



    /**
     * Same pattern for the selected sub-category; the category pair below uses separate keys, so
     * setting one does not touch the other.
     */
    public void setSubCategoryID(String sub_category_id, String sub_category_name)
    {
        editor.putString(KEY_SUB_CATEGORY_ID,           sub_category_id);

        editor.putString(KEY_SUB_CATEGORY_NAME,       sub_category_name);

        // commit changes
        editor.commit();
    }

    public HashMap<String, String> getSubCategoryID()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_SUB_CATEGORY_ID,      pref.getString(KEY_SUB_CATEGORY_ID, null));

        user.put(KEY_SUB_CATEGORY_NAME,       pref.getString(KEY_SUB_CATEGORY_NAME, null));


        return user;
    }


    public void setCategoryID(String category_id, String category_name)
    {
        editor.putString(KEY_CATEGORY_ID,           category_id);

        editor.putString(KEY_CATEGORY_NAME,       category_name);

        // commit changes
        editor.commit();
    }

    public HashMap<String, String> getCategoryID()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_CATEGORY_ID,      pref.getString(KEY_CATEGORY_ID, null));

        user.put(KEY_CATEGORY_NAME,       pref.getString(KEY_CATEGORY_NAME, null));


        return user;
    }



    /**
     * Stored as an int, unlike most values here; getTotalCartCount falls back to 0 when nothing is
     * stored.
     */
    public void setTotalCartCount(int total_cart_count)
    {
        editor.putInt(KEY_TOTAL_CART_COUNT,           total_cart_count);

        // commit changes
        editor.commit();
    }

    public HashMap<String, Integer> getTotalCartCount()
    {
        HashMap<String, Integer> user = new HashMap<>();

        user.put(KEY_TOTAL_CART_COUNT,      pref.getInt(KEY_TOTAL_CART_COUNT, 0));


        return user;
    }



    /**
     * The order array is kept as one string, exactly as the caller passes it; no JSON parsing
     * happens here.
     */
    public void setOrderJsonArray(String order_json_array)
    {
        editor.putString(KEY_ORDER_JSON_ARRAY, order_json_array);


        // commit changes

        editor.commit();
    }



    public HashMap<String, String> getOrderJsonArray()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_ORDER_JSON_ARRAY,  pref.getString(KEY_ORDER_JSON_ARRAY, null));

        return user;
    }
    /**
     * Total amount is held as a string and is separate from KEY_EFFECTIVE_PRICE, which is the
     * value PayUActivity charges.
     */
    public void setTotalAmount(String total_amount)
    {
        editor.putString(KEY_TOTAL_AMOUNT, total_amount);


        // commit changes

        editor.commit();
    }



    public HashMap<String, String> getTotalAmount()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_TOTAL_AMOUNT,  pref.getString(KEY_TOTAL_AMOUNT, null));

        return user;
    }
    /*User Address*/

    public void setUserAddress(String hn, String block, String address)
    {
        // The stored key strings differ from the constant names (KEY_HN is saved as
        // "user_address"), so renaming a constant keeps old data but changing its string orphans
        // what was saved.
        editor.putString(KEY_HN,           hn);

        editor.putString(KEY_BLOCK_NAME_NO,       block);

        editor.putString(KEY_ADDRESS,       address);

        // commit changes
        editor.commit();
    }

    public HashMap<String, String> getUserAddress()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_HN,             pref.getString(KEY_HN, null));

        user.put(KEY_BLOCK_NAME_NO,    pref.getString(KEY_BLOCK_NAME_NO, null));

        user.put(KEY_ADDRESS,         pref.getString(KEY_ADDRESS, null));


        return user;
    }




    /**
     * Stores the six order contact fields in one commit, overwriting the previous order's values.
     */
    public void setPlaceOrderDetails(String name, String email, String mobile, String address1, String address2, String address3)
    {
        editor.putString(PROCEED_NAME,                  name);

        editor.putString(PROCEED_EMAIL,                 email);

        editor.putString(PROCEED_MOBILE,                mobile);

        editor.putString(PROCEED_ADDRESS1,              address1);

        editor.putString(PROCEED_ADDRESS2,              address2);

        editor.putString(PROCEED_ADDRESS3,              address3);


        // commit changes

        editor.commit();
    }



    /**
     * Returns the six order contact fields in one map, null for any never stored.
     */
    public HashMap<String, String> getPlaceOrderDetails()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(SessionManager.PROCEED_NAME,       pref.getString(PROCEED_NAME, null));

        user.put(SessionManager.PROCEED_EMAIL,      pref.getString(PROCEED_EMAIL, null));

        user.put(SessionManager.PROCEED_MOBILE,     pref.getString(PROCEED_MOBILE, null));

        user.put(SessionManager.PROCEED_ADDRESS1,   pref.getString(PROCEED_ADDRESS1, null));

        user.put(SessionManager.PROCEED_ADDRESS2,   pref.getString(PROCEED_ADDRESS2, null));

        user.put(SessionManager.PROCEED_ADDRESS3,   pref.getString(PROCEED_ADDRESS3, null));


        return user;
    }







    /**
     * Coupon code and amount are stored as given, both as strings.
     */
    public void setCouponCodeDetails(String my_coupon_code, String my_coupon_amount)
    {
        editor.putString(KEY_MY_COUPON_CODE,           my_coupon_code);

        editor.putString(KEY_MY_COUPON_AMOUNT,       my_coupon_amount);

        // commit changes
        editor.commit();
    }

    public HashMap<String, String> getCouponCodeDetails()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_MY_COUPON_CODE,                pref.getString(KEY_MY_COUPON_CODE, null));

        user.put(KEY_MY_COUPON_AMOUNT,            pref.getString(KEY_MY_COUPON_AMOUNT, null));


        return user;
    }


    /**
     * PayUActivity parses this with Double.parseDouble, so it should hold a plain decimal such as
     * "499.00"; text parseDouble rejects makes makePayment show "Enter correct amount".
     */
    public void setEffectivePrice(String effective_price)
    {
        editor.putString(KEY_EFFECTIVE_PRICE, effective_price);

        editor.commit();
    }



    public HashMap<String, String> getEffectivePrice()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_EFFECTIVE_PRICE, pref.getString(KEY_EFFECTIVE_PRICE, null));

        return user;
    }




    /**
     * Wallet amount is stored as text; nothing here checks that it is numeric.
     */
    public void setWalletAmount(String wallet_amount)
    {
        editor.putString(KEY_WALLET_AMOUNT, wallet_amount);

        editor.commit();
    }



    public HashMap<String, String> getWalletAmount()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_WALLET_AMOUNT, pref.getString(KEY_WALLET_AMOUNT, null));

        return user;
    }





    public void setWalletDetailsUsedBy(String used_by)
    {
        editor.putString(KEY_USED_BY, used_by);

        editor.commit();
    }

    public HashMap<String, String> getWalletDetailsUsedBy()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_USED_BY, pref.getString(KEY_USED_BY, null));

        return user;
    }



    /**
     * Both PayUActivity requests read this order id when they are sent, so it must be set before
     * payment starts.
     */
    public void setOrderID(String order_id)
    {
        editor.putString(KEY_ORDER_ID, order_id);

        editor.commit();
    }



    public HashMap<String, String> getOrderID()
    {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_ORDER_ID, pref.getString(KEY_ORDER_ID, null));

        return user;
    }

    /**
     * Clears every key in the file, not only the login ones, so cart count, order id and price
     * also reset to their getter defaults.
     */
    public void logoutUser()
    {
        // Clearing all user data from Shared Preferences
        editor.clear();
        // The clear only takes effect once committed.
        editor.commit();


    }



    /**
     * False when the flag was never written or was cleared by logoutUser.
     */
    public boolean isLoggedIn()
    {
        return pref.getBoolean(IS_LOGIN, false);
    }


}
