/*
 * Takes the user through paying for the current order with the payment SDK and tells the server
 * how it ended. onCreate fills the form from SessionManager values; makePayment, a View click
 * handler, re-reads the stored price, checks it lies above 0 and at most 1000000, and launches the
 * SDK screen. onActivityResult gets the outcome. Success posts a completed status for the stored
 * order. Cancel, failure, missing login, back and up all go through cancelOrder, which asks first
 * and only then clears the cart and posts a cancellation. A server reply with status true to
 * either request clears the task and opens HomeActivity.
 */
package payu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivino.stylhub.HomeActivity;
import com.brivino.stylhub.R;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.SessionManager;
import utility.Variables;
import utility.VolleyQueue;

public class PayUActivity extends AppCompatActivity
{

    public static final String TAG = "ShopApp";





    /**
     * Shows the stored effective price; makePayment writes the same stored value back into it
     * before parsing, so any text the user types here is replaced and never charged.
     */
    EditText amt = null;
    EditText txnid = null;
    EditText phone = null;
    EditText pinfo = null;
    EditText fname = null;
    EditText email = null;
    EditText surl = null;
    EditText furl = null;
    EditText mid = null;

    EditText udf1 = null;
    EditText udf2 = null;
    EditText udf3 = null;
    EditText udf4 = null;
    EditText udf5 = null;
    Button pay = null;

    HashMap<String, String> params = new HashMap<>();
    /**
     * Shown when a server request starts and hidden in both its response and its error callbacks.
     */
    ProgressDialogBox progressDialogBox;
    /**
     * Source of the price, login details and order id used by the form, the SDK parameters and
     * both server requests.
     */
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shows the up arrow; its press reaches onOptionsItemSelected, which routes it to
        // cancelOrder.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        session = new SessionManager(this);


        setContentView(R.layout.payu);


        progressDialogBox = new ProgressDialogBox(this);


        amt = findViewById(R.id.amount);

        // Prefills the amount with the effective price stored in the session.
        amt.setText(session.getEffectivePrice().get(SessionManager.KEY_EFFECTIVE_PRICE));

        txnid = findViewById(R.id.txnid);

        mid = findViewById(R.id.merchant_id);
        phone = findViewById(R.id.phone);
        // Phone, name and email start from the stored login details; makePayment sends the session
        // values again rather than these fields' text.
        phone.setText(session.getLoginDetails().get(SessionManager.KEY_LOGIN_MOBILE));


        pinfo = findViewById(R.id.pinfo);

        fname = findViewById(R.id.fname);
        fname.setText(session.getLoginDetails().get(SessionManager.KEY_LOGIN_NAME));


        email = findViewById(R.id.email);
        email.setText(session.getLoginDetails().get(SessionManager.KEY_LOGIN_EMAIL));
        surl = findViewById(R.id.surl);
        furl = findViewById(R.id.furl);

        udf1 = findViewById(R.id.udf1);
        udf2 = findViewById(R.id.udf2);
        udf3 = findViewById(R.id.udf3);
        udf4 = findViewById(R.id.udf4);
        udf5 = findViewById(R.id.udf5);

