/*
 * Shows the products of the category saved in the session as a two-column grid, filtered by a
 * sub-category spinner. onCreate fetches products for the session's sub-category id, or "0" for
 * all, and then loads the sub-category list. That list is prefixed with an "All" entry with id
 * "0", so spinner position p maps to server entry p-1. Each spinner selection stores the chosen id
 * and fetches products again, refilling the list the grid adapter was given. Back and Up go to the
 * home screen in a cleared task.
 */
package com.brivino.stylhub;

import adapter.ProductsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.ProductsDTO;
import model.SubCategoryDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.SessionManager;
import utility.VolleyQueue;

public class ProductsActivity extends AppCompatActivity {

    static final String TAG = ProductsActivity.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager sessionManager;
    /**
     * Given to the adapter in onCreate; getProducts clears and refills this same list and then
     * notifies the adapter.
     */
    private ArrayList<ProductsDTO> products_list;
    private RecyclerView rvProducts;
    private ProductsAdapter adapter;
    private Spinner spinner;
    /**
     * The filter sent by getProducts; "0" means all sub-categories, and the spinner listener
     * overwrites it on each selection.
     */
    private String sub_category_id;

    /**
     * Spinner data: index 0 is the "All" entry added in getSubCategoryReq, followed by the
     * server's entries in order.
     */
    ArrayList<SubCategoryDTO> sub_category_list;
    ArrayAdapter<SubCategoryDTO> subCategoryAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        sessionManager = new SessionManager(this);
        sub_category_list = new ArrayList<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(sessionManager.getCategoryID().get("category_name"));
        progressDialogBox = new ProgressDialogBox(this);
        products_list = new ArrayList<>();
        adapter = new ProductsAdapter(this, products_list, sessionManager);
        // A sub-category chosen earlier and kept in the session; when missing, no filter applies
        // and "0" is sent.
        sub_category_id = sessionManager.getSubCategoryID().get("sub_category_id");
        if (sub_category_id == null) {
            sub_category_id = "0";
        }
        // init() must run before setSubCategoryAdp because it binds the spinner. sub_category_id
        // is set above because getProducts' parameters read it.
        init();
        getProducts();
        setSubCategoryAdp();
        // The sub-category list loads after the first product request. Its response can move the
        // spinner selection, which triggers another product fetch through the listener.
        getSubCategoryReq();
    }

    private void init() {
        spinner = findViewById(R.id.spinner);
        rvProducts = findViewById(R.id.rvProducts);
        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(new GridLayoutManager(this, 2));
        rvProducts.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports its initial selection and setSelection calls here, not only
                // user taps, so each of those also fetches products. Example: with "All" and a
                // sub-category with id "12", position 1 sets "12".
                if (position == 0) {
                    sub_category_id = "0";
                    getProducts();
                } else {
                    sub_category_id = sub_category_list.get(position).getSubCategoryId();
                    getProducts();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setSubCategoryAdp() {
        // Built over the still-empty list; getSubCategoryReq fills it later and calls
        // notifyDataSetChanged.
        subCategoryAdapter = new ArrayAdapter<SubCategoryDTO>(ProductsActivity.this, android.R.layout.simple_spinner_item, sub_category_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The text comes from getSubCategoryName() instead of the toString() an
                // ArrayAdapter uses by default. Padding is in pixels and 16f is in sp.
                SubCategoryDTO dto = sub_category_list.get(position);
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setText(dto.getSubCategoryName());
                v.setGravity(Gravity.CENTER);
                v.setTextColor(getResources().getColor(R.color.colorPrimary));
                v.setPadding(5, 20, 5, 20);
                v.setTextSize(16f);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The same styling is applied to the open drop-down rows, so they match the closed
                // spinner.
                SubCategoryDTO dto = sub_category_list.get(position);
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setGravity(Gravity.CENTER);
                v.setText(dto.getSubCategoryName());
                v.setTextSize(16f);
                v.setPadding(5, 20, 5, 20);
                v.setTextColor(getResources().getColor(R.color.colorPrimary));
                return v;
            }
        };
        spinner.setAdapter(subCategoryAdapter);
    }

    private void getProducts() {
        progressDialogBox.showDialog("Fetching products", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e(TAG, response);
                            progressDialogBox.hideDialog();
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj != null) {
                                if (jsonObj.has("status")) {
                                    if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                        // Cleared only on a "true" status, so a false status keeps
                                        // the previous grid and just shows the toast.
                                        products_list.clear();
                                        if (jsonObj.has("result")) {
                                            JSONArray jsonArray = jsonObj.getJSONArray("result");
                                            // Each entry becomes one ProductsDTO with the eight
                                            // string fields in constructor order; a missing key
                                            // throws and jumps to the catch.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                                String product_id = jsonChildNode.getString("product_id");
                                                String product_name = jsonChildNode.getString("product_name");
                                                String product_description = jsonChildNode.getString("product_description");
                                                String original_price = jsonChildNode.getString("original_price");
                                                String discount_price = jsonChildNode.getString("discount_price");
                                                String discount_percent = jsonChildNode.getString("discount_percent");
                                                String product_image = jsonChildNode.getString("product_image");
                                                String is_favourite = jsonChildNode.getString("is_favourite");

                                                products_list.add(new ProductsDTO(product_id, product_name, product_description, original_price,
                                                        discount_price, discount_percent, product_image,is_favourite));

                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(ProductsActivity.this, "No data found", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the other requests here, a parse failure is also reported to
                            // the user.
                            Toast.makeText(ProductsActivity.this, "No data found", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network failure the dialog closes and the grid keeps what it showed before.
                progressDialogBox.hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body, so it carries the filter current at that
                // moment.
                params.put("sub_category_id", sub_category_id);
                params.put("user_id", sessionManager.getLoginDetails().get("id"));
                params.put("category_id", sessionManager.getCategoryID().get("category_id"));
                return params;
            }
        };
        Log.e("postRequest", postRequest.toString());
        // Same policy as in ProductDetails: up to 50 s per attempt and no retries, since retry()
        // rethrows.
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

    private void getSubCategoryReq() {
        progressDialogBox.showDialog("Loading data", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.SUBCATEGORIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj != null) {
                                if (jsonObj.has("status")) {
                                    if (jsonObj.getString("status").equalsIgnoreCase("true")) {

                                        if (jsonObj.has("result")) {
                                            JSONArray jsonArray = jsonObj.getJSONArray("result");
                                            // "All" with id "0" goes first, so spinner positions
                                            // are one ahead of the server array. It is added on
                                            // each successful response, and this request is sent
                                            // once per onCreate.
                                            sub_category_list.add(new SubCategoryDTO("0", "All"));
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                                String sub_category_id = jsonChildNode.getString("sub_category_id");
                                                String sub_category_name = jsonChildNode.getString("sub_category_name");

                                                sub_category_list.add(new SubCategoryDTO(sub_category_id, sub_category_name));
                                                // Example: a session id "7" matching the third
                                                // server entry (i = 2) selects position 3, which the
                                                // listener then reports, refetching products for
                                                // "7".
                                                if (sub_category_id.equals(ProductsActivity.this.sub_category_id)) {
                                                    spinner.setSelection(i + 1);
                                                }
                                            }
                                            subCategoryAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(ProductsActivity.this, "No data found", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialogBox.hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the category is sent; unlike the product request, no user id is included.
                params.put("category_id", sessionManager.getCategoryID().get("category_id"));
                return params;
            }
        };
        // No retry policy is set here, so this request uses Volley's default.
        VolleyQueue.get(this).add(postRequest);
        Log.e(TAG, postRequest.toString());
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen in a cleared task instead of finishing, so Back does not return to
        // earlier screens.
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up is handled the same way as Back, then falls through to super.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
