/*
 * Shows a booking's details to a vendor and lets the vendor move a confirmed booking forward
 * through its delivery stages. onCreate takes the booking and a "type" value from the launching
 * intent, passes the booking to OrderDetailsFragment, and calls updateStatusViews to decide which
 * status controls appear. Tapping the status button asks for confirmation, then sends a GET
 * request with the booking id and the status from getNextStatus. On success, responseCallback
 * hands the reply to loadBooking, which replaces the booking and redraws the status views. The
 * booking field is state shared by every status method, so it must be set before updateStatusViews
 * or getNextStatus runs.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.VendorApp;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmendOrderDetailsActivity extends FragmentActivity implements View.OnClickListener {
	private TextView titleText;
	private Booking booking;
	/**
	 * Defaults to an empty string so the equals checks never throw when no "type" extra is given.
	 * "unconfirmed" and "confirmed" force the two display branches whatever the status code is.
	 */
	private String bookingType = "";
	private MessageDialog progressDialog = null;

	/**
	 * The "booking" object inside the parsed reply fills a new Booking. The field is only replaced
	 * once that succeeds, so a failed parse keeps the old booking and only shows the error text as
	 * a toast.
	 */
	private void loadBooking(String response) {
		try {
			JSONObject jobj = new ResponseParser().parse(response);
			jobj = jobj.getJSONObject("booking");
			Booking b = new Booking();
			b.populateFromJson(jobj);
			this.booking = b;
			updateStatusViews();
		} catch (JSONException e) {
			AppUtils.showToast(this, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			AppUtils.showToast(this, e.getMessage());
			e.printStackTrace();
		}

	}

	private void updateStatusViews() {
		Booking.Status currentStatus = this.booking.getStatus();

		// Unconfirmed bookings, and ones cancelled after confirmation, get the read-only status
		// text. The second branch covers the "confirmed" type or any order code from
		// PAYMENT_COMPLETED to COMPLETED inclusive. Any other status leaves the layout as it is.
		if (bookingType.equals("unconfirmed") || currentStatus.getOrder() == Booking.OrderStatus.CANCELLED_POST_CONFIRMATION.getCode()) {
			// in case of unconfirmed order, no need to show the status
			// controls
			findViewById(R.id.statusChangeButton).setVisibility(View.GONE);
			findViewById(R.id.orderStatusGroup).setVisibility(View.GONE);
			TextView tv=(TextView)findViewById(R.id.unconfirmedOrderStatus);
			TextView tvReason=(TextView)findViewById(R.id.unconfirmedOrderReason);
			Booking.Status status=this.booking.getStatus();
			// Any status value containing "CANCEL" counts as a cancellation. Every other status in
			// this branch is reported as awarded to another mover.
			if(status.getStatusValue().contains("CANCEL")){
				//booking was cancelled
				String reason="Cancelled on request from user";
				try{
					String r=booking.getAdditionInfoValue("reason");
					// Also rejects the literal text "null", which a JSON null can turn into when
					// read as a string, so the default reason is kept.
					if(r!=null&&!r.equals("null")){
						reason=r;
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				tv.setText(getString(R.string.unconfirmed_status)+" "+status.getStatusName());
				tvReason.setText(reason);
			}else{
				//show Awarded
				String reason="Awarded to another Mover";
				try {
					// If this lookup throws, reason stays at the plain default text without an
					// amount.
					String amount=booking.getJsonValue("accepted_bid_amount");
					reason="Awarded to another Mover at Rs. "+amount;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tv.setText(getString(R.string.unconfirmed_status)+ " Awarded to another mover");
				tvReason.setText(reason);
			}
		} else if (bookingType.equals("confirmed") || (currentStatus.getOrder() >= Booking.OrderStatus.PAYMENT_COMPLETED.getCode() && currentStatus.getOrder() <= Booking.OrderStatus.COMPLETED.getCode())) {
			findViewById(R.id.unconfirmedBookingsStatusContainer).setVisibility(View.GONE);
			currentStatus = this.booking.getStatus();
			Button statusChangeButton = (Button) findViewById(R.id.statusChangeButton);
			RadioGroup statusRadioGroup = (RadioGroup) findViewById(R.id.orderStatusGroup);

			// This method runs again after every successful update on the same views, so any
			// earlier radio check is cleared before a new one is set.
			int checkedId = statusRadioGroup.getCheckedRadioButtonId();
			if (checkedId != View.NO_ID) {
				((RadioButton) findViewById(checkedId)).setChecked(false);
				statusChangeButton.setOnClickListener(null);
			}
			statusChangeButton.setOnClickListener(this);

			// Set to 1 only when the value equals "true", ignoring case. Any exception, including
			// one from a missing or null value, leaves it at 0.
			int markedForCompletion = 0;
			try {
				String val = booking.getAdditionInfoValue("marked_for_completion");
				if (val.equalsIgnoreCase("true")) {
					markedForCompletion = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				markedForCompletion = 0;
			} catch (Exception e) {
				e.printStackTrace();
				markedForCompletion = 0;
			}

			// A completed booking, or one in transit that is already marked for completion, shows
			// as completed. It loses both the button and its click listener, so no further status
			// change can be sent.
			if (currentStatus.getStatusValue().equals("COMPLETED") || (currentStatus.getStatusValue().equals("IN_TRANSIT") && markedForCompletion != 0)) {
				statusChangeButton.setVisibility(View.GONE);
				statusChangeButton.setOnClickListener(null);
				((RadioButton) findViewById(R.id.orderCompleted)).setChecked(true);
				try {
					String acceptedBid = booking.getJsonValue("accepted_bid");
					
					String delivery_date = new JSONObject(acceptedBid).getString("delivery_date");
					Calendar cal = DateUtils.parseCalendar(delivery_date, "yyyy-MM-dd");
					if (Calendar.getInstance().before(cal)) {
						statusChangeButton.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (currentStatus.getStatusValue().equals("IN_TRANSIT")) {
				statusChangeButton.setVisibility(View.VISIBLE);
				statusChangeButton.setText("Delivered");
				((RadioButton) findViewById(R.id.orderInTransit)).setChecked(true);
			} else if (currentStatus.getStatusValue().equals("PICKED_UP")) {
				statusChangeButton.setVisibility(View.VISIBLE);
				statusChangeButton.setText("Dispatch");
				((RadioButton) findViewById(R.id.orderPickedUp)).setChecked(true);
			} else if (currentStatus.getStatusValue().equals("VENDOR_BOOKED") || currentStatus.getStatusValue().equals("DETAILS_FORWARDED")) {
				statusChangeButton.setVisibility(View.VISIBLE);
				statusChangeButton.setText("Pickup Order");
				((RadioButton) findViewById(R.id.vendorAccepted)).setChecked(true);
				// The pickup button is hidden until the journey date. With a journey date of
				// tomorrow, the current time is before that date's start, so the button is hidden.
				// On the day itself, the current time is after midnight, so the button shows. An
				// unparseable date leaves it visible.
				String journeyDate = booking.getJourneyDate();
				String dateFormat="yyyy-MM-dd";
				String currentDate = DateUtils.formatCurrentDate(dateFormat);
				try {
					Calendar journeyCalendar = DateUtils.parseCalendar(journeyDate, dateFormat);
					if (Calendar.getInstance().before(journeyCalendar)) {
						statusChangeButton.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				statusChangeButton.setVisibility(View.VISIBLE);
				statusChangeButton.setText("Confirm");
				((RadioButton) findViewById(R.id.orderConfirmed)).setChecked(true);
			}
		}
	}

	// Returns the status following the current one, or null once completed
	private String getNextStatus() {
		// Steps through this chain: any unmatched status goes to VENDOR_BOOKED, then PICKED_UP,
		// then IN_TRANSIT, then COMPLETED.
		String next=null;
		Booking.Status currentStatus = this.booking.getStatus();
		
		if (currentStatus.getStatusValue().equals("COMPLETED")) {
			next=null;
		} else if (currentStatus.getStatusValue().equals("IN_TRANSIT")) {
			next="COMPLETED";
		} else if (currentStatus.getStatusValue().equals("PICKED_UP")) {
			next="IN_TRANSIT";
		} else if (currentStatus.getStatusValue().equals("VENDOR_BOOKED") || currentStatus.getStatusValue().equals("DETAILS_FORWARDED")) {
			// DETAILS_FORWARDED shares VENDOR_BOOKED's next step.
			next="PICKED_UP";
		} else {
			next="VENDOR_BOOKED";
		}
		return next;
	}

	@Override
	public void onClick(View v) {
		// The back-arrow view and the status button share this listener, so each one is told apart
		// by its view id.
		if (v.getId() == R.id.drawerButton) {
			this.onBackPressed();
		} else if (v.getId() == R.id.statusChangeButton) {
			MessageDialog dlg = new MessageDialog(this, "Status Update", MessageDialog.DialogType.MESSAGE);
			dlg.setMessage("Are you sure, you want to update status?");
			dlg.setPositiveButton("Yes", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * GET request with `booking_id` and `to_status`
					 * 
					 * URL = home-mover/vendor_booking_post_confirmation
					 */
					Bundle data=new Bundle();
					data.putString("booking_id", booking.getBookingId());
					String nextStatus=getNextStatus();
					// For a completed booking nothing is sent. The button is also hidden in that
					// state.
					if(nextStatus!=null){
						data.putString("to_status", nextStatus);
						// Request id 1 reaches the callbacks, which do not check it.
						HttpTask task=new  HttpTask(ConfirmendOrderDetailsActivity.this, AppConfig.BASE_URL+"home-mover/vendor_booking_post_confirmation/", data,1, HttpTask.HttpMethod.GET);
						task.setCallback(responseCallback);
						task.execute();
					}
				}
			});
			dlg.setNegativeButton("No", null);
			dlg.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmed_order_detail_activity_layout);
		titleText = (TextView) findViewById(R.id.title_text);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The booking is only set when this extra is present. The same serialized object is also
		// passed to the fragment as its argument.
		if (getIntent().hasExtra("order_details")) {
			titleText.setText(getString(R.string.order_details));
			OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
			Bundle bundleObject = new Bundle();
			if (getIntent().hasExtra("order_details")) {
				this.booking = (Booking) getIntent().getSerializableExtra("order_details");
				bundleObject.putSerializable("order_details", getIntent().getSerializableExtra("order_details"));
			}
			orderDetailsFragment.setArguments(bundleObject);
			fragmentManager.beginTransaction().add(R.id.frag_chooser_frame_layout, orderDetailsFragment).commit();

			// Clears the notification that opened this screen, using 0 if the id cannot be read.
			if (getIntent().hasExtra("notificationId")) {
				((VendorApp) getApplication()).clearNotification(getIntent().getIntExtra("notificationId", 0));
			}
		}

		// Read before updateStatusViews below, because that method branches on bookingType.
		if (getIntent().hasExtra("type")) {
			bookingType = getIntent().getStringExtra("type");
		}
		ImageView drawerButton = (ImageView) findViewById(R.id.drawerButton);
		drawerButton.setImageResource(R.drawable.back_arrow);
		drawerButton.setVisibility(View.VISIBLE);
		drawerButton.setOnClickListener(this);
		updateStatusViews();
	}

	/**
	 * The progress dialog is created on the first request and reused for later ones.
	 */
	private HttpTask.ApiCallback responseCallback = new HttpTask.ApiCallback() {

		@Override
		public void onStart(int requestId) {
			if(progressDialog==null){
				progressDialog = new MessageDialog(ConfirmendOrderDetailsActivity.this, "",MessageDialog.DialogType.PROGRESS);
			}
			progressDialog.show();
		}

		@Override
		public void onError(Exception e, int requestId) {
			// On failure the booking and views stay as they were, and only the message is shown.
			AppUtils.showToast(ConfirmendOrderDetailsActivity.this, e.getMessage());
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(String response, int requestId) {
			// update status
			loadBooking(response);
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}

	};

}
