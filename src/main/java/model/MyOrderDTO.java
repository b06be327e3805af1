/*
 * Holds one order as MyOrderActivity parses it: order fields as strings, the buyer's
 * UserDetailsDTO and its PurchaseInfoDTO items, with no setters.
 */
package model;

import java.util.ArrayList;

public class MyOrderDTO {
    private String order_id, order_date, delivery_status, total_amount, payment_status;
    private UserDetailsDTO userDetailsDTO;
    private ArrayList<PurchaseInfoDTO> purchase_info;

    public MyOrderDTO(String order_id, String order_date, String delivery_status, String total_amount, String payment_status,
                      UserDetailsDTO userDetailsDTO, ArrayList<PurchaseInfoDTO> purchase_info) {
        this.order_id = order_id;
        this.order_date = order_date;
        this.delivery_status = delivery_status;
        this.total_amount = total_amount;
        this.payment_status = payment_status;
        this.userDetailsDTO = userDetailsDTO;
        // The list passed in is kept as is, not copied, so later changes to it show through
        // getPurchase_info.
        this.purchase_info = purchase_info;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getDelivery_status() {
        return delivery_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public UserDetailsDTO getUserDetailsDTO() {
        return userDetailsDTO;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this order's items.
     */
    public ArrayList<PurchaseInfoDTO> getPurchase_info() {
        return purchase_info;
    }
}
