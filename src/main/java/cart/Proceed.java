/*
 * Posts the checkout once with Volley as soon as the screen opens, then routes on the reply. A
 * true status stores the returned order id in the session and opens PayUActivity in a fresh task.
 * Any other status shows the server's message and reopens PlaceOrder the same way. getParams reads
 * the session only when Volley builds the body, so the earlier screens must already have saved the
 * order, totals and login.
 */
package cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import payu.PayUActivity;
import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.SessionManager;
import utility.VolleyQueue;

/**
 * Sends the order kept in the session (items, totals, coupon, wallet, delivery details) to the
 * shop, keeps the new order id and goes on to payment.
 */
public class Proceed extends AppCompatActivity {

    static final String TAG = Proceed.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before checkoutReq because the request's getParams and the success path both
        // read or write this session.
        session = new SessionManager(this);
        progressDialogBox = new ProgressDialogBox(this);
        // No layout is set, so while the request runs the progress dialog is all the user sees.
        checkoutReq();
    }

    private void checkoutReq() {
        progressDialogBox.showDialog("Placing order", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.PROCCEED,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing so a JSONException from a bad body still
                            // leaves no dialog behind.
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            JSONObject jsonObj = new JSONObject(response);
                            // Status arrives as a string and is matched ignoring case, so "true"
                            // or "TRUE" succeeds and any other value takes the else path; a
                            // missing status key throws and is only logged below.
                            if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                // Saved before the next screen starts so the order id is already
                                // in the session when PayUActivity opens.
                                session.setOrderID(jsonObj.getString(SessionManager.KEY_ORDER_ID));
                                startActivity(new Intent(Proceed.this, PayUActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } else {
                                // The application context is used because the next line clears
                                // this task while the toast is still showing.
                                Toast.makeText(getApplicationContext(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(Proceed.this, PlaceOrder.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With zero retries the request is not resent; the dialog is hidden and
                        // the user stays on this empty screen.
                        error.printStackTrace();
                        progressDialogBox.hideDialog();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Starts from a copy of the place-order details, so the fixed keys put below
                // replace any entry of the same name in that map.
                Map<String, String> params = new HashMap<String, String>(session.getPlaceOrderDetails());
                String coupon = session.getCouponCodeDetails().get(SessionManager.KEY_MY_COUPON_CODE);
                params.put("user_id", session.getLoginDetails().get(SessionManager.KEY_LOGIN_ID));
                params.put(SessionManager.KEY_ORDER_JSON_ARRAY, session.getOrderJsonArray().get(SessionManager.KEY_ORDER_JSON_ARRAY));
                params.put(SessionManager.KEY_TOTAL_AMOUNT, session.getTotalAmount().get(SessionManager.KEY_TOTAL_AMOUNT));
                params.put(SessionManager.KEY_EFFECTIVE_PRICE, session.getEffectivePrice().get(SessionManager.KEY_EFFECTIVE_PRICE));
                // A missing coupon is sent as an empty string, so the key is always present in the
                // body.
                params.put(SessionManager.KEY_MY_COUPON_CODE, coupon == null ? "" : coupon);
                params.put(SessionManager.KEY_WALLET_AMOUNT, session.getWalletAmount().get(SessionManager.KEY_WALLET_AMOUNT));
                return params;
            }
        };
        // Zero retries, so a slow checkout is not sent twice as a second order.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(postRequest);
    }
}
