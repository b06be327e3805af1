/*
 * Shows a list of SubCategoryDTO items in a RecyclerView, one card per row holding the item's sub
 * category name, with the card colour alternating between rows. The list given to the constructor
 * is read by position on each bind, so getItemCount and onBindViewHolder both follow its current
 * size.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivino.stylhub.R;

import java.util.ArrayList;

import model.SubCategoryDTO;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.MyViewHolder> {
    private Context context;
    ArrayList<SubCategoryDTO> subcategory_list;

    /**
     * Holds the row's text view and card, looked up once per inflated row so binding does not
     * search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CardView cardView;
        public MyViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.grid_text);
            cardView = view.findViewById(R.id.cardView);

        }
    }


    public SubCategoryAdapter(Context context, ArrayList<SubCategoryDTO> subcategory_list) {
        this.context = context;
        this.subcategory_list=subcategory_list;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_category_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Odd positions get a white card and even ones light grey, so position 3 is white and
        // position 0 is grey; both branches set the colour because a recycled holder keeps
        // whatever its last row had.
        if (position%2 == 1)
        {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.cardView.setRadius(0);
        }
        else
        {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            holder.cardView.setRadius(0);
        }
        holder.textView.setText(subcategory_list.get(position).getSubCategoryName());

    }

    @Override
    public int getItemCount() {
        return subcategory_list.size();
    }
}
