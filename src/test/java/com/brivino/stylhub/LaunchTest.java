/*
 * Checks that the launcher entry is the sign-in screen. With nobody signed in it shows its form;
 * once login details are in the session, it starts HomeActivity and finishes itself.
 */
package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends ShopTestBase {

    @Test
    public void launcherShowsSignInThenGoesStraightHomeOnceSignedIn() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_mobile).getVisibility());
        assertTrue(login.findViewById(R.id.et_password).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());

        // Writing the login details straight into the session is enough for the next start to
        // count as signed in.
        session.setLoginDetails("Asha Rao", "1", "asha@example.com", ASHA, "", "ASHA10");
        LoginActivity again = start(LoginActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
