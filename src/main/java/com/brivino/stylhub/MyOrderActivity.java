/*
 * Fetches the signed-in user's orders with one POST carrying their user id and lists them. Each
 * entry of the reply's result array holds order fields, a nested user_details object and a
 * purchase_info array. For each entry the code builds a PurchaseInfoDTO list and a UserDetailsDTO,
 * wraps them in a MyOrderDTO and appends it to the list the adapter shares, then notifies once.
 * Back and the up arrow return to Home in a fresh task.
 */
package com.brivino.stylhub;

import adapter.MyOderAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.MyOrderDTO;
import model.PurchaseInfoDTO;
import model.UserDetailsDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.SessionManager;
import utility.VolleyQueue;

/**
 * The user's orders, each with its items and payment status.
 */
public class MyOrderActivity extends AppCompatActivity {

    static final String TAG = MyOrderActivity.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager session;
    /**
     * Shared by reference with MyOderAdapter, so orders are appended to this instance rather than
     * replacing it.
     */
    private ArrayList<MyOrderDTO> my_order_list;
    private MyOderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialogBox = new ProgressDialogBox(this);
        session = new SessionManager(this);
        my_order_list = new ArrayList<>();
        adapter = new MyOderAdapter(this, my_order_list);
        RecyclerView rv_offers = findViewById(R.id.rv_offers);
        rv_offers.setLayoutManager(new LinearLayoutManager(this));
        rv_offers.setAdapter(adapter);
        getMyOrdersReq();
    }

    private void getMyOrdersReq() {
        progressDialogBox.showDialog("Fetching orders", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.MY_ORDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing so any JSONException below still closes the
                            // dialog.
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject order = jsonArray.getJSONObject(i);
                                // Every order must carry both user_details and purchase_info; a
                                // missing one throws and stops the loop, skipping the notify
                                // below.
                                JSONObject user = order.getJSONObject("user_details");
                                JSONArray items = order.getJSONArray("purchase_info");
                                // A new list for each order keeps items from mixing; for example,
                                // two orders with three and one items give lists of sizes three
                                // and one.
                                ArrayList<PurchaseInfoDTO> purchase_info = new ArrayList<>();
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject item = items.getJSONObject(j);
                                    // Price and quantity stay strings exactly as the server sends
                                    // them; nothing is summed here.
                                    purchase_info.add(new PurchaseInfoDTO(item.getString("image"), item.getString("title"),
                                            item.getString("description"), item.getString("price"), item.getString("quantity")));
                                }
                                // The total comes from the order, while coupon discount and
                                // effective price come from user_details.
                                my_order_list.add(new MyOrderDTO(order.getString("order_id"), order.getString("order_date"),
                                        order.getString("delivery_status"), order.getString("total_amount"), order.getString("payment_status"),
                                        new UserDetailsDTO(user.getString("user_name"), user.getString("mobile_no"),
                                                user.getString("coupon_discount"), user.getString("effective_price")),
                                        purchase_info));
                            }
                            // One notify after all orders are parsed redraws the whole list.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialogBox.hideDialog();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from login details under the key "id".
                params.put("user_id", session.getLoginDetails().get("id"));
                return params;
            }
        };
        VolleyQueue.get(this).add(postRequest);
    }

    @Override
    public void onBackPressed() {
        // Back does not call the default handling; Home opens as the root of a cleared task.
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow follows the back path, then the superclass still sees the item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
