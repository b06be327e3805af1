/*
 * Opens with two parallel POST requests: one fills the category list under a progress dialog, the
 * other loads product names for the search field's suggestions without a dialog. Tapping a
 * category or a suggestion stores its id and name in the session, then opens the matching screen
 * in a fresh task, so later screens get the selection from the session rather than the intent. The
 * options menu routes to the cart, favourites, orders, UseCode and login screens, and logout also
 * clears the session and the static cart in Variables.
 */
package com.brivino.stylhub;

import adapter.SearchAdapter;
import adapter.SubCategoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import cart.CartActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import model.SearchDTO;
import model.SubCategoryDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.RecyclerItemClickListener;
import utility.SessionManager;
import utility.Variables;
import utility.VolleyQueue;

/**
 * Home: product search with suggestions, the categories list and the menu to the other screens.
 */
public class HomeActivity extends AppCompatActivity {

    static final String TAG = HomeActivity.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager session;
    /**
     * The same list the adapter was given; a tapped position indexes into it, so rows must stay in
     * adapter order.
     */
    private ArrayList<SubCategoryDTO> category_list;
    private SubCategoryAdapter adapter;
    /**
     * Kept as a field because the search reply attaches its adapter after onCreate has returned.
     */
    private AutoCompleteTextView actv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        progressDialogBox = new ProgressDialogBox(this);
        session = new SessionManager(this);
        category_list = new ArrayList<>();
        adapter = new SubCategoryAdapter(this, category_list);
        // init runs before the requests so actv_search and the category adapter are wired before
        // any reply uses them.
        init();
        getCategoriesReq();
        getSearchListReq();
    }

    private void init() {
        RecyclerView rv_categories = findViewById(R.id.rv_categories);
        rv_categories.setLayoutManager(new LinearLayoutManager(this));
        rv_categories.setAdapter(adapter);
        rv_categories.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Id and name go into the session before the next screen starts, which is how the
                // choice reaches it.
                session.setCategoryID(category_list.get(position).getSubCategoryId(), category_list.get(position).getSubCategoryName());
                startActivity(new Intent(HomeActivity.this, SubCategoryActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }));

        actv_search = findViewById(R.id.actv_search);
        actv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the only adapter set on this field is a SearchAdapter
                // over SearchDTO items.
                SearchDTO dto = (SearchDTO) parent.getItemAtPosition(position);
                session.setProductID(dto.getId(), dto.getTitle());
                startActivity(new Intent(HomeActivity.this, SearchedProductDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }

    private void getCategoriesReq() {
        // Only the category request shows a dialog, so its listeners are the ones that hide it.
        progressDialogBox.showDialog("Loading data", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.CATEGORIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                // Top-level categories are stored in SubCategoryDTO, mapping
                                // category_id and category_name to its two fields.
                                category_list.add(new SubCategoryDTO(jsonChildNode.getString("category_id"), jsonChildNode.getString("category_name")));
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
        );
        VolleyQueue.get(this).add(postRequest);
    }

    /** SearchAdapter copies its list when it is made, so it is made once the list has arrived. */
    private void getSearchListReq() {
        // There is no getParams override, so this POST goes out with an empty body.
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.SEARCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A fresh list per reply, handed whole to the new adapter.
                            ArrayList<SearchDTO> search_list = new ArrayList<>();
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                search_list.add(new SearchDTO(jsonChildNode.getString("product_id"), jsonChildNode.getString("product_name")));
                            }
                            // Each suggestion is drawn with the area_row layout, its text in
                            // tv_area.
                            actv_search.setAdapter(new SearchAdapter(HomeActivity.this, R.layout.area_row, R.id.tv_area, search_list));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure is only logged; the search field then has no adapter and offers
                        // no suggestions.
                        error.printStackTrace();
                    }
                }
        );
        VolleyQueue.get(this).add(postRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true lets the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case picks the target screen so one startActivity below serves them all; logout
        // also tears down state first.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.action_cart:
                screen = CartActivity.class;
                break;
            case R.id.action_favourites:
                screen = FavouritesActivity.class;
                break;
            case R.id.action_my_orders:
                screen = MyOrderActivity.class;
                break;
            case R.id.action_use_code:
                screen = UseCode.class;
                break;
            case R.id.action_logout:
                // The session is cleared first, then the static cart list is emptied and its count
                // reset to zero, so the next user starts with an empty cart.
                session.logoutUser();
                Variables.cart_list.clear();
                Variables.totalCartCount = 0;
                screen = LoginActivity.class;
                break;
            default:
                // Unhandled items go to the superclass and start no screen.
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return true;
    }
}
