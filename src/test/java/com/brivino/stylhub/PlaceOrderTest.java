/*
 * Covers the address and payment screen for a cart total of 1600.00. It applies the wallet, up to
 * the whole total, and prefills the user's details. A voucher can be applied, and Proceed starts
 * only when all six fields hold text. Whatever wallet balance remains is written to the session.
 */
package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;

import cart.PlaceOrder;
import cart.Proceed;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlaceOrderTest extends ShopTestBase {

    /**
     * Reads the user's wallet balance as a float so the expected prices follow the screen's float
     * arithmetic.
     */
    static float wallet(String user) throws Exception {
        return Float.parseFloat(api("Wallet", "user_id", user).getJSONArray("result").getJSONObject(0).getString("wallet_amount"));
    }

    /** Opens the screen for a cart total of 1600 and waits for the wallet to be applied. */
    PlaceOrder open() {
        session.setTotalAmount("1600.00");
        PlaceOrder screen = start(PlaceOrder.class);
        // The wallet arrives by request, so a non-empty effective price marks that it has been
        // applied.
        waitFor(() -> text(screen, R.id.tv_effective_price).length() > 0);
        return screen;
    }

    static void set(PlaceOrder screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** A tap on the voucher field's right drawable, where the code is applied. */
    static void applyVoucher(PlaceOrder screen, String code) {
        EditText voucher = screen.findViewById(R.id.et_voucher_code);
        voucher.setText(code);
        // An ACTION_UP 2 pixels inside the right edge at mid-height lands on the field's right
        // drawable.
        voucher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, voucher.getRight() - 2, voucher.getHeight() / 2f, 0));
    }

    @Test
    public void smallerWalletIsAppliedFieldsPrefilledAndPlaceOrderStartsProceed() throws Exception {
        signIn(ASHA, ASHA_PASSWORD);
        float wallet = wallet("1");
        PlaceOrder screen = open();
        // A wallet smaller than 1600 is used up. The effective price is 1600 − wallet printed as a
        // float, the wallet is shown with two decimals, and 0.00 is left in the session.
        assertEquals("Effective Price= ₹ " + (1600f - wallet), text(screen, R.id.tv_effective_price));
        assertEquals("Paid from wallet= ₹ " + String.format("%.2f", wallet), text(screen, R.id.tv_wallet_amount));
        assertEquals("0.00", session.getWalletAmount().get("wallet_amount"));
        assertEquals("Asha Rao", text(screen, R.id.et_name));
        assertEquals("asha@example.com", text(screen, R.id.et_email));
        assertEquals(ASHA, text(screen, R.id.et_mobile));

        set(screen, R.id.et_address1, "12 Lake Road");
        set(screen, R.id.et_address2, "Asha Stores");
        set(screen, R.id.et_address3, "Pune, MH");
        click(screen, R.id.btn_place_order);
        assertEquals(Proceed.class.getName(), waitForNextIntent().getComponent().getClassName());
        assertEquals("Asha Stores", session.getPlaceOrderDetails().get("proceed_address2"));
        assertEquals("Pune, MH", session.getPlaceOrderDetails().get("proceed_address3"));
        assertEquals("Asha Rao", session.getPlaceOrderDetails().get("proceed_name"));
    }

    @Test
    public void largerWalletPaysTheWholeTotal() throws Exception {
        signIn(RAVI, RAVI_PASSWORD);
        float wallet = wallet("2");
        PlaceOrder screen = open();
        assertEquals("Effective Price= ₹ 0.00", text(screen, R.id.tv_effective_price));
        assertEquals("Paid from wallet= ₹ 1600.00", text(screen, R.id.tv_wallet_amount));
        // A wallet above 1600 leaves an effective price of 0.00. The remainder, wallet − 1600, is
        // stored as String.valueOf of a float.
        assertEquals(String.valueOf(wallet - 1600f), session.getWalletAmount().get("wallet_amount"));
    }

    @Test
    public void couponDiscountsTheEffectivePriceUnknownOneShowsTheMessage() throws Exception {
        signIn(ASHA, ASHA_PASSWORD);
        float wallet = wallet("1");
        PlaceOrder screen = open();
        // An unknown code shows the message and stores no coupon.
        applyVoucher(screen, "NOPE");
        waitForToast("Invalid coupon code");
        assertNull(session.getCouponCodeDetails().get("my_coupon_code"));

        applyVoucher(screen, "save10");
        waitFor(() -> text(screen, R.id.tv_discount).equals("Discount % = 10"));
        // save10 takes 10% of 1600, which is 160, on top of the wallet; a wallet of 400 gives 1600
        // − 400 − 160 = 1040.0. The code is stored upper-cased, and the field is locked with the
        // applied text.
        assertEquals("Effective Price= " + (1600f - wallet - 160f), text(screen, R.id.tv_effective_price));
        assertEquals("SAVE10", session.getCouponCodeDetails().get("my_coupon_code"));
        assertEquals("Coupon Code Applied : save10", text(screen, R.id.et_voucher_code));
        assertFalse(screen.findViewById(R.id.et_voucher_code).isEnabled());
    }

    @Test
    public void eachEmptyFieldGetsItsErrorAndNothingStarts() {
        signIn(ASHA, ASHA_PASSWORD);
        PlaceOrder screen = open();
        int[] fields = {R.id.et_name, R.id.et_email, R.id.et_mobile, R.id.et_address1, R.id.et_address2, R.id.et_address3};
        for (int empty : fields) {
            // Each pass fills every field with x except one, which holds a single blank. That
            // blank trims to empty, so only that field gets an error and no activity starts.
            for (int field : fields) set(screen, field, field == empty ? " " : "x");
            click(screen, R.id.btn_place_order);
            assertNotNull(((EditText) screen.findViewById(empty)).getError());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // No pass saved the order details to the session.
        assertNull(session.getPlaceOrderDetails().get("proceed_name"));
    }
}