        pay = findViewById(R.id.pay);

    }


    /**
     * Reports whether Double.parseDouble accepts the text without a NumberFormatException:
     * "499.50" and "1e3" give true, "abc" and "" give false; surrounding whitespace is ignored, so
     * " 20 " passes.
     */
    private boolean isDouble(String amount)
    {
        try
        {
            Double.parseDouble(amount);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Validates the stored price and, if it passes, launches the payment SDK. For example "0"
     * shows "Enter Some amount" and "1500000" shows the limit message. "1000000" is accepted,
     * because only values strictly above the limit are refused. The result comes back later
     * through onActivityResult.
     */
    public void makePayment(View v)
    {
        Double pay=0.0;

        // Resets the field from the session first, so validation and the charged amount always
        // follow the stored price.
        amt.setText(session.getEffectivePrice().get(SessionManager.KEY_EFFECTIVE_PRICE));
        if(!isDouble(amt.getText().toString()))
        {
            Toast.makeText(getApplicationContext(), "Enter correct amount", Toast.LENGTH_LONG).show();

        }
        else
        {
            pay = Double.parseDouble(amt.getText().toString());
            if (pay <= 0)
            {
                Toast.makeText(getApplicationContext(), "Enter Some amount", Toast.LENGTH_LONG).show();
            }

            else if (pay > 1000000)
            {
                Toast.makeText(getApplicationContext(), "Amount exceeding the limit : 1000000.00 ", Toast.LENGTH_LONG).show();
            }

            else
            {

                // Collects merchant credentials, amount, transaction id, customer details and
                // redirect pages; build() below turns them into the parameter object the SDK
                // launch needs.
                PayUmoneySdkInitilizer.PaymentParam.Builder builder = new PayUmoneySdkInitilizer.PaymentParam.Builder();

                builder.setKey("YOUR_MERCHANT_KEY");
                builder.setSalt("YOUR_MERCHANT_SALT");
                builder.setMerchantId("YOUR_MERCHANT_ID");
                builder.setIsDebug(false);
                builder.setDebugKey("YOUR_DEBUG_MERCHANT_KEY");
                builder.setDebugMerchantId("YOUR_DEBUG_MERCHANT_ID");
                builder.setDebugSalt("YOUR_DEBUG_MERCHANT_SALT");

                builder.setAmount(pay);

                // Transaction id is the login id followed by the current epoch milliseconds, e.g.
                // id "42" at 1234567890123 gives "421234567890123"; a missing id is concatenated
                // as the text "null".
                builder.setTnxId(session.getLoginDetails().get(SessionManager.KEY_LOGIN_ID) + System.currentTimeMillis());

                if (phone.getText().toString().trim() != null)
                {
                    // Sends the session's stored mobile, not the text typed in the phone field.
                    builder.setPhone(session.getLoginDetails().get(SessionManager.KEY_LOGIN_MOBILE));
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "enter phone number", Toast.LENGTH_LONG).show();
                }


                builder.setProductName("ShopApp");

                if (fname.getText().toString().trim() != null)
                {
                    builder.setFirstName(session.getLoginDetails().get(SessionManager.KEY_LOGIN_NAME));
                    Log.e("KEY_FNAME", session.getLoginDetails().get(SessionManager.KEY_LOGIN_NAME));
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "enter name", Toast.LENGTH_LONG).show();
                }


                if (email.getText().toString().trim() != null)
                {
                    builder.setEmail(session.getLoginDetails().get(SessionManager.KEY_LOGIN_EMAIL));
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "enter name", Toast.LENGTH_LONG).show();
                }

                //payment success url
                if (surl != null && surl.getText().toString().isEmpty())
                {
                    builder.setsUrl("https://mobiletest.payumoney.com/mobileapp/payumoney/success.php");
                }
                else
                {
                    builder.setsUrl(surl.getText().toString());
                }


                //payment failure url
                if (furl != null && furl.getText().toString().isEmpty())
                {
                    builder.setfUrl("https://mobiletest.payumoney.com/mobileapp/payumoney/failure.php");
                }
                else
                {
                    builder.setfUrl(furl.getText().toString());
                }


                PayUmoneySdkInitilizer.PaymentParam paymentParam = builder.build();

                // Opens the SDK screen; its outcome arrives in onActivityResult under request code
                // 1001.
                PayUmoneySdkInitilizer.startPaymentActivityForResult(this, paymentParam);

            }
        }

    }

    /**
     * Any other request code, or a result code not listed below, leaves the screen as it is.
     * Non-success outcomes only open the cancelOrder prompt, so the server cancellation waits for
     * a confirming tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // request code used by the payment SDK
        if (requestCode == 1001)
        {
            if (resultCode == RESULT_OK)
            {
                Log.i(TAG, "Success - Payment ID : " + data.getStringExtra("paymentId"));
                // The payment id is only shown to the user; paymentStatusReq posts the user id,
                // the order id and a fixed status.
                String paymentId = data.getStringExtra("paymentId");


                // Runs asynchronously, so the success dialog below appears at once, before the
                // server answers.
                paymentStatusReq();


                showDialogMessage("Payment Success Id : " + paymentId);
            }
            else if (resultCode == RESULT_CANCELED)
            {
                Log.i(TAG, "failure");
                showDialogMessage("cancelled");
                cancelOrder();
            }
            // payment failed
            else if (resultCode == 90)
            {
                cancelOrder();
                Log.i("app_activity", "failure");

                if (data != null)
                {
                    // A result of "cancel" gets no failure dialog; the prompt from cancelOrder
                    // above is then the only one shown.
                    String error = data.getStringExtra("result");

                    if (!error.equals("cancel"))
                    {
                        showDialogMessage("failure");
                    }
                }

            }
            // user went back without logging in
            else if (resultCode == 8)
            {
                cancelOrder();
                Log.i(TAG, "User returned without login");
                showDialogMessage("User returned without login");
            }
        }
    }

    /**
     * POSTs the payment as completed to PAYMENT_STATUS. A JSON reply whose status reads "true" in
     * any letter case opens HomeActivity in a fresh task. Any other status, a non-JSON body or a
     * network error only hides the progress dialog.
     */
    private void paymentStatusReq()
    {
        progressDialogBox.showDialog("Processing", "please wait...");

        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.PAYMENT_STATUS,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // Hidden before parsing, so the dialog also closes when the body is
                            // not valid JSON and the catch below runs.
                            progressDialogBox.hideDialog();
                            Log.e("payment", response);
                            JSONObject jsonObj = new JSONObject(response);
                            // getString returns the value as text, so both a JSON boolean true and
                            // the string "true" match.
                            if (jsonObj != null && jsonObj.has("status") && jsonObj.getString("status").equalsIgnoreCase("true"))
                            {

                                // NEW_TASK with CLEAR_TASK removes this activity and the rest of
                                // the task, so back from HomeActivity cannot return to the payment
                                // screen.
                                startActivity(new Intent(getApplicationContext(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        progressDialogBox.hideDialog();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the request body, so the user and order
                // ids are read from the session at send time.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getLoginDetails().get(SessionManager.KEY_LOGIN_ID));
                params.put(SessionManager.KEY_ORDER_ID, session.getOrderID().get(SessionManager.KEY_ORDER_ID));
                params.put("payment_status", "Completed");

                return params;
            }
        };
        VolleyQueue.get(this).add(postRequest);
        Log.e("postRequest", postRequest.toString());
    }


    /**
     * Posts the order cancellation to CANCEL_PAYMENT with only the user and order ids. A status of
     * "true" shows the server's message and opens HomeActivity in a fresh task; other replies and
     * errors only hide the progress dialog.
     */
    private void cancelOrderReq()
    {

        progressDialogBox.showDialog("Cancelling Order", "Please wait...");

        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.CANCEL_PAYMENT,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            progressDialogBox.hideDialog();
                            Log.e("cancel order", response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj != null && jsonObj.has("status") && jsonObj.getString("status").equalsIgnoreCase("true"))
                            {
                                // A reply without a message field makes getString throw; the catch
                                // below then skips the navigation too.
                                Toast.makeText(PayUActivity.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(PayUActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        progressDialogBox.hideDialog();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getLoginDetails().get(SessionManager.KEY_LOGIN_ID));
                params.put(SessionManager.KEY_ORDER_ID, session.getOrderID().get(SessionManager.KEY_ORDER_ID));

                return params;
            }
        };
        VolleyQueue.get(this).add(postRequest);
        Log.e("postRequest", postRequest.toString());
    }


    /**
     * Builds a dialog titled with the app name and one OK button that just dismisses it; used for
     * the outcome messages in onActivityResult.
     */
    private void showDialogMessage(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ShopApp");
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
        builder.setCancelable(false);
    }


    /**
     * Does not call super, so back never closes this screen directly; it only opens the cancel
     * confirmation.
     */
    @Override
    public void onBackPressed()
    {
        cancelOrder();
    }


    /**
     * Asks before cancelling, with no way to dismiss the dialog except a button. "OK, cancel it."
     * clears the cart in three places, the static list, the static count and the stored count,
     * then posts the cancellation. "NO" leaves the order and cart untouched.
     */
    private void cancelOrder()
    {

        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(PayUActivity.this);

        alertDialog.setTitle("Alert...!");

        alertDialog.setMessage("If you go back your order will be cancelled.");

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog.setPositiveButton("OK, cancel it.", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                Toast.makeText(getApplicationContext(), "Order cancelled.", Toast.LENGTH_SHORT).show();

                dialog.cancel();

                // The cart is emptied locally before the server replies, so it stays empty even if
                // cancelOrderReq fails.
                Variables.cart_list.clear();
                Variables.totalCartCount = 0;
                session.setTotalCartCount(0);
                cancelOrderReq();
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow enabled in onCreate opens the same cancel confirmation as back.
        if (id == android.R.id.home)
        {
            cancelOrder();
        }
        return super.onOptionsItemSelected(item);
    }

}
