package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

public class SignInTest extends ShopTestBase {

    @Test
    public void knownUserIsSignedInAndSentHome() {
        signIn(ASHA, ASHA_PASSWORD);
        assertEquals("1", session.getLoginDetails().get("id"));
        assertEquals("Asha Rao", session.getLoginDetails().get("name"));
        assertEquals("asha@example.com", session.getLoginDetails().get("email"));
        assertEquals(ASHA, session.getLoginDetails().get("mobile"));
    }

    @Test
    public void wrongPasswordShowsTheStandInsMessageAndStays() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(ASHA);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        click(login, R.id.btn_login);
        waitFor(() -> toast() != null);
        assertEquals("Invalid mobile number or password", toast());
        // Seeing no started screen shows the rejected sign-in did not move on to HomeActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void emptyFieldGetsItsErrorAndNothingIsSent() {
        LoginActivity login = start(LoginActivity.class);
        EditText mobile = login.findViewById(R.id.et_mobile), password = login.findViewById(R.id.et_password);
        // With both fields empty, only the mobile field gets an error. The second click, made with
        // the mobile filled in, clears that error and moves the check on to the password.
        click(login, R.id.btn_login);
        assertEquals("Please enter mobile number.", mobile.getError().toString());
        mobile.setText(ASHA);
        click(login, R.id.btn_login);
        assertNull(mobile.getError());
        assertEquals("Please enter password.", password.getError().toString());
        assertFalse(login.isFinishing());
    }
}
