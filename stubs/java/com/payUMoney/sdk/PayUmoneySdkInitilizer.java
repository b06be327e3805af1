/*
 * Stand-in for the PayUmoney payment SDK, a billing service that can't be had here. It takes no
 * payment: its screen (PayUmoneyActivity) always answers cancelled. Only the members the app calls.
 */
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayUmoneySdkInitilizer {

    /** The request code the app's onActivityResult waits for. */
    static final int PAYMENT_REQUEST_CODE = 1001;

    public static void startPaymentActivityForResult(Activity activity, PaymentParam paymentParam) {
        activity.startActivityForResult(new Intent(activity, PayUmoneyActivity.class).putExtras(paymentParam.params),
                PAYMENT_REQUEST_CODE);
    }

    public static class PaymentParam {
        final Bundle params;

        PaymentParam(Bundle params) {
            this.params = params;
        }

        public static class Builder {
            private final Bundle params = new Bundle();

            public Builder setKey(String key) { params.putString("key", key); return this; }
            public Builder setSalt(String salt) { params.putString("salt", salt); return this; }
            public Builder setMerchantId(String merchantId) { params.putString("merchantId", merchantId); return this; }
            public Builder setIsDebug(boolean isDebug) { params.putBoolean("isDebug", isDebug); return this; }
            public Builder setDebugKey(String debugKey) { params.putString("debugKey", debugKey); return this; }
            public Builder setDebugMerchantId(String debugMerchantId) { params.putString("debugMerchantId", debugMerchantId); return this; }
            public Builder setDebugSalt(String debugSalt) { params.putString("debugSalt", debugSalt); return this; }
            public Builder setAmount(double amount) { params.putDouble("amount", amount); return this; }
            public Builder setTnxId(String tnxId) { params.putString("txnId", tnxId); return this; }
            public Builder setPhone(String phone) { params.putString("phone", phone); return this; }
            public Builder setProductName(String productName) { params.putString("productName", productName); return this; }
            public Builder setFirstName(String firstName) { params.putString("firstName", firstName); return this; }
            public Builder setEmail(String email) { params.putString("email", email); return this; }
            public Builder setsUrl(String sUrl) { params.putString("sUrl", sUrl); return this; }
            public Builder setfUrl(String fUrl) { params.putString("fUrl", fUrl); return this; }

            public PaymentParam build() {
                return new PaymentParam(params);
            }
        }
    }
}
