/*
 * Drives the cart from start to checkout for user 1. Two products are added, then one quantity is
 * raised and pushed against its limits, the other row is deleted, and the order is checked out.
 * After each step the test checks the row texts, the cart total and the session values that
 * PlaceOrder reads.
 */
package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cart.CartActivity;
import cart.PlaceOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CartTest extends ShopTestBase {

    @Test
    public void quantitiesWithinBoundsDeleteAndCheckOut() throws Exception {
        signIn(ASHA, ASHA_PASSWORD);
        addToCart("101");
        addToCart("102");
        CartActivity cart = start(CartActivity.class);
        RecyclerView list = cart.findViewById(R.id.rv_offers);
        assertEquals("₹ 800.00", text(row(list, 0, 2), R.id.tv_price));
        // The total of 2000.00 less the first row's 800.00 leaves 1200.00 for the second product
        // at quantity 1.
        assertEquals("₹ 2000.00", text(cart, R.id.tv_total));

        row(list, 0, 2).findViewById(R.id.btn_plus).performClick();
        waitFor(() -> text(row(list, 0, 2), R.id.btn_count).equals("2"));
        assertEquals("Sub Total : ₹ 1600.0", text(row(list, 0, 2), R.id.tv_subtotal));
        assertEquals("₹ 2800.00", text(cart, R.id.tv_total));

        // Three decrements from 1 must leave 1, and a hundred increments must stop at 99, so a
        // row's quantity stays within 1 to 99. The session count of 100 is 99 of the first product
        // plus 1 of the second.
        for (int i = 0; i < 3; i++) row(list, 0, 2).findViewById(R.id.btn_minus).performClick();
        waitFor(() -> text(row(list, 0, 2), R.id.btn_count).equals("1"));
        for (int i = 0; i < 100; i++) row(list, 0, 2).findViewById(R.id.btn_plus).performClick();
        waitFor(() -> text(row(list, 0, 2), R.id.btn_count).equals("99"));
        assertEquals(100, (int) session.getTotalCartCount().get("total_cart_count"));

        row(list, 1, 2).findViewById(R.id.btn_delete).performClick();
        row(list, 0, 1);
        assertEquals(99, (int) session.getTotalCartCount().get("total_cart_count"));
        // With the second row deleted, the total is 99 × 800.00 = 79200.00.
        assertEquals("₹ 79200.00", text(cart, R.id.tv_total));

        click(cart, R.id.btn_check_out);
        next(PlaceOrder.class);
        // Checkout writes the total with two decimals and an order array holding only the
        // remaining product, whose quantity is 99.
        assertEquals("79200.00", session.getTotalAmount().get("total_amount"));
        JSONArray items = new JSONObject(session.getOrderJsonArray().get("order_json_array")).getJSONArray("result");
        assertEquals(1, items.length());
        JSONObject item = items.getJSONObject(0);
        assertEquals("Linen Shirt", item.getString("title"));
        assertEquals("Light linen shirt for summer", item.getString("description"));
        assertEquals("800.00", item.getString("price"));
        assertEquals("101", item.getString("product_id"));
        assertEquals(99, item.getInt("quantity"));
    }
}
