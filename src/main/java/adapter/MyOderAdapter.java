/*
 * Shows a user's orders in a RecyclerView, one card per order with buyer details, amounts, payment
 * status and a nested list of purchased items built by hand on every bind. onBindViewHolder fills
 * the card from a MyOrderDTO and wires the cancel link to cancelOrder, which asks for confirmation
 * before cancelOrderReq posts the cancellation through the shared Volley queue. showDialog and
 * hideDialog share the prDialog field: the progress dialog opened before the request is closed by
 * either the success or the error listener. After a successful cancel, the adapter starts
 * MyOrderActivity in a new, cleared task instead of editing its own list.
 */
package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.brivino.stylhub.MyOrderActivity;
import com.brivino.stylhub.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.MyOrderDTO;
import model.PurchaseInfoDTO;

import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.SessionManager;
import utility.VolleyQueue;

public class MyOderAdapter extends RecyclerView.Adapter<MyOderAdapter.MyViewHolder> {

    /**
     * Used for inflating, resources, Picasso, dialogs, toasts, the Volley queue and starting
     * MyOrderActivity.
     */
    public Context context;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<MyOrderDTO> my_order_list;
    /**
     * Replaced by each showDialog call; hideDialog dismisses whichever dialog is current.
     */
    private ProgressDialog prDialog;
    /**
     * Recreated on every bind and read later by the cancel request's getParams for the user id.
     */
    SessionManager session;

