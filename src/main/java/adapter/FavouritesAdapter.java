/*
 * Shows favourite products as cards with struck-through original price, discounted price, discount
 * percentage and a heart toggle. Tapping the heart flips the item's "1"/"0" flag and icon right
 * away, then POSTs the new state. If that request fails, the earlier flag is restored and all rows
 * are redrawn. Tapping a card records the product id and name in the session and opens
 * ProductDetails.
 */
package adapter;

import android.annotation.SuppressLint;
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

import model.FavouritesDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.SessionManager;
import utility.VolleyQueue;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.MyViewHolder> {

    private Context context;
    ArrayList<FavouritesDTO> products_list;
    /**
     * Last flag value chosen by a heart tap; addFavReq receives it as the is_favourite parameter.
     */
    private String isFavourite;
    private SessionManager sessionManager;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle,tvOriginalPrice,tvDiscountedPrice,tvOffPercentage;
        public ImageView ivFav,ivProductImage;
        public CardView cardView;
        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvOriginalPrice = view.findViewById(R.id.tvOriginalPrice);
            tvDiscountedPrice = view.findViewById(R.id.tvDiscountedPrice);
            tvOffPercentage = view.findViewById(R.id.tvOffPercentage);
            ivFav = view.findViewById(R.id.ivFav);
            ivProductImage=view.findViewById(R.id.ivProductImage);
            cardView = view.findViewById(R.id.cardView);
        }
    }


    /**
     * The list is held by reference, and the session manager supplies the user id for requests and
     * stores the product chosen for the details screen.
     */
    public FavouritesAdapter(Context context, ArrayList<FavouritesDTO> products_list, SessionManager sessionManager) {
        this.context = context;
        this.products_list = products_list;
        this.sessionManager = sessionManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favourites_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The radius is set to 0 on both branches below, so odd and even rows look alike.
        final FavouritesDTO dto = products_list.get(position);
        if (position%2==1){
            holder.cardView.setRadius(0);
        }else{
            holder.cardView.setRadius(0);

        }
        if (dto.getOriginalPrice() != null) {
            holder.tvOriginalPrice.setText(dto.getOriginalPrice());
            holder.tvOriginalPrice.setPaintFlags(holder.tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (dto.getOriginalPrice() != null) {
            holder.tvDiscountedPrice.setText(dto.getDiscountedPrice());
        }
        if (dto.getDiscountedPercentage() != null) {
            // The percentage and the word "Off" go on two lines of the same label.
            holder.tvOffPercentage.setText(dto.getDiscountedPercentage()+"\n Off");
        }
        if (dto.getName() != null) {
            holder.tvTitle.setText(dto.getName());
        }
        // An empty image path cancels any pending load on this recycled view and shows the loading
        // drawable as a background instead.
        if(dto.getImage().length()>0){
            Picasso.with(context)
                    .load(dto.getImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .into(holder.ivProductImage);
        }else {
            Picasso.with(context).cancelRequest(holder.ivProductImage);
            holder.ivProductImage.setImageDrawable(null);
            holder.ivProductImage.setBackgroundResource(R.drawable.loading);
        }
        // Only the exact string "1" counts as favourite; any other value shows the unfavourite
        // icon.
        if(dto.getIsFav().equals("1")){
            holder.ivFav.setBackgroundResource(R.drawable.favourite_icon);
        }
        else {
            holder.ivFav.setBackgroundResource(R.drawable.unfavourite_icon);
        }

        holder.ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prior flag is kept so the error handler can undo this optimistic change.
                final String before = dto.getIsFav();
                // "1" becomes "0" and "0" becomes "1"; for any other value neither branch runs,
                // and isFavourite keeps whatever an earlier tap left in it.
                if(dto.getIsFav().equals("1")){
                    dto.setIsFav("0");
                    isFavourite="0";
                    holder.ivFav.setBackgroundResource(R.drawable.unfavourite_icon);
                }
                else if(dto.getIsFav().equals("0")){
                    dto.setIsFav("1");
                    isFavourite="1";
                    holder.ivFav.setBackgroundResource(R.drawable.favourite_icon);
                }
                addFavReq(dto, before, isFavourite);
            }
        });

        // The id and name must be saved before the activity starts, since they are passed through
        // the session rather than the intent.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.setProductID(dto.getId(),dto.getName());
                context.startActivity(new Intent(context, ProductDetails.class).
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }
    /**
     * Sends a form POST with product_id, user_id and is_favourite, which Volley reads from
     * getParams when it builds the body. A JSON response shows its message, and a network error
     * rolls back the flag.
     */
    private void addFavReq(final FavouritesDTO dto, final String before, final String isFavourite) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.ADD_TO_FAV,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("ADD FAV", response);
                            JSONObject jsonObj = new JSONObject(response);
                            // The message toast appears whenever a status key is present, whether
                            // that status is "true" or not, and the response never changes the
                            // flag.
                            if (jsonObj != null && jsonObj.has("status")) {
                                if (jsonObj.getString("status")
                                        .equalsIgnoreCase("true")) {
                                    if(jsonObj.has("result")) {
                                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonArray.getJSONObject(i);
                                        }
                                    }
                                }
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
                        // Putting back the earlier flag and rebinding redraws the heart, because
                        // onBindViewHolder picks the icon from dto.
                        error.printStackTrace();
                        dto.setIsFav(before);
                        notifyDataSetChanged();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", dto.getId());
                // The user id is read from the stored login details under the key "id".
                params.put("user_id", sessionManager.getLoginDetails().get("id"));
                params.put("is_favourite", isFavourite);

                return params;
            }
        };
        Log.e("postRequest", postRequest.toString());
        // The timeout is 50 seconds, and retry rethrows the error, so Volley gives up after the
        // first failed attempt and calls the error listener.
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
        VolleyQueue.get(context).add(postRequest);
    }

    @Override
    public int getItemCount() {
        return products_list.size();
    }

}
