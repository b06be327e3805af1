/*
 * Binds a list of cart items into card rows and keeps a running bill in the externally supplied
 * total label. Each bind recomputes the bill through getTotalAmount, and the plus, minus and
 * delete buttons change an item's quantity in place. Those buttons also move the global cart
 * counter in Variables, mirror it into SessionManager, and then rebind every row. The check-out
 * button serialises the current list and the formatted total into the session before opening
 * PlaceOrder. The session field is created inside onBindViewHolder, so getTotalAmount and every
 * click handler rely on at least one row having been bound first.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cart.PlaceOrder;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.brivino.stylhub.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.CartDTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;
import utility.Variables;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    /**
     * Sum of price times quantity over the whole list, rebuilt from zero on every getTotalAmount
     * call.
     */
    double totalBill;
    /**
     * Total number of units across all items, shared statically and recomputed by getTotalAmount;
     * it is separate from Variables.totalCartCount, which decides whether the total is shown.
     */
    public static int cartCount;
    Button btn_check_out;
    /**
     * Scratch value shared by the plus and minus handlers; each handler reloads it from the item
     * before changing it.
     */
    int qty=0;
    /**
     * Bill formatted to two decimals, e.g. 28.0 becomes "28.00"; it is written only inside the
     * getTotalAmount loop and is also what check-out stores as the order amount.
     */
    String totalRoundof;

    SessionManager session;

    public Context context;
    ArrayList<CartDTO> cart_list;

    private TextView tv_total;

    /**
     * Holds one row's views, looked up once from cart_list_row so that rebinding does not search
     * the hierarchy again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView iv_pic;
        public TextView tv_title, tv_description,tv_price,tv_subtotal;
        public Button btn_plus,btn_count,btn_minus,btn_add,btn_delete;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);

            iv_pic = view.findViewById(R.id.iv_pic);
            tv_title = view.findViewById(R.id.tv_title);
            tv_description = view.findViewById(R.id.tv_description);
            tv_price = view.findViewById(R.id.tv_price);
            tv_subtotal=view.findViewById(R.id.tv_subtotal);

            btn_plus = view.findViewById(R.id.btn_plus);
            btn_count = view.findViewById(R.id.btn_count);
            btn_minus = view.findViewById(R.id.btn_minus);

            btn_add = view.findViewById(R.id.btn_add);
            btn_delete = view.findViewById(R.id.btn_delete);
            cardView = view.findViewById(R.id.cardView);

        }
    }

    /**
     * The list is held by reference, so removals made here are seen by the caller, and the label
     * and button belong to the surrounding screen.
     */
    public CartAdapter(Context context, ArrayList<CartDTO> cart_list, TextView tv_total,Button btn_check_out) {
        this.context = context;
        this.cart_list = cart_list;
        this.tv_total=tv_total;
        this.btn_check_out=btn_check_out;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CartDTO cartItem = cart_list.get(position);
        session = new SessionManager(context);
        // Rows alternate in background: odd positions are white and even positions are light grey.
        if (position%2==1){
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.cardView.setRadius(4);
        }else{
            holder.cardView.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            holder.cardView.setRadius(4);
        }
        // This runs after session is assigned above, because getTotalAmount reads the stored cart
        // count from it.
        getTotalAmount();
        // An empty image path gets no load; any pending Picasso request for this recycled view is
        // cancelled so an old image cannot arrive late.
        if(cartItem.getImage().length()>0){
            Picasso.with(context)
                    .load(cartItem.getImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .into(holder.iv_pic);
        }else {
            Picasso.with(context).cancelRequest(holder.iv_pic);
            holder.iv_pic.setImageDrawable(null);
            holder.iv_pic.setBackgroundResource(R.drawable.loading);
        }
        if (cartItem.getTitle() != null) {
            holder.tv_title.setText(cartItem.getTitle());
        }
        if (cartItem.getDescription() != null) {
            holder.tv_description.setText(cartItem.getDescription());
        }
        if (cartItem.getPricePerUnit()!= null) {
            holder.tv_price.setText(context.getString(R.string.INR)+" "+cartItem.getPricePerUnit());

        }
        if (cartItem.getUserQty()!= 0) {
            holder.btn_count.setText(String.valueOf(cartItem.getUserQty()));
            // The subtotal is price parsed as a float times quantity, e.g. "12.5" with quantity 3
            // shows 37.5.
            holder.tv_subtotal.setText("Sub Total : "+context.getString(R.string.INR)+" "+Float.parseFloat(cartItem.getPricePerUnit())*cartItem.getUserQty());
        }
        // A quantity of zero makes the row drop itself from the shared list.
        if (cartItem.getUserQty()== 0) {
            // Not while the list is being laid out: the row goes, and the list is told, after it.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    cart_list.remove(cartItem);
                    notifyDataSetChanged();
                }
            });
        }
        holder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The plus button raises the quantity by one up to a cap of 99, bumps the global count,
        // saves it, then rebinds all rows and refreshes the total.
        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qty=cartItem.getUserQty();
                if(qty<99) {
                    qty += 1;
                    cartItem.setUserQty(qty);
                    Variables.totalCartCount++;
                    session.setTotalCartCount(Variables.totalCartCount);
                    notifyDataSetChanged();
                    getTotalAmount();
                }
            }
        });

        // The minus button never goes below 1; removing an item entirely is left to the delete
        // button.
        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qty=cartItem.getUserQty();
                if(qty>1) {
                    qty -= 1;
                    cartItem.setUserQty(qty);
                    Variables.totalCartCount--;
                    session.setTotalCartCount(Variables.totalCartCount);
                    notifyDataSetChanged();
                    getTotalAmount();
                }
            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The global count drops once per unit of this item, e.g. quantity 3 lowers it by
                // 3, and the session is written on each step.
                for(int k=0;k< cartItem.getUserQty(); k++){
                    Variables.totalCartCount--;
                    session.setTotalCartCount(Variables.totalCartCount);
                }
                cart_list.remove(cartItem);
                notifyDataSetChanged();
                getTotalAmount();
            }
        });
        // Every bind replaces this listener, but each version reads the same shared list, session
        // and total, so the last one set behaves like the rest.
        btn_check_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cart_list.size()>0) {
                    try {
                        // Builds {"result":[{title, description, price, product_id, quantity},
                        // ...]} with one object per cart item, in list order.
                        JSONArray itemsArray = new JSONArray();
                        JSONObject orderJson = new JSONObject();
                        for (int i = 0; i < cart_list.size(); i++) {
                            JSONObject obj = new JSONObject();
                            obj.put("title",cart_list.get(i).getTitle());
                            obj.put("description", cart_list.get(i).getDescription());
                            obj.put("price", cart_list.get(i).getPricePerUnit());
                            obj.put("product_id", cart_list.get(i).getProductID());
                            obj.put("quantity", cart_list.get(i).getUserQty());
                            itemsArray.put(obj);
                        }
                        orderJson.put("result", itemsArray);
                        session.setOrderJsonArray(orderJson.toString());
                        // Stores the string from the last getTotalAmount run, so the order amount
                        // matches what the total label last showed.
                        session.setTotalAmount(totalRoundof);
                        Log.e("jsonArray", orderJson.toString());
                    } catch (JSONException e) {
                        Log.e("JSONException", e.toString());
                    }

                    // The activity starts even if JSON building failed; NEW_TASK with CLEAR_TASK
                    // clears the current task so PlaceOrder becomes its root.
                    context.startActivity(new Intent(context, PlaceOrder.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return cart_list.size();
    }
    /**
     * Walks every item, multiplying its parsed price by its quantity; e.g. "12.5" × 2 plus "3" × 1
     * gives 28.0, shown as "28.00". A price that is not numeric makes parseDouble throw.
     */
    public void getTotalAmount(){
        totalBill=0.0;
        cartCount=0;
        for(int i=0;i<cart_list.size();i++){
            CartDTO obj=cart_list.get(i);
            double price=Double.parseDouble(obj.getPricePerUnit())*obj.getUserQty();
            cartCount= cartCount+obj.getUserQty();
            totalBill=totalBill+price;
            totalRoundof = String.format("%.2f", totalBill);

        }
        // Visibility follows the session's stored count rather than cartCount, so the label hides
        // once that count reaches zero.
        if( session.getTotalCartCount().get("total_cart_count")>0){
            tv_total.setVisibility(View.VISIBLE);
            tv_total.setText(context.getResources().getString(R.string.INR)+" "+totalRoundof);
        }else {
            tv_total.setVisibility(View.INVISIBLE);
        }
    }

}
