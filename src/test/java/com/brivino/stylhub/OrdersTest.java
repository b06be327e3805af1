/*
 * Checks the order list. Two orders are placed through api and the first is marked Completed. They
 * must appear newest first, with totals, items and a coloured status, and cancelling the pending
 * one needs confirmation. count comes from the backend before sign-in, so rows are checked against
 * every order user 1 already has.
 */
package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends ShopTestBase {

    /** An order of Asha's, placed on the stand-in as Proceed places it. */
    static String checkout() throws Exception {
        // The current wallet balance is sent with the checkout, as the app sends it; the method
        // returns the new order id.
        String wallet = api("Wallet", "user_id", "1").getJSONArray("result").getJSONObject(0).getString("wallet_amount");
        return api("checkout", "user_id", "1", "order_json_array", PaymentTest.ORDER, "total_amount", "1800.00",
                "effective_price", "1800.0", "wallet_amount", wallet, "proceed_name", "Asha Rao", "proceed_mobile", ASHA)
                .getString("order_id");
    }

    /**
     * Taps cancel on the top row, then the given dialog button, and returns the top row as it is
     * afterwards.
     */
    static View confirmCancel(RecyclerView list, int count, int button) {
        row(list, 0, count).findViewById(R.id.tv_cancel_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return row(list, 0, count);
    }

    @Test
    public void ordersShowItemsAndStatusAndCancelAfterConfirming() throws Exception {
        String paid = checkout();
        // Completed shows as Paid in green. The pending order is placed later, so it lies on top.
        api("payment_status", "user_id", "1", "order_id", paid, "payment_status", "Completed");
        String pending = checkout();
        int count = api("myorderList", "user_id", "1").getJSONArray("result").length();
        signIn(ASHA, ASHA_PASSWORD);
        RecyclerView list = start(MyOrderActivity.class).findViewById(R.id.rv_offers);

        View top = row(list, 0, count);
        assertEquals("Order ID : " + pending, text(top, R.id.tv_order_id));
        assertEquals(": ₹ 1800.00", text(top, R.id.tv_total));
        assertEquals("Name   : Asha Rao", text(top, R.id.tv_name));
        assertEquals("Pending", text(top, R.id.tv_payment_status));
        assertEquals(Color.RED, ((TextView) top.findViewById(R.id.tv_payment_status)).getCurrentTextColor());
        // The top order's first item sits two ViewGroup levels below lvOrderSummery.
        View item = ((ViewGroup) ((ViewGroup) top.findViewById(R.id.lvOrderSummery)).getChildAt(0)).getChildAt(0);
        assertEquals("Silk Top", text(item, R.id.tv_title));
        assertEquals("900.00", text(item, R.id.tv_price));
        assertEquals("x 2", text(item, R.id.tv_qty));
        // 2 × 900.00 gives an item subtotal of 1800.0, matching the order total of 1800.00.
        assertEquals(": ₹ 1800.0", text(item, R.id.tv_subtotal));
        View second = row(list, 1, count);
        assertEquals("Order ID : " + paid, text(second, R.id.tv_order_id));
        assertEquals("Paid", text(second, R.id.tv_payment_status));
        assertEquals(Color.GREEN, ((TextView) second.findViewById(R.id.tv_payment_status)).getCurrentTextColor());

        // The negative button leaves the order pending. The positive one cancels it on the backend
        // and reopens MyOrderActivity.
        confirmCancel(list, count, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("pending", PaymentTest.order("1", pending).getString("payment_status"));
        confirmCancel(list, count, DialogInterface.BUTTON_POSITIVE);
        list = next(MyOrderActivity.class).findViewById(R.id.rv_offers);
        assertEquals("cancel", PaymentTest.order("1", pending).getString("payment_status"));
        top = row(list, 0, count);
        assertEquals("Cancelled", text(top, R.id.tv_payment_status));
        // A cancelled row is dimmed to 0.3 alpha, and its cancel control is disabled.
        assertEquals(0.3f, top.getAlpha(), 0.001f);
        assertFalse(top.findViewById(R.id.tv_cancel_order).isEnabled());
    }
}
