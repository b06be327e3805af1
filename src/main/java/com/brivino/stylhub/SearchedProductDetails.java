/*
 * Loads one product's details from the server, shows them, lets the user toggle the product as a
 * favourite, and adds it once to an in-memory cart. onCreate posts the product and user ids held
 * by SessionManager to the details endpoint, and the response fills the string fields and the
 * views that init binds. Those fields are state shared by the handlers: onClick reads is_favourite
 * to flip the heart and call addFavReq, and reads the product fields to build the CartDTO. The
 * cart badge TextView is assigned only in onCreateOptionsMenu, from the menu item's action view.
 */
package com.brivino.stylhub;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cart.CartActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import model.CartDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.SessionManager;
import utility.Variables;
import utility.VolleyQueue;

public class SearchedProductDetails extends AppCompatActivity implements View.OnClickListener {

    static final String TAG = SearchedProductDetails.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager sessionManager;
    private ImageView ivBanner, ivFav;
    private Button btnAddToCart, btnCart;
    private TextView tvTitle, tvDescription, tvOriginalPrice, tvDiscountedPrice,
            tvOffPercentage, tv_cart_count;
    /**
     * Quantity this screen has put in the cart. 0 means not yet added; onClick raises it only from
     * 0 to 1, so a second tap shows a message instead of adding a duplicate cart line.
     */
    private int qty = 0;
    /**
     * Product values kept as the raw strings from the JSON reply. They stay null until the details
     * load. After a load that has a result, is_favourite holds only "1" or "0", because any other
     * value is replaced with "0".
     */
    private String product_id, product_name, product_description, original_price,
            discount_price, discount_percent, product_image, is_favourite;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialogBox = new ProgressDialogBox(this);
        sessionManager = new SessionManager(this);
        setContentView(R.layout.product_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the product name already stored in the session, so it shows before
        // the server answers.
        getSupportActionBar().setTitle(sessionManager.getProductID().get("product_name"));
        // Volley delivers the reply later on the main thread, after onCreate has returned, so the
        // views bound by init exist when the listener uses them.
        getProductDetails();
        init();
    }