    /**
     * Looks up the order row's views once per inflated row, so later binds reuse the references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView iv_pic;
        CardView lvOrderSummery;
        public TextView tv_order_id, tv_order_date, tv_delivery, tv_total, tv_payment_status, tv_effective_price, tv_discount, tv_cancel_order, tv_name, tv_mobile;
        public CardView cardView, cardViewAmount, cardViewUserDetails;

        public MyViewHolder(View view) {
            super(view);

            iv_pic = view.findViewById(R.id.iv_pic);
            lvOrderSummery = view.findViewById(R.id.lvOrderSummery);
            tv_order_id = view.findViewById(R.id.tv_order_id);
            tv_order_date = view.findViewById(R.id.tv_order_date);
            tv_delivery = view.findViewById(R.id.tv_delivery);
            tv_total = view.findViewById(R.id.tv_total);
            tv_payment_status = view.findViewById(R.id.tv_payment_status);
            tv_effective_price = view.findViewById(R.id.tv_effective_price);
            tv_discount = view.findViewById(R.id.tv_discount);
            tv_cancel_order = view.findViewById(R.id.tv_cancel_order);
            tv_name = view.findViewById(R.id.tv_name);
            tv_mobile = view.findViewById(R.id.tv_mobile);
            cardView = view.findViewById(R.id.cardView);
            cardViewAmount = view.findViewById(R.id.cardViewAmount);
            cardViewUserDetails = view.findViewById(R.id.cardViewUserDetails);
        }
    }


    public MyOderAdapter(Context context, ArrayList<MyOrderDTO> my_order_list) {

        this.context = context;
        this.my_order_list = my_order_list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_order_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyOrderDTO order = my_order_list.get(position);

        session = new SessionManager(context);


        // Alternating shading: odd positions get a white main card and grey amount and user cards,
        // even positions the reverse, e.g. position 3 gives a white cardView. Both branches set
        // all three colours and radii, since a recycled holder keeps whatever its previous bind
        // set.
        if (position % 2 == 1) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.cardViewAmount.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            holder.cardViewUserDetails.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            holder.cardView.setRadius(4);
            holder.cardViewAmount.setRadius(4);
            holder.cardViewUserDetails.setRadius(4);
        } else {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            holder.cardViewAmount.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.cardViewUserDetails.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.cardView.setRadius(4);
            holder.cardViewAmount.setRadius(4);
            holder.cardViewUserDetails.setRadius(4);
        }

        // getUserDetailsDTO() is dereferenced without a check, so every order must carry one. Each
        // text is set only for a non-null value; with null, a recycled row keeps the text it last
        // showed.
        if (order.getUserDetailsDTO().getUser_name() != null) {
            holder.tv_name.setText("Name   : " + order.getUserDetailsDTO().getUser_name());
        }
        if (order.getUserDetailsDTO().getMobile_no() != null) {
            holder.tv_mobile.setText("Mobile : " + order.getUserDetailsDTO().getMobile_no());
        }
        if (order.getOrder_id() != null) {
            holder.tv_order_id.setText("Order ID : " + order.getOrder_id());
        }
        if (order.getOrder_date() != null) {
            holder.tv_order_date.setText(order.getOrder_date());
        }
        if (order.getDelivery_status() != null) {
            holder.tv_delivery.setText(order.getDelivery_status());
        }
        if (order.getTotal_amount() != null) {
            // Built as ": ", the R.string.INR text, a space, then the raw amount string.
            holder.tv_total.setText(": " + context.getString(R.string.INR) + " " + order.getTotal_amount());
        }
        // Matching ignores case. "pending" and "nill" both show Pending, "cancel" shows Cancelled,
        // dims the card to 30% and disables the cancel link, and "done" shows Paid in green. Any
        // other value leaves the status view, alpha and link as the recycled row had them.
        if (order.getPayment_status() != null) {
            if (order.getPayment_status().equalsIgnoreCase("pending")) {

                holder.tv_payment_status.setBackground(context.getResources().getDrawable(R.drawable.dash_gap_red));
                holder.tv_payment_status.setText("Pending");
                holder.tv_payment_status.setTextColor(Color.RED);

                holder.tv_cancel_order.setEnabled(true);
                // Alpha is reset to opaque because this holder may have been dimmed by a cancelled
                // order on an earlier bind.
                holder.cardView.setAlpha(1f);

            } else if (order.getPayment_status().equalsIgnoreCase("cancel")) {

                holder.tv_payment_status.setBackground(context.getResources().getDrawable(R.drawable.dash_gap_red));
                holder.tv_payment_status.setText("Cancelled");
                holder.tv_payment_status.setTextColor(Color.RED);

                holder.cardView.setAlpha(0.3f);

                holder.tv_cancel_order.setEnabled(false);

            } else if (order.getPayment_status().equalsIgnoreCase("nill")) {

                holder.tv_payment_status.setBackground(context.getResources().getDrawable(R.drawable.dash_gap_red));
                holder.tv_payment_status.setText("Pending");
                holder.tv_payment_status.setTextColor(Color.RED);

                holder.tv_cancel_order.setEnabled(true);
                holder.cardView.setAlpha(1f);

            } else if (order.getPayment_status().equalsIgnoreCase("done")) {

                holder.tv_payment_status.setBackground(context.getResources().getDrawable(R.drawable.dash_gap_green));
                holder.tv_payment_status.setText("Paid");
                holder.tv_payment_status.setTextColor(Color.GREEN);

                holder.tv_cancel_order.setEnabled(true);
                holder.cardView.setAlpha(1f);

            }
        }
        if (order.getUserDetailsDTO().getCoupon_discount() != null) {
            holder.tv_discount.setText(": " + order.getUserDetailsDTO().getCoupon_discount());
        }
        if (order.getUserDetailsDTO().getEffective_price() != null) {
            holder.tv_effective_price.setText(": " + context.getString(R.string.INR) + " " + order.getUserDetailsDTO().getEffective_price());
        }

        // Each bind installs a new listener, replacing the old one, so a click cancels the order
        // currently bound to this row.
        holder.tv_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelOrder(order.getOrder_id());
            }
        });


        // Clears item rows added by this holder's previous bind; without it, items from several
        // orders would pile up.
        holder.lvOrderSummery.removeAllViews();

        LinearLayout ln = new LinearLayout(context);
        // The margins 5, 5, 5 and 10 are raw pixel values.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 5;
        params.rightMargin = 5;
        params.topMargin = 5;
        params.bottomMargin = 10;
        ln.setLayoutParams(params);
        ln.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        // One rowcontent view per purchased item, shaded grey at even indexes and white at odd
        // ones, starting grey at index 0.
        for (int i = 0; i < order.getPurchase_info().size(); i++) {
            PurchaseInfoDTO infoBean = order.getPurchase_info().get(i);
            // Inflated with a null root, so the row's own root layout attributes are dropped and
            // ln's default params apply when it is added.
            View view = inflater.inflate(R.layout.rowcontent, null);

            CardView rr = view.findViewById(R.id.rr);

            if (i % 2 == 0) {
                rr.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
                rr.setRadius(0);
            } else {
                rr.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                rr.setRadius(0);
            }

            ImageView iv_pic = view.findViewById(R.id.iv_pic);


            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_description = view.findViewById(R.id.tv_description);
            TextView tv_price = view.findViewById(R.id.tv_price);
            TextView tv_qty = view.findViewById(R.id.tv_qty);
            TextView tv_subtotal = view.findViewById(R.id.tv_subtotal);

            // getImage() must be non-null; an empty string skips Picasso and shows the loading
            // drawable as the background.
            if (infoBean.getImage().length() > 0) {
                Picasso.with(context)
                        .load(infoBean.getImage())
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .into(iv_pic);
            } else {
                iv_pic.setBackgroundResource(R.drawable.loading);
            }


            tv_title.setText(infoBean.getTitle());
            tv_description.setText(infoBean.getDescription());
            tv_price.setText(infoBean.getPrice());
            tv_qty.setText("x " + infoBean.getQuantity());
            // Price is parsed as a float and multiplied by the quantity parsed as an int, e.g.
            // "250.5" and "2" give 501.0. A non-numeric value throws NumberFormatException during
            // the bind.
            tv_subtotal.setText(": " + context.getResources().getString(R.string.INR) + " " + Float.parseFloat(infoBean.getPrice()) * Integer.parseInt(infoBean.getQuantity()));
            ln.addView(view);
        }
        holder.lvOrderSummery.addView(ln);
    }

    @Override
    public int getItemCount() {
        return my_order_list.size();
    }


    /**
     * Posts the user_id and order_id form fields to CANCEL_PAYMENT after opening the progress
     * dialog. Volley delivers both listeners later on the main thread.
     */
    private void cancelOrderReq(final String order_id) {

        showDialog();

        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.CANCEL_PAYMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The dialog is hidden before parsing, so it closes even when the body
                            // is not valid JSON.
                            hideDialog();

                            Log.e("cancel order", response);

                            JSONObject jsonObj = new JSONObject(response);


                            // Only a "status" of "true", in any case, acts: it redraws, toasts the
                            // server's "message" and restarts MyOrderActivity in a cleared task.
                            // Any other status, or a JSONException, leaves the screen as it is.
                            if (jsonObj != null && jsonObj.has("status")) {
                                if (jsonObj.getString("status").equalsIgnoreCase("true")) {

                                    notifyDataSetChanged();
                                    Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                    context.startActivity(new Intent(context, MyOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                                }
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
                        hideDialog();
                    }
                }) {

            // Volley calls this when building the body, so the session is read at send time. It
            // needs a logged-in session whose details map has an "id".
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("user_id", session.getLoginDetails().get("id"));
                params.put("order_id", order_id);

                return params;
            }

        };

        // Sixty-second timeout with zero retries, so a timed-out cancellation is not sent again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The app's one queue sends the cancellation, with its policy set before it is queued.
        VolleyQueue.get(context).add(postRequest);

        Log.e("postRequest", postRequest.toString());

    }

    /**
     * Builds a new dialog on each call, overwriting prDialog.
     */
    private void showDialog() {
        prDialog = new ProgressDialog(context);
        prDialog.setMessage("Cancelling Order...");
        prDialog.show();
    }

    /**
     * Relies on showDialog having run first, since prDialog is used without a check.
     */
    private void hideDialog() {
        if (prDialog.isShowing()) {
            prDialog.dismiss();
        }
    }


    /**
     * Only the positive button leads to cancelOrderReq. setCancelable(false) blocks back and
     * outside taps, so the user must pick one of the two buttons.
     */
    private void cancelOrder(final String order_id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("Cancel Order");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to cancel this order.");

        // Setting Icon to Dialog
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        // Setting Positive Button
        alertDialog.setPositiveButton("OK, cancel it.",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        cancelOrderReq(order_id);
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.setCancelable(false);
        alertDialog.show();

    }


}
