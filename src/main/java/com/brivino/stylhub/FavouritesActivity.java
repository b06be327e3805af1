/*
 * Fetches the signed-in user's favourite products with one POST carrying their user id and shows
 * them in a two-column grid. The reply's result array is parsed into FavouritesDTO rows appended
 * to products_list, the same list the adapter was given, and a single notifyDataSetChanged then
 * redraws the grid. Back and the action-bar up arrow both return to Home as a fresh task.
 */
package com.brivino.stylhub;

import adapter.FavouritesAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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

import model.FavouritesDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.SessionManager;
import utility.VolleyQueue;

/**
 * The user's favourite products in a 2-column grid.
 */
public class FavouritesActivity extends AppCompatActivity {

    static final String TAG = FavouritesActivity.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager sessionManager;
    /**
     * Shared by reference with FavouritesAdapter; rows must be added to this instance, not a new
     * list, for the grid to see them.
     */
    private ArrayList<FavouritesDTO> products_list;
    private FavouritesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialogBox = new ProgressDialogBox(this);
        sessionManager = new SessionManager(this);
        products_list = new ArrayList<>();
        adapter = new FavouritesAdapter(this, products_list, sessionManager);
        RecyclerView rv_offers = findViewById(R.id.rv_offers);
        rv_offers.setLayoutManager(new GridLayoutManager(this, 2));
        rv_offers.setAdapter(adapter);
        // Runs once per onCreate; the list starts empty, so the grid is blank until the reply is
        // parsed.
        getFavouritesReq();
    }

    private void getFavouritesReq() {
        progressDialogBox.showDialog("Fetching favourites", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.FAVOURITES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden first so a parse failure below does not leave the dialog
                            // open.
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            // A body without a result array throws here and the grid stays empty;
                            // an empty array adds nothing and shows an empty grid.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                // Every field is read with getString, so one row missing a key
                                // throws and ends the loop; rows added before it stay in the list,
                                // but the notify below is skipped.
                                products_list.add(new FavouritesDTO(jsonChildNode.getString("product_id"), jsonChildNode.getString("product_name"),
                                        jsonChildNode.getString("product_description"), jsonChildNode.getString("original_price"),
                                        jsonChildNode.getString("discount_price"), jsonChildNode.getString("discount_percent"),
                                        jsonChildNode.getString("product_image"), jsonChildNode.getString("is_favourite")));
                            }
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
                params.put("user_id", sessionManager.getLoginDetails().get("id"));
                return params;
            }
        };
        VolleyQueue.get(this).add(postRequest);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called; Home opens as the root of a cleared task
        // instead.
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same path as back, then the item still goes on to the
            // superclass handler.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
