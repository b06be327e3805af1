/*
 * Lists products with an image, struck-through original price, discounted price, discount
 * percentage and a favourite toggle. Tapping the heart flips the product's isFav in place and
 * updates the icon at once, then addFavReq posts the new state; on a network error the earlier
 * value is restored and every row is redrawn. Tapping a card stores the product id and name in the
 * shared SessionManager before starting ProductDetails in a new, cleared task. The same
 * SessionManager supplies the user id for favourite requests.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivino.stylhub.ProductDetails;
import com.brivino.stylhub.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.ProductsDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.SessionManager;
import utility.VolleyQueue;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {

    /**
     * Held by reference; toggles change these DTOs directly.
     */
    ArrayList<ProductsDTO> products_list;

    private Context context;
    private SessionManager sessionManager;

    /**
     * Holds the most recently toggled state. Each favourite request takes its own copy when it is
     * made, so a later toggle of another product does not change what an earlier one sends.
     */
    private String isFavourite;

    /**
     * Caches the product row's views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvOriginalPrice, tvDiscountedPrice, tvOffPercentage;
        public ImageView ivFav, ivProductImage;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
            tvOriginalPrice = view.findViewById(R.id.tvOriginalPrice);
            tvDiscountedPrice = view.findViewById(R.id.tvDiscountedPrice);
            tvOffPercentage = view.findViewById(R.id.tvOffPercentage);

            ivFav = view.findViewById(R.id.ivFav);
            ivProductImage = view.findViewById(R.id.ivProductImage);

            cardView = view.findViewById(R.id.cardView);

        }
    }

    public ProductsAdapter(Context context, ArrayList<ProductsDTO> products_list, SessionManager sessionManager) {

        this.context = context;
        this.products_list = products_list;
        this.sessionManager = sessionManager;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.products_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Final so the click listeners below can capture it and change its favourite flag.
        final ProductsDTO dto = products_list.get(position);

        if (position % 2 == 1) {
            holder.cardView.setRadius(0);
        } else {
            holder.cardView.setRadius(0);
        }

        if (dto.getOriginalPrice() != null) {
            holder.tvOriginalPrice.setText(dto.getOriginalPrice());
            // OR-ing adds strike-through while keeping the view's other paint flags.
            holder.tvOriginalPrice.setPaintFlags(holder.tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The discounted price is shown only when the original price is non-null, the percentage
        // when its own value is.
        if (dto.getOriginalPrice() != null) {
            holder.tvDiscountedPrice.setText(dto.getDiscountedPrice());
        }

        if (dto.getDiscountedPercentage() != null) {
            holder.tvOffPercentage.setText(dto.getDiscountedPercentage() + "\n Off");
        }

        if (dto.getName() != null) {
            holder.tvTitle.setText(dto.getName());
        }

        // getImage() must be non-null. For an empty string, any pending Picasso load for this
        // recycled view is cancelled first, so a late image from an earlier product cannot replace
        // the placeholder.
        if (dto.getImage().length() > 0) {
            Picasso.with(context)
                    .load(dto.getImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .into(holder.ivProductImage);
        } else {
            Picasso.with(context).cancelRequest(holder.ivProductImage);
            holder.ivProductImage.setImageDrawable(null);
            holder.ivProductImage.setBackgroundResource(R.drawable.loading);
        }

        // getIsFav() must be non-null; only "1" shows the favourite icon, and every other value
        // shows the unfavourite one.
        if (dto.getIsFav().equals("1")) {
            holder.ivFav.setBackgroundResource(R.drawable.favourite_icon);
        } else {
            holder.ivFav.setBackgroundResource(R.drawable.unfavourite_icon);
        }

        holder.ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The local state and icon flip before the server answers, and a failed request
                // puts the state back. A value other than "0" or "1" changes nothing locally, but
                // the request is still sent with the previous isFavourite.
                final String before = dto.getIsFav();
                if (dto.getIsFav().equals("1")) {
                    //unfavourite
                    dto.setIsFav("0");
                    isFavourite = "0";
                    holder.ivFav.setBackgroundResource(R.drawable.unfavourite_icon);
                } else if (dto.getIsFav().equals("0")) {
                    //favourite
                    dto.setIsFav("1");
                    isFavourite = "1";
                    holder.ivFav.setBackgroundResource(R.drawable.favourite_icon);
                }

                // Passes this click's before value and the current isFavourite as parameters, so
                // each request keeps its own snapshot.
                addFavReq(dto, before, isFavourite);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and name are saved before the activity starts.
                sessionManager.setProductID(dto.getId(), dto.getName());
                context.startActivity(new Intent(context, ProductDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });


    }

    /**
     * Posts product_id, user_id and is_favourite to ADD_TO_FAV. A reply with a "status" shows the
     * server's "message" whether the status is true or not, and the locally flipped state stays.
     * Only a Volley error rolls it back.
     */
    private void addFavReq(final ProductsDTO dto, final String before, final String isFavourite) {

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
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                                        }
                                    }


                                }

                                // Shown for any reply carrying a status; a missing "message"
                                // throws JSONException, which is caught and printed.
                                Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_LONG).show();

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
                        // Restores the pre-click value. All rows are redrawn because the DTO's
                        // position is not known here.
                        dto.setIsFav(before);
                        notifyDataSetChanged();
                    }
                }) {

            // Volley calls this at send time. The isFavourite read here is the method parameter,
            // which shadows the field.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("product_id", dto.getId());
                params.put("user_id", sessionManager.getLoginDetails().get("id"));
                params.put("is_favourite", isFavourite);

                return params;
            }

        };

        Log.e("postRequest", postRequest.toString());

        // 50-second timeout; a failed attempt is not retried.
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
        // Queued on the app's shared Volley queue after the retry policy is set.
        VolleyQueue.get(context).add(postRequest);

    }


    @Override
    public int getItemCount() {
        // Counts the live list, so outside changes need a notify call to show.
        return products_list.size();
    }
}
