package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UseCodeTest extends ShopTestBase {

    @Test
    public void anotherUsersReferralCodeCreditsTheWallet() throws Exception {
        float wallet = PlaceOrderTest.wallet("1");
        signIn(ASHA, ASHA_PASSWORD);
        UseCode screen = start(UseCode.class);
        ((EditText) screen.findViewById(R.id.et_use_referral_code)).setText("RAVI20");
        click(screen, R.id.btn_submit);
        next(HomeActivity.class);
        assertEquals("Referral code applied: 25.00 added to your wallet", toast());
        // For example, a balance of 100 read before must read 125 now. The 0.001 delta allows for
        // float rounding.
        assertEquals(wallet + 25f, PlaceOrderTest.wallet("1"), 0.001f);
    }

    @Test
    public void emptyCodeSendsNothingUnknownCodeShowsTheMessage() throws Exception {
        float wallet = PlaceOrderTest.wallet("1");
        signIn(ASHA, ASHA_PASSWORD);
        UseCode screen = start(UseCode.class);
        click(screen, R.id.btn_submit);
        assertEquals("Enter code", toast());
        // The empty code is refused on the screen itself: its toast is already there without
        // waiting, and no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.et_use_referral_code)).setText("NOSUCH");
        click(screen, R.id.btn_submit);
        waitForToast("Invalid referral code");
        assertEquals(wallet, PlaceOrderTest.wallet("1"), 0.001f);
    }
}