    private void init() {
        ivBanner = findViewById(R.id.ivBanner);
        ivFav = findViewById(R.id.ivFav);
        ivFav.setOnClickListener(this);
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        tvOriginalPrice = findViewById(R.id.tvOriginalPrice);
        tvDiscountedPrice = findViewById(R.id.tvDiscountedPrice);
        tvOffPercentage = findViewById(R.id.tvOffPercentage);
        btnAddToCart = findViewById(R.id.btnAddToCart);
        btnAddToCart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFav:
                // Neither branch runs while is_favourite is null, before the details arrive, so
                // the heart does nothing until then. The icon changes before the server answers,
                // and addFavReq's error listener switches it back if the request fails.
                if ("1".equals(is_favourite)) {
                    is_favourite = "0";
                    ivFav.setBackgroundResource(R.drawable.unfavourite_icon);
                    addFavReq(is_favourite);
                } else if ("0".equals(is_favourite)) {
                    is_favourite = "1";
                    ivFav.setBackgroundResource(R.drawable.favourite_icon);
                    addFavReq(is_favourite);
                }
                break;

            case R.id.btnAddToCart:
                try {
                    // Example: on the first tap qty goes from 0 to 1. The shared total goes from,
                    // say, 2 to 3 and is saved to the session, the badge shows 3, and a CartDTO
                    // with quantity 1 is appended. Later taps only show the toast.
                    if (qty == 0) {
                        qty++;
                        Variables.totalCartCount++;
                        // showCartCounter reads the count back from the session, so it must be
                        // saved before that call.
                        sessionManager.setTotalCartCount(Variables.totalCartCount);
                        showCartCounter();
                        // If tapped before the details arrive, the CartDTO is built from null
                        // fields.
                        Variables.cart_list.add(new CartDTO(product_name, product_description, discount_price, product_image, qty, product_id));
                    } else {
                        Toast.makeText(getApplicationContext(), "This Item added to bag, " +
                                " you can change your quantity in your bag", Toast.LENGTH_LONG).show();
                    }
                } catch (IndexOutOfBoundsException e) {

                }
                break;
        }
    }

    private void getProductDetails() {
        // The dialog is hidden both in the success listener and in the error listener.
        progressDialogBox.showDialog("Fetching product details", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.PRODUCT_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e(TAG, response);
                            // The dialog is hidden before parsing, so it closes even when the
                            // reply is not valid JSON.
                            progressDialogBox.hideDialog();
                            JSONObject jsonObj = new JSONObject(response);
                            // A reply without "status" shows nothing. A status other than "true"
                            // (compared ignoring case) shows "No data found".
                            if (jsonObj != null && jsonObj.has("status")) {
                                if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                    if (jsonObj.has("result")) {
                                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                                        // Each element overwrites the same fields, so with several
                                        // results the last one wins. An empty array leaves the
                                        // fields as they were, which is null on a first load.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);

                                            product_id = jsonChildNode.getString("product_id");
                                            product_name = jsonChildNode.getString("product_name");
                                            product_description = jsonChildNode.getString("product_description");
                                            original_price = jsonChildNode.getString("original_price");
                                            discount_price = jsonChildNode.getString("discount_price");
                                            discount_percent = jsonChildNode.getString("discount_percent");
                                            product_image = jsonChildNode.getString("product_image");
                                            is_favourite = jsonChildNode.getString("is_favourite");
                                        }
                                        if (product_name != null) {
                                            tvTitle.setText(product_name);
                                        }
                                        if (product_description != null) {
                                            tvDescription.setText(product_description);
                                        }
                                        if (original_price != null) {
                                            tvOriginalPrice.setText(original_price);
                                        }
                                        // OR-ing the strike-through flag into the existing paint
                                        // flags keeps the other flags. It is applied even when no
                                        // original price was set.
                                        tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        if (discount_price != null) {
                                            tvDiscountedPrice.setText(discount_price);
                                        }
                                        if (discount_percent != null) {
                                            // The percent text is followed by "Off" on a second
                                            // line.
                                            tvOffPercentage.setText(discount_percent + "\nOff");
                                        }
                                        if (product_image != null) {
                                            // Picasso shows the loading drawable while the image
                                            // downloads and also if the download fails.
                                            Picasso.with(SearchedProductDetails.this).load(product_image).placeholder(R.drawable.loading).error(R.drawable.loading).into(ivBanner);
                                        }
                                        // Anything but "1", including null, becomes "0". This lets
                                        // one of onClick's two branches always match after a load.
                                        if (is_favourite != null && is_favourite.equals("1")) {
                                            ivFav.setBackgroundResource(R.drawable.favourite_icon);
                                        } else {
                                            ivFav.setBackgroundResource(R.drawable.unfavourite_icon);
                                            is_favourite = "0";
                                        }
                                    }
                                } else {
                                    Toast.makeText(SearchedProductDetails.this, "No data found", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SearchedProductDetails.this, "No data found", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On a network or server error the dialog closes without a message, and
                        // the fields keep their previous values.
                        progressDialogBox.hideDialog();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the ids are read from
                // the session at send time rather than when the request is created.
                params.put("product_id", sessionManager.getProductID().get("product_id"));
                params.put("user_id", sessionManager.getLoginDetails().get("id"));
                return params;
            }
        };

        Log.e("postRequest", postRequest.toString());
        // The timeout is 50000 ms. retry rethrows the error, so the first timeout or failure goes
        // straight to onErrorResponse, whatever getCurrentRetryCount reports.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        VolleyQueue.get(this).add(postRequest);
    }

    ////////////////////////  Add to favourite items request //////////////

    private void addFavReq(final String is_favourite) {
        // Sends the new favourite state ("1" to mark, "0" to unmark) for the loaded product and
        // the logged-in user. Inside the anonymous classes, is_favourite names this parameter, not
        // the field. Any reply with a status shows the server's message as a toast.
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.ADD_TO_FAV,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("ADD FAV", response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj != null && jsonObj.has("status")) {
                                if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                    if (jsonObj.has("result")) {
                                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                        }
                                    }
                                }
                                // The toast appears for both true and false status. A reply
                                // without "message" throws JSONException, which is caught and only
                                // logged.
                                Toast.makeText(SearchedProductDetails.this, jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The shop kept the old state: show it again.
                        SearchedProductDetails.this.is_favourite = is_favourite.equals("1") ? "0" : "1";
                        // The icon test uses the parameter too. Sent "1" gives the unfavourite
                        // icon, matching the field just restored.
                        ivFav.setBackgroundResource(is_favourite.equals("1") ? R.drawable.unfavourite_icon : R.drawable.favourite_icon);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // product_id and is_favourite come from the same details reply, so by the time the
                // heart can be tapped the id has been filled from that reply.
                params.put("product_id", product_id);
                params.put("user_id", sessionManager.getLoginDetails().get("id"));
                // This is the parameter, the new state chosen in onClick.
                params.put("is_favourite", is_favourite);
                return params;
            }
        };

        Log.e("postRequest", postRequest.toString());
        // Same policy as the details request: a 50000 ms timeout and no further attempts after the
        // first failure.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        VolleyQueue.get(this).add(postRequest);

    }

    /**
     * Shows the saved cart total on the badge when it is above 0. It hides the badge for null or
     * 0; INVISIBLE keeps its space in the layout.
     */
    private void showCartCounter() {
        if (sessionManager.getTotalCartCount().get("total_cart_count") != null && sessionManager.getTotalCartCount().get("total_cart_count") > 0) {
            tv_cart_count.setVisibility(View.VISIBLE);
            tv_cart_count.setText(String.valueOf(sessionManager.getTotalCartCount().get("total_cart_count")));
        } else {
            tv_cart_count.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        // The cart item uses a custom action view. Its badge and button are found inside that
        // view, and taps reach btnCart's own listener.
        View menu_hotlist = menu.findItem(R.id.action_cart).getActionView();
        tv_cart_count = menu_hotlist.findViewById(R.id.tv_cart_count);
        btnCart = menu_hotlist.findViewById(R.id.btnCart);
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These flags clear the task, so the cart screen starts in a new task and this
                // screen is not kept.
                startActivity(new Intent(SearchedProductDetails.this, CartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called. Back instead starts HomeActivity in a cleared task, dropping this
        // screen and any below it.
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back key.
            onBackPressed();
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cart) {
            // Returns true as handled with no action, since taps go to btnCart's listener.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
