/*
 * Shows the cart held in the shared Variables.cart_list as a vertical list, handing the adapter
 * the total label and the checkout button along with the list. Leaving by the back key or the up
 * arrow starts ProductDetails in a fresh task instead of going down the back stack.
 */
package cart;

import adapter.CartAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.brivino.stylhub.ProductDetails;
import com.brivino.stylhub.R;

import utility.SessionManager;
import utility.Variables;

public class CartActivity extends AppCompatActivity {
    private SessionManager session;
    private Button btn_check_out;
    private TextView tv_total;
    private RecyclerView rv_offers;
    private CartAdapter adpCart;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(this);
        init();
    }


    private void init() {
        btn_check_out = findViewById(R.id.btn_check_out);
        tv_total = findViewById(R.id.tv_total);

        rv_offers=findViewById(R.id.rv_offers);
        rv_offers.setLayoutManager(new LinearLayoutManager(this));

        // The shared list itself is handed over here, not a copy made by this activity.
        adpCart = new CartAdapter(this, Variables.cart_list, tv_total, btn_check_out);
        rv_offers.setAdapter(adpCart);
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            // The up arrow is routed through onBackPressed, so both ways of leaving end in the
            // same restart of ProductDetails.
            case android.R.id.home:
                ret = true;
                onBackPressed();

                break;
            default:
                ret = super.onOptionsItemSelected(item);

                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK wipes the current task, this activity included, and leaves
        // ProductDetails as its only activity, so back from there does not return to the cart.
        startActivity(new Intent(getApplicationContext(), ProductDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
