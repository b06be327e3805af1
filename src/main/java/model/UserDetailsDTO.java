/*
 * Holds the buyer details nested in an order: name and mobile, plus coupon discount and effective
 * price, all as strings.
 */
package model;

public class UserDetailsDTO {
    /**
     * Values stay strings exactly as the order reply gave them.
     */
    private String user_name, mobile_no, coupon_discount, effective_price;

    public UserDetailsDTO(String user_name, String mobile_no, String coupon_discount, String effective_price) {
        this.user_name = user_name;
        this.mobile_no = mobile_no;
        this.coupon_discount = coupon_discount;
        this.effective_price = effective_price;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public String getEffective_price() {
        return effective_price;
    }
}
