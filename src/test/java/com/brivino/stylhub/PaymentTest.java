/*
 * Covers Proceed and PayUActivity. Proceed sends the placed order and opens payment, or goes back
 * with the message if checkout is refused. The payment screen checks the amount, starts the SDK
 * activity for request code 1001 and acts on its result. placed writes the session values
 * PlaceOrder leaves, and payFor also creates the order through api and fills the cart list.
 */
package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import cart.PlaceOrder;
import cart.Proceed;

import com.payUMoney.sdk.PayUmoneyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import model.CartDTO;
import payu.PayUActivity;
import utility.Variables;

public class PaymentTest extends ShopTestBase {

    /**
     * One item, two of product 202 at 900.00, so the order totals 1800.00.
     */
    static final String ORDER = "{\"result\":[{\"title\":\"Silk Top\",\"description\":\"Sleeveless silk top\","
            + "\"price\":\"900.00\",\"product_id\":\"202\",\"quantity\":2}]}";

    /**
     * Finds an order by id in the user's list. An absent id fails the test with an AssertionError
     * instead of returning null.
     */
    static JSONObject order(String user, String orderId) throws Exception {
        JSONArray orders = api("myorderList", "user_id", user).getJSONArray("result");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("order_id").equals(orderId)) return orders.getJSONObject(i);
        }
        throw new AssertionError("no order " + orderId);
    }

    /** The session as PlaceOrder leaves it. */
    void placed(String orderJson) {
        session.setOrderJsonArray(orderJson);
        session.setTotalAmount("1800.00");
        session.setEffectivePrice("1800.0");
        session.setWalletAmount("0.00");
        session.setPlaceOrderDetails("Asha Rao", "asha@example.com", ASHA, "12 Lake Road", "Asha Stores", "Pune, MH");
    }

    @Test
    public void proceedSendsThePendingOrderAndOpensPayment() throws Exception {
        signIn(ASHA, ASHA_PASSWORD);
        placed(ORDER);
        start(Proceed.class);
        next(PayUActivity.class);
        // Proceed stored the id the backend returned. The order is pending and lists its items
        // under purchase_info, with quantity as a string.
        JSONObject order = order("1", session.getOrderID().get("order_id"));
        assertEquals("pending", order.getString("payment_status"));
        assertEquals("1800.00", order.getString("total_amount"));
        JSONObject item = order.getJSONArray("purchase_info").getJSONObject(0);
        assertEquals("Silk Top", item.getString("title"));
        assertEquals("2", item.getString("quantity"));
    }

    @Test
    public void refusedCheckoutShowsTheMessageAndGoesBack() {
        signIn(ASHA, ASHA_PASSWORD);
        // An empty result array makes checkout refuse the order, so Proceed shows the message and
        // returns to PlaceOrder.
        placed("{\"result\":[]}");
        start(Proceed.class);
        next(PlaceOrder.class);
        assertEquals("Your cart is empty", toast());
    }

    /** An order on the stand-in, as Proceed leaves it, and the payment screen for it. */
    PayUActivity payFor(String effectivePrice) throws Exception {
        signIn(ASHA, ASHA_PASSWORD);
        placed(ORDER);
        session.setEffectivePrice(effectivePrice);
        // Checkout is called without effective_price; the amount the payment screen shows and
        // checks comes from the session value set just above.
        session.setOrderID(api("checkout", "user_id", "1", "order_json_array", ORDER, "total_amount", "1800.00",
                "wallet_amount", "0.00").getString("order_id"));
        Variables.cart_list.add(new CartDTO("Silk Top", "Sleeveless silk top", "900.00", "", 2, "202"));
        PayUActivity pay = start(PayUActivity.class);
        // Clears the starts recorded so far, so later lookups see only what the test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return pay;
    }

    /** Pay: the stand-in's payment screen is started for request code 1001. */
    static Intent pay(PayUActivity pay) {
        click(pay, R.id.pay);
        // Reads the startActivityForResult call made by the click. The intent is returned so the
        // SDK activity can be built from it and its result fed back.
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return started.intent;
    }

    @Test
    public void cancelledPaymentAsksThenCancelsTheOrderAndEmptiesTheCart() throws Exception {
        PayUActivity pay = payFor("1800.0");
        assertEquals("1800.0", text(pay, R.id.amount));
        Intent payment = pay(pay);
        // The SDK activity is built from the same intent, and its result code is passed back.
        // Accepting the dialog then cancels the order, empties the cart and returns home.
        Activity payU = Robolectric.buildActivity(PayUmoneyActivity.class, payment).setup().get();
        shadowOf(pay).receiveResult(payment, shadowOf(payU).getResultCode(), null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(HomeActivity.class);
        assertEquals("cancel", order("1", session.getOrderID().get("order_id")).getString("payment_status"));
        assertTrue(Variables.cart_list.isEmpty());
        assertEquals(0, (int) session.getTotalCartCount().get("total_cart_count"));
    }

    @Test
    public void paidResultMarksTheOrderDoneAndGoesHome() throws Exception {
        PayUActivity pay = payFor("1800.0");
        Intent payment = pay(pay);
        // RESULT_OK with a paymentId extra marks the order done.
        shadowOf(pay).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("paymentId", "P-1"));
        next(HomeActivity.class);
        assertEquals("done", order("1", session.getOrderID().get("order_id")).getString("payment_status"));
    }

    @Test
    public void amountChecksStopThePayment() throws Exception {
        PayUActivity pay = payFor("0.00");
        // Zero, non-numeric and just-over-the-limit amounts each show their toast and start no SDK
        // activity.
        String[][] cases = {{"0.00", "Enter Some amount"}, {"abc", "Enter correct amount"},
                {"1000000.01", "Amount exceeding the limit : 1000000.00 "}};
        for (String[] c : cases) {
            session.setEffectivePrice(c[0]);
            click(pay, R.id.pay);
            assertEquals(c[1], toast());
            assertEquals(null, shadowOf(pay).getNextStartedActivityForResult());
        }
    }
}
