/*
 * Collects delivery details for an order and works out what is left to pay after the user's wallet
 * balance and an optional coupon. On create it posts the user id to the wallet endpoint, and the
 * reply splits the session's total_amount between wallet and effective price and writes both back
 * to SessionManager. The form is prefilled from the stored login and address, a tap on the voucher
 * field's right icon posts the code for checking and then lowers the effective price or credits
 * the wallet, and the place order button validates the fields, saves them to the session and
 * starts Proceed. Amounts pass between these steps only as session strings, so the coupon step
 * reads the effective_price that the wallet reply left behind.
 */
package cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivino.stylhub.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.SessionManager;
import utility.Validation;
import utility.VolleyQueue;

public class PlaceOrder extends AppCompatActivity {

	private Button btn_place_order;
	private EditText et_name, et_mobile, et_email, et_address1, et_address2, et_address3, et_voucher_code;
	private TextView tv_total, tv_discount, tv_effective_price, tv_wallet_amount;
	private SessionManager session;
	/**
	 * Trimmed form values, filled on each place order tap and saved to the session only once every
	 * field passes validation.
	 */
	String name;
	String email;
	String mobile;
	String address1;
	String address2;
	String address3;
	String coupon;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionManager(getApplicationContext());
		// The wallet request is queued before the layout is set, but its reply is delivered later
		// on the main thread, after init has assigned the views it writes to.
		checkWallet();
		setContentView(R.layout.place_order);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}

	private void init() {
		tv_total = findViewById(R.id.tv_total);
		tv_discount = findViewById(R.id.tv_discount);
		tv_effective_price = findViewById(R.id.tv_effective_price);
		tv_wallet_amount = findViewById(R.id.tv_wallet_amount);
		// Reads total_amount straight from the session; the wallet reply later compares against
		// this same stored value.
		tv_total.setText("Total Amount" +
				" = " + getResources().getString(R.string.INR) +
				" " + session.getTotalAmount().get("total_amount"));


		et_name = findViewById(R.id.et_name);
		// Each field is prefilled only when the session holds a value, so a missing entry leaves
		// the field as the layout defines it.
		if (session.getLoginDetails().get("name")!= null)
		{
			et_name.setText(session.getLoginDetails().get("name"));
		}

		et_mobile = findViewById(R.id.et_mobile);
		if (session.getLoginDetails().get("mobile")!= null)
		{
			et_mobile.setText(session.getLoginDetails().get("mobile"));
		}

		et_email = findViewById(R.id.et_email);
		if (session.getLoginDetails().get("email")!= null)
		{
			et_email.setText(session.getLoginDetails().get("email"));
		}

		et_address1 = findViewById(R.id.et_address1);
		et_address2 = findViewById(R.id.et_address2);
		et_address3 = findViewById(R.id.et_address3);

		// The three address fields map to the stored user_address, pin_code and
		// address_city_state, the same order setUserAddress writes them in when an order is
		// placed.
		if (session.getUserAddress().get("user_address")!= null)
		{
			et_address1.setText(session.getUserAddress().get("user_address"));
		}

		if (session.getUserAddress().get("pin_code")!= null)
		{
			et_address2.setText(session.getUserAddress().get("pin_code"));
		}

		if (session.getUserAddress().get("address_city_state")!= null)
		{
			et_address3.setText(session.getUserAddress().get("address_city_state"));
		}

		et_voucher_code = findViewById(R.id.et_voucher_code);
		et_voucher_code.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable, in the left, top,
				// right, bottom order Android uses.
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A lift whose x position falls within the icon's width from the field's right
					// edge counts as a tap on the icon; the touch is consumed even when the field
					// is empty, in which case no request goes out.
					if (event.getRawX() >= (et_voucher_code.getRight() - et_voucher_code.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
					{
						if (et_voucher_code.getText().toString().trim().length() > 0)
							redeemCouponCode(et_voucher_code.getText().toString().trim());
						return true;
					}
				}
				// Any other touch returns false so normal typing and cursor placement still reach
				// the field.
				return false;
			}
		});

		btn_place_order = findViewById(R.id.btn_place_order);
		btn_place_order.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				name = et_name.getText().toString().trim();
				email = et_email.getText().toString().trim();
				mobile = et_mobile.getText().toString().trim();
				address1 = et_address1.getText().toString().trim();
				address2 = et_address2.getText().toString().trim();
				address3 = et_address3.getText().toString().trim();
				coupon =  et_voucher_code.getText().toString().trim();

				// Checks run in form order and stop at the first failing field, which gets the
				// error while the fields before it are cleared; for example an empty mobile clears
				// the name and email errors and marks mobile.
				if (!Validation.isValidString(name)) {
					et_name.setError("Please enter name.");
				}
				else if (!Validation.isValidString(email)) {
					et_name.setError(null);
					et_email.setError("Please enter email.");
				}
				else if (!Validation.isValidString(mobile)) {
					et_name.setError(null);
					et_email.setError(null);
					et_mobile.setError("Please enter mobile number.");
				}
				else if (!Validation.isValidString(et_address1.getText().toString().trim())) {
					et_name.setError(null);
					et_email.setError(null);
					et_mobile.setError(null);
					et_address1.setError("Please enter address.");
				}else if(!Validation.isValidString(et_address2.getText().toString().trim())){
					et_name.setError(null);
					et_email.setError(null);
					et_mobile.setError(null);
					et_address1.setError(null);
					et_address2.setError("Please enter shop name.");
				}


				else if(!Validation.isValidString(et_address3.getText().toString().trim())){
					et_name.setError(null);
					et_email.setError(null);
					et_mobile.setError(null);
					et_address2.setError(null);
					et_address3.setError("Please enter address.");
				}
				else {
					et_name.setError(null);
					et_email.setError(null);
					et_mobile.setError(null);
					et_address1.setError(null);
					et_address2.setError(null);
					et_address3.setError(null);
					// The order details and the address are both stored before Proceed starts, so
					// the address prefills this form next time; CLEAR_TASK leaves Proceed as the
					// only activity in the task.
					session.setPlaceOrderDetails(name, email, mobile, address1, address2, address3);
					session.setUserAddress(et_address1.getText().toString().trim(), et_address2.getText().toString().trim(), et_address3.getText().toString().trim());
					startActivity(new Intent(PlaceOrder.this, Proceed.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				}
			}
		});
	}


	/**
	 * Posts coupon_code to the coupon endpoint; on success the field is locked showing the applied
	 * code, and the coupon's percentage is applied against the stored total, not against the
	 * current effective price.
	 */
	private void redeemCouponCode(final String redeemCode) {
		StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, EndPoints.CHECK_COUPON, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.e("redeemCode", response);

					// Create JSON Object here
					JSONObject jsonObj = new JSONObject(response);

					// get boolean value from JSON
					if (jsonObj != null && jsonObj.has("status")) {
						boolean status = jsonObj.getString("status").equalsIgnoreCase("true");
						if (status) // Success
						{
							et_voucher_code.setText("Coupon Code Applied : " + redeemCode);
							et_voucher_code.setEnabled(false);
							// Each result entry overwrites the stored coupon details, so with
							// several entries only the last one counts.
							if (jsonObj.has("result")) {
								JSONArray jsonArray = jsonObj.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChildNode = jsonArray.getJSONObject(i);


									session.setCouponCodeDetails(jsonChildNode.getString("coupon_code"),
											jsonChildNode.getString("coupon_amount"));

								}

								// When a balance is still due the coupon cuts it: with total 1000,
								// a coupon of 10 and effective price 900, the cut is 1000*10/100 =
								// 100 and the new price is 800. The stored wallet is then set to
								// 0.00.
								if (Float.parseFloat(session.getEffectivePrice().get("effective_price")) > 0)
								{
									float totalAmount = Float.parseFloat(session.getTotalAmount().get("total_amount"));
									//Calculate Coupon Amount
									float couponAmount = (totalAmount*Float.parseFloat(session.getCouponCodeDetails().get("my_coupon_amount")))/100;
									String.format("%.2f", couponAmount);

									//Calculate Effective Price
									float effectivePrice = Float.parseFloat(session.getEffectivePrice().get("effective_price"));
									effectivePrice = effectivePrice-couponAmount;
									String.format("%.2f", effectivePrice);

									session.setEffectivePrice(""+effectivePrice);
									session.setWalletAmount("0.00");

									tv_discount.setText("Discount % = "+session.getCouponCodeDetails().get("my_coupon_amount"));
									tv_effective_price.setText("Effective Price= "+session.getEffectivePrice().get("effective_price"));

								}
								else if(Float.parseFloat(session.getEffectivePrice().get("effective_price")) <= 0)
								{
									// When the wallet already covered the whole total, the same
									// percentage of the total is added to the stored wallet
									// instead and the price stays 0.00: with total 500, a coupon
									// of 10 and wallet 300, the wallet becomes 350.
									float totalAmount = Float.parseFloat(session.getTotalAmount().get("total_amount"));

									//Calculate Coupon Amount
									float couponAmount = (totalAmount*Float.parseFloat(session.getCouponCodeDetails().get("my_coupon_amount")))/100;
									String.format("%.2f", couponAmount);

									//calculate wallet amount + coupon amount

									float walletAmount = Float.parseFloat(session.getWalletAmount().get("wallet_amount"));
									walletAmount = walletAmount+couponAmount;
									String.format("%.2f", walletAmount);
									session.setWalletAmount(""+walletAmount);
									Toast.makeText(getApplicationContext(), couponAmount+" INR will be add to your wallet after order as cashback.", Toast.LENGTH_LONG).show();

									session.setEffectivePrice("0.00");
									tv_discount.setText("Discount % = "+session.getCouponCodeDetails().get("my_coupon_amount"));
									tv_effective_price.setText("Effective Price= "+session.getEffectivePrice().get("effective_price"));
								}
							}
						} else {
							// Failed/wrong
							Toast.makeText(getApplicationContext(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON or lacks an expected key stops processing at
					// that point and is only logged; nothing is shown to the user.
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed coupon request is only logged; the field stays editable so the code can
				// be sent again.
				error.printStackTrace();
			}
		}) {
			@Override protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("coupon_code", redeemCode);
				return params;
			}
		};

		VolleyQueue.get(this).add(postRequest);
		Log.e("postRequest", postRequest.toString());
	}



	/**
	 * Fetches the user's wallet balance and splits the stored total between the wallet and what is
	 * left to pay, writing effective_price and the remaining wallet_amount to the session.
	 */
	private void checkWallet() {
		StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, EndPoints.WALLET, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.e("wallet", response);

					// Create JSON Object here
					JSONObject jsonObj = new JSONObject(response);

					// get boolean value from JSON
					if (jsonObj != null && jsonObj.has("status")) {
						boolean status = jsonObj.getString("status").equalsIgnoreCase("true");
						if (status) // Success
						{

							if (jsonObj.has("result")) {
								JSONArray jsonArray = jsonObj.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChildNode = jsonArray.getJSONObject(i);


									// As with coupons, each entry overwrites the stored values, so
									// the last entry's balance is the one used.
									session.setWalletDetailsUsedBy(String.valueOf(jsonChildNode.getInt("used_by")));
									session.setWalletAmount(jsonChildNode.getString("wallet_amount"));
								}
							}
						} else {
							// Failed/wrong
							Toast.makeText(getApplicationContext(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();

						}
						// This runs even after a failed status, using whatever wallet amount the
						// session already held.
						if(session.getWalletAmount().get("wallet_amount") != null)
						{
							// Wallet smaller than total: the whole wallet is used, so total 500
							// with wallet 200 gives an effective price of 300, shows 200 as paid
							// from wallet and stores a wallet of 0.00.
							if(Float.parseFloat(session.getTotalAmount().get("total_amount"))
									> Float.parseFloat(session.getWalletAmount().get("wallet_amount")))
							{
								float extraAmountwallet = (Float.parseFloat(session.getTotalAmount().get("total_amount"))
										- Float.parseFloat(session.getWalletAmount().get("wallet_amount")));
								String.format("%.2f", extraAmountwallet);
								tv_discount.setText("Discount % = 0");
								session.setEffectivePrice(String.valueOf(extraAmountwallet));
								tv_effective_price.setText("Effective Price"+"= "
										+ getResources().getString(R.string.INR) +
										" " + session.getEffectivePrice().get("effective_price"));
								tv_wallet_amount.setText("Paid from wallet"+"= "
										+ getResources().getString(R.string.INR) +
										" " + session.getWalletAmount().get("wallet_amount"));
								session.setWalletAmount("0.00");
							}
							else if(Float.parseFloat(session.getTotalAmount().get("total_amount"))
									< Float.parseFloat(session.getWalletAmount().get("wallet_amount")))
							{
								// Wallet larger than total: nothing is left to pay, the total is
								// shown as paid from wallet and the rest stays stored; total 500
								// with wallet 800 leaves 300 in the wallet.
								float extraAmountwallet = Float.parseFloat(session.getWalletAmount().get("wallet_amount")) - Float.parseFloat(session.getTotalAmount().get("total_amount"));
								String.format("%.2f", extraAmountwallet);
								tv_discount.setText("Discount % = 0");
								session.setEffectivePrice("0.00");
								tv_effective_price.setText("Effective Price"+"= "
										+ getResources().getString(R.string.INR) +
										" " + session.getEffectivePrice().get("effective_price"));
								tv_wallet_amount.setText("Paid from wallet"+"= "
										+ getResources().getString(R.string.INR) +
										" " + session.getTotalAmount().get("total_amount"));
								session.setWalletAmount(String.valueOf(extraAmountwallet));
								Toast.makeText(getApplicationContext(), session.getWalletAmount().get("wallet_amount"), Toast.LENGTH_LONG).show();
							}
							else if(Float.parseFloat(session.getTotalAmount().get("total_amount"))
									== Float.parseFloat(session.getWalletAmount().get("wallet_amount")))
							{
								// Equal amounts: the price is 0.00, the full wallet is shown as
								// paid, and the stored wallet becomes 0.0.
								float extraAmountwallet = Float.parseFloat(session.getWalletAmount().get("wallet_amount")) - Float.parseFloat(session.getTotalAmount().get("total_amount"));
								String.format("%.2f", extraAmountwallet);
								tv_discount.setText("Discount % = 0");
								session.setEffectivePrice("0.00");
								tv_wallet_amount.setText("Paid from wallet"+"= "
										+ getResources().getString(R.string.INR) +
										" " + session.getWalletAmount().get("wallet_amount"));
								tv_effective_price.setText("Effective Price"+"= "
										+ getResources().getString(R.string.INR) +
										" " + session.getEffectivePrice().get("effective_price"));

								session.setWalletAmount(String.valueOf(extraAmountwallet));
								Toast.makeText(getApplicationContext(), session.getWalletAmount().get("wallet_amount"), Toast.LENGTH_LONG).show();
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
				// Without the wallet the amounts are unknown: no order goes on with old ones.
				btn_place_order.setEnabled(false);
				Toast.makeText(getApplicationContext(), "Could not check your wallet, please try again", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the id from the stored login details; Volley calls getParams when the
				// request is sent, so the session is read at that moment.
				params.put("user_id", session.getLoginDetails().get("id"));
				return params;
			}
		};

		VolleyQueue.get(this).add(postRequest);
		Log.e("postRequest", postRequest.toString());
	}

	@Override
	public void onBackPressed() {
		// Returns to the cart by starting CartActivity in a cleared task rather than popping the
		// back stack.
		startActivity(new Intent(this, CartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow goes the same way as the back key, and the superclass result is still
			// returned afterwards.
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
