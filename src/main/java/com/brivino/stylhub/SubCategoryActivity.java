/*
 * Lists the subcategories of the category stored in the session and opens the products screen for
 * the one the user taps. onCreate builds the adapter over subcategory_list, init attaches it to
 * the RecyclerView with a touch listener, and getSubCategoryReq posts the category id. On success
 * the request loads a banner and appends each returned subcategory to that same list before
 * notifying the adapter. A tap saves the chosen subcategory's id and name in the session before
 * starting the next screen.
 */
package com.brivino.stylhub;

import adapter.SubCategoryAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.SubCategoryDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.RecyclerItemClickListener;
import utility.SessionManager;
import utility.VolleyQueue;

public class SubCategoryActivity extends AppCompatActivity{

    static final String TAG = SubCategoryActivity.class.getSimpleName();
    private ProgressDialog prDialog;
    private RecyclerView rv_offers;
    private SubCategoryAdapter adapter;
    /**
     * The adapter and the tap handler share this one list, so an adapter position is also an index
     * into it.
     */
    private ArrayList<SubCategoryDTO> subcategory_list;
    private ImageView ivBanner;
    private ProgressDialogBox progressDialogBox;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subcategory_list = new ArrayList<>();

        progressDialogBox = new ProgressDialogBox(this);
        session = new SessionManager(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(session.getCategoryID().get("category_name"));
        setContentView(R.layout.sub_category);
        // The adapter is created before init because init attaches it to the RecyclerView.
        adapter = new SubCategoryAdapter(this, subcategory_list);
        init();
        getSubCategoryReq();
    }

    private void init() {
        ivBanner = findViewById(R.id.ivBanner);
        rv_offers = findViewById(R.id.rv_offers);
        rv_offers.setHasFixedSize(true);
        rv_offers.setLayoutManager(new LinearLayoutManager(SubCategoryActivity.this));
        rv_offers.setAdapter(adapter);
        rv_offers.addOnItemTouchListener(new RecyclerItemClickListener(SubCategoryActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The session is written before the activity starts, so the id and name are stored
                // by the time the next screen is launched.
                session.setSubCategoryID(subcategory_list.get(position).getSubCategoryId(), subcategory_list.get(position).getSubCategoryName());
                // These flags clear the task, so this screen is not kept on the back stack.
                startActivity(new Intent(SubCategoryActivity.this, ProductsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }));
    }

    private void getSubCategoryReq() {
        progressDialogBox.showDialog("Loading data", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.SUBCATEGORIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is hidden before parsing, so it closes even if the reply
                            // is malformed.
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj != null && jsonObj.has("status")) {
                                if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                    // getString throws JSONException when "banner_image" is
                                    // absent. In that case the list is never filled and the catch
                                    // shows "No data found".
                                    Picasso.with(SubCategoryActivity.this)
                                            .load(jsonObj.getString("banner_image"))
                                            .placeholder(R.drawable.logo)
                                            .error(R.drawable.logo)
                                            .into(ivBanner);
                                    if (jsonObj.has("result")) {
                                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                                        // Items are appended, not replaced. This works because the
                                        // request runs only once, from onCreate.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);

                                            String sub_category_id = jsonChildNode.getString("sub_category_id");
                                            String sub_category_name = jsonChildNode.getString("sub_category_name");

                                            subcategory_list.add(new SubCategoryDTO(sub_category_id, sub_category_name));
                                        }
                                        // The adapter is notified once after the loop. An empty
                                        // array leaves the list empty and the RecyclerView blank.
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(SubCategoryActivity.this, "No data found", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SubCategoryActivity.this, "No data found", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On failure the dialog closes with no message, and the list stays empty.
                        progressDialogBox.hideDialog();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The category id is read from the session when Volley builds the body.
                params.put("category_id", session.getCategoryID().get("category_id"));
                return params;
            }
        };

        // No retry policy is set, so Volley's default policy applies to this request.
        VolleyQueue.get(this).add(postRequest);
        Log.e(TAG, postRequest.toString());
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It restarts HomeActivity in a cleared task, dropping this
        // screen.
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
