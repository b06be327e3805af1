/*
 * Stand-in for the PayUmoney payment screen (see PayUmoneySdkInitilizer): it takes no payment and
 * answers cancelled at once.
 */
package com.payUMoney.sdk;

import android.app.Activity;
import android.os.Bundle;

public class PayUmoneyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
