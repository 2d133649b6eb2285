/*
 * Shows one booking to the vendor and lets them confirm a booking whose payment is complete.
 * newInstance stores the Booking in the arguments. onCreateView inflates the screen once, and
 * initViews reads the booking back and builds a list header through bindHeader, which fills the
 * address, customer, accepted-bid and feedback sections before the item rows are attached. Tapping
 * the status button asks for confirmation, then sends a GET request with the booking id and the
 * next status name. taskCallback shows a progress dialog around the request, and handleResponse
 * parses the reply and asks the host to switch screens.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.solritec.homeshiftings.ui.controls.date.DatePickerFragment;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.listeners.DateSelectListener;
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.object.AddressInfo;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.object.OptionItem;
import com.solritec.homeshiftingsVendor.ui.adapters.DetailRowAdapter;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

public class OrderDetailsFragment extends BaseOrderFragment implements OnClickListener {

	/**
	 * Set in onAttach only when the host context implements FragmentSwitchListener; handleResponse
	 * calls it after a reply parses.
	 */
	private FragmentSwitchListener listener;
	private EditText costInput;
	/**
	 * Null until the first onCreateView; kept afterwards so later calls return the same
	 * already-bound view instead of rebuilding it.
	 */
	private View rootView = null;
	private Booking order;
	private ArrayList<OptionItem> items = new ArrayList<>();
	private ListView itemsList;
	private Button statusButton;
	/**
	 * Created lazily on the first request start and reused for later requests.
	 */
	private MessageDialog progressDialog = null;
	private HttpTask.ApiCallback taskCallback = new HttpTask.ApiCallback() {

		@Override
		public void onStart(int task) {
			// The dialog is built once and only shown again on later requests.
			if (progressDialog == null) {
				progressDialog = new MessageDialog(getActivity(), "", MessageDialog.DialogType.PROGRESS);
			}
			progressDialog.show();
		}

		@Override
		public void onError(Exception e, int task) {
			// The exception message is shown as a toast before the progress dialog is closed.
			AppUtils.showToast(getActivity(), e.getMessage());
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		@Override
		public void onSuccess(String response, int task) {
			// The reply is handled before the dialog is dismissed.
			handleResponse(response);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	};

	/**
	 * Holds the date and time parts of the last picked date; both start empty.
	 */
	String[] dateParts = { "", "" };
	DateSelectListener dateCallback = new DateSelectListener() {

		@Override
		public void onDateSelected(Calendar newDate) {

			try {
				// The pattern has one space, so split gives the date part and the time part; hh is
				// the 12-hour clock with no AM/PM marker.
				dateParts = DateUtils.formatCalendar("dd-MM-yyyy hh:mm", newDate).split(" ");
				if (dateParts.length < 2) {
					dateParts[0] = "";
					dateParts[1] = "";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The booking is stored under "order_details", the same key initViews reads, so Booking must
	 * be Serializable.
	 */
	public static OrderDetailsFragment newInstance(Booking order) {
		OrderDetailsFragment fragment = new OrderDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("order_details", order);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("deprecation")
	private void setupCustomerDetails() {

		// Customer contact details appear only for in-progress orders that carry a customer;
		// otherwise the block is hidden.
		if (order.isInProgress()) {
			if (order.getCustomer() != null) {
				// append keeps the label text from the layout and adds the value after a space,
				// which relies on this running once per rootView.
				rootView.findViewById(R.id.customerDetailsContainer).setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(R.id.customerDetailsName)).append(" "
						+ order.getCustomerName());
				((TextView) rootView.findViewById(R.id.customerDetailsNumber)).append(" "
						+ order.getCustomerMobile());
				((TextView) rootView.findViewById(R.id.customerDetailsEmail)).append(" "
						+ order.getCustomerEmail());

				// A tap here dials the customer's mobile in onClick.
				rootView.findViewById(R.id.callMobile).setOnClickListener(this);
			} else {
				rootView.findViewById(R.id.customerDetailsContainer).setVisibility(View.GONE);
			}

		} else {
			rootView.findViewById(R.id.customerDetailsContainer).setVisibility(View.GONE);
		}
	}

	private void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void initViews(LayoutInflater inflater) {
		// Needs rootView already inflated, since every lookup below goes through it.
		this.order = (Booking) getArguments().getSerializable("order_details");

		DetailRowAdapter adapter;
		itemsList = (ListView) rootView.findViewById(R.id.listViewItems);

		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		bindHeader(inflater);

		// A booking with no items still gets an empty adapter, so the header is still shown.
		if (order.getItems() != null) {
			adapter = new DetailRowAdapter(getActivity(), order.getItems());
		} else {
			adapter = new DetailRowAdapter(getActivity(), new ArrayList<>());
		}
		itemsList.setAdapter(adapter);

		// setup confirm button

		statusButton = (Button) rootView.findViewById(R.id.statusChangeButton);
		int currentStatus = order.getStatus().getId();
		// Only a PAYMENT_COMPLETED booking gets a visible, clickable button; other statuses keep
		// the layout's default.
		if (currentStatus == Booking.OrderStatus.PAYMENT_COMPLETED.getCode()) {
			statusButton.setVisibility(View.VISIBLE);
			statusButton.setOnClickListener(this);
		}

	}

	/**
	 * Fills one address block: pickup uses the pickup address and loading services, drop uses the
	 * first drop address, the other services and a drop title. The parameter shadows the rootView
	 * field, so lookups stay inside the given container.
	 */
	private void bindAddressSection(LinearLayout rootView, boolean isPickup) {

		AddressInfo address = order.getPickupAddress();
		String services = order.getServicesList().getLoadingServices();
		if (!isPickup) {
			address = order.getDropAddresses().get(0);
			((TextView) rootView.findViewById(R.id.txtPA)).setText(getResources().getString(
					R.string.drop_address_title_text));
			services = order.getServicesList().getOtherServices();
		}

		TextView fullAddress = (TextView) rootView.findViewById(R.id.txtAddressValue);
		// The street and ", " are added only when the street is non-empty: street "12 Main Rd"
		// with area "Park" gives "12 Main Rd, Park", and a null street gives just "Park".
		fullAddress.setText(((address.getStreet() == null || address.getStreet().equals("")) ? "" : address.getStreet()
				+ ", ") + address.getArea());

		TextView tempTv = (TextView) rootView.findViewById(R.id.txtFloor);
		int floorCount = address.getFloor();
		// Floor 0 is shown as "G", any other floor as its number, so 3 shows "3".
		tempTv.setText((floorCount == 0) ? "G" : floorCount + "");

		TextView elevatorTv = (TextView) rootView.findViewById(R.id.txtElevator);
		elevatorTv.setText(address.getElevatorText());

		// if vehicle shifting + in vehicle floor should be disabled
		if (order.isVehicleShifting()) {
			// hide floor info for vehicle shifting (hiding relative
			// layout)
			ViewParent v = tempTv.getParent();

			// The floor row is hidden only when its parent is a RelativeLayout.
			if (v != null) {
				if (v instanceof RelativeLayout) {
					((RelativeLayout) v).setVisibility(View.GONE);
				}
			}

		}

		// Extra contacts come from the "post_confirm_details" JSON and are read only for
		// in-progress orders.
		if (order.isInProgress()) {
			try {
				JSONObject jsonObj = new JSONObject(
						order.getAdditionInfoValue("post_confirm_details"));

				String alternateNumberKey, contactNameKey, contactNumberKey;
				boolean isAlternateConstactVisible = false;

				// The three keys are picked per section so one code path serves both pickup and
				// drop.
				if (!isPickup) {

					alternateNumberKey = "alternate_drop_mobile";
					contactNameKey = "contact_person_drop";
					contactNumberKey = "contact_person_mobile_drop";

				} else {

					alternateNumberKey = "alternate_pick_up_mobile";
					contactNameKey = "contact_person_at_pick_up";
					contactNumberKey = "contact_person_mobile_pick_up";
				}

				if (jsonObj.has(contactNameKey)) {
					TextView alternateContactName = (TextView) rootView
							.findViewById(R.id.txtAlternatePickupContactNameValue);
					alternateContactName.setText(jsonObj.getString(contactNameKey));
					isAlternateConstactVisible = true;
				}

				String alternateContactNumber = "";
				if (jsonObj.has(alternateNumberKey)) {
					alternateContactNumber = alternateContactNumber
							+ jsonObj.getString(alternateNumberKey);
					isAlternateConstactVisible = true;
				}

				if (jsonObj.has(contactNumberKey)) {

					// The numbers are joined with ", " only if one is already present: "111" and
					// "222" give "111, 222", and only "222" gives "222".
					alternateContactNumber = alternateContactNumber
							+ (alternateContactNumber.trim().equals("") ? "" : ", ")
							+ jsonObj.getString(contactNumberKey);
					isAlternateConstactVisible = true;
				}
				tempTv = (TextView) rootView.findViewById(R.id.txtAlternatePickupContactValue);
				tempTv.setText(alternateContactNumber);

				// The number text is set even when empty, but the container is shown only if at
				// least one of the three keys was present.
				if (isAlternateConstactVisible) {
					View alternateContactContainer = rootView
							.findViewById(R.id.alternateContactContainer);
					alternateContactContainer.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				// A parse failure skips only the contact block; the services text below is still
				// set.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tempTv = (TextView) rootView.findViewById(R.id.txtServicesValue);
		tempTv.setText(services);

	}

	/**
	 * Shows the accepted bid split into an advance at pickup and the rest at drop, only when the
	 * booking has an "accepted_bid" JSON value.
	 */
	private void bindAcceptedBid() {
		try {
			JSONObject bidObj;
			if (order.getJsonValue("accepted_bid") != null) {
				bidObj = new JSONObject(order.getJsonValue("accepted_bid"));
				rootView.findViewById(R.id.acceptedBidContainer).setVisibility(View.VISIBLE);
				double bidAmount = bidObj.getDouble("amount");
				// Advance is the bid times the advance percentage over 100: a bid of 10000 at 20
				// percent gives 2000, so pickup shows "Rs. 2000" and drop "Rs. 8000". The int
				// casts drop any fraction.
				double advance = (bidObj.getJSONObject("payment_percentage").getDouble(
						"advance_percentage")
						* bidAmount / 100);

				((TextView) rootView.findViewById(R.id.acceptedBidAmount)).setText("Rs. "
						+ (int) bidAmount);
				((TextView) rootView.findViewById(R.id.acceptedBidAmountPickup))
						.setText("Rs. " + (int) advance);
				((TextView) rootView.findViewById(R.id.acceptedBidAmountDrop)).setText("Rs. "
						+ (int) (bidAmount - advance));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bindHeader(LayoutInflater inflater) {

		// Inflated without a parent because the ListView attaches it as a header.
		View header = inflater.inflate(R.layout.order_details_header, null, false);
		((TextView) header.findViewById(R.id.txtOrderIdValue)).setText(order.getBookingId());
		TextView tempTv = (TextView) header.findViewById(R.id.txtDateValue);

		try {
			// If the date cannot be parsed, the comments text in the same try is skipped as well.
			tempTv.setText(DateUtils.convertDateFormat(order.getJourneyDate(), "dd MMMM yyyy", "yyyy-MM-dd"));
			String comments = order.getComments();
			((TextView) header.findViewById(R.id.comments_value))
					.setTextColor(this.getResources().getColor(R.color.blue));
			((TextView) header.findViewById(R.id.comments_value)).setText(comments);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		LinearLayout pickupAddressContainer = (LinearLayout) header
				.findViewById(R.id.pickup_address_container);
		bindAddressSection(pickupAddressContainer, true);

		LinearLayout dropAddressContainer = (LinearLayout) header
				.findViewById(R.id.drop_address_container);
		bindAddressSection(dropAddressContainer, false);

		// Only the address sections are bound inside the header; the three calls below look up
		// their views in rootView.
		itemsList.addHeaderView(header);

		setupCustomerDetails();
		bindAcceptedBid();
		bindFeedback();

	}

	/**
	 * Feedback appears only for COMPLETED bookings that have a star rating: a rating of "4"
	 * appends ": 4/5" to the label.
	 */
	private void bindFeedback() {
		if (order.getStatus().getId() == Booking.OrderStatus.COMPLETED.getCode()
				&& order.getVendorRating("star_rating") != null) {
			rootView.findViewById(R.id.feedback_container).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.feedback_rating)).append(": "
					+ order.getVendorRating("star_rating") + "/5");
			if (order.getVendorRating("visible_feedback_comment_for_vendor") != null) {
				((TextView) rootView.findViewById(R.id.feedback_value)).setText(order
						.getVendorRating("visible_feedback_comment_for_vendor"));
			}
		} else {
			rootView.findViewById(R.id.feedback_container).setVisibility(View.GONE);
		}
	}

	private void handleResponse(String responseString) {
		try {
			ResponseParser parser = new ResponseParser();
			parser.parse(responseString);
			// Screen 8 is shown only when the reply parses; any exception shows a toast instead
			// and the screen stays.
			listener.switchFragment(8);
		} catch (JSONException e) {
			AppUtils.showToast(getActivity(), e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			AppUtils.showToast(getActivity(), e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Later calls reuse the cached view, so initViews and its appends run once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.order_detail_screen_unconfirmed, null, false);
			initViews(inflater);
		}
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentSwitchListener) {
			listener = (FragmentSwitchListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private String getNextStatus() {
		// Takes the next status as the current code plus one, so it relies on the status codes
		// being consecutive. When fromCode rejects the code with IllegalArgumentException, null is
		// returned.
		int nextStatusCode = order.getStatus().getId() + 1;
		String nextStatusName = null;
		try {
			nextStatusName = Booking.OrderStatus.fromCode(nextStatusCode).getApiName();
		} catch (IllegalArgumentException e) {
			nextStatusName = null;
		}
		return nextStatusName;
	}

	@Override
	public void onClick(View v) {
		// Reset clears both cost fields and closes the keyboard.
		if (v.getId() == R.id.btnReset) {
			hideKeyboard(getActivity(), costInput);
			((EditText) rootView.findViewById(R.id.edtCost)).setText("");
			((EditText) rootView.findViewById(R.id.edtAdditionalCost)).setText("");
		} else if (v.getId() == R.id.btnOk) {
			// The date picker opens only when the cost field is not blank; its choice lands in
			// dateParts.
			if (!costInput.getText().toString().trim().equals("")) {
				DatePickerFragment.show(dateCallback);
				hideKeyboard(getActivity(), costInput);
			} else {
				Toast.makeText(getActivity(), "Please enter cost!!", Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.btnSubmit) {

		} else if (v.getId() == R.id.callMobile) {
			AppUtils.dialPhone(getActivity(), order.getCustomerMobile());

		} else if (v.getId() == R.id.statusChangeButton) {
			// Nothing is sent until the vendor confirms; "No" just closes the dialog.
			MessageDialog dialog = new MessageDialog(getActivity(), "Status Update",
					MessageDialog.DialogType.MESSAGE);
			dialog.setMessage("Are you sure, you want to confirm booking?");
			dialog.setPositiveButton("Confirm", new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle postData = new Bundle();
					postData.putString("booking_id", order.getBookingId());

					AppUtils.logDebug("currentStatus = " + order.getStatus().getStatusName());
					String nextStatusName = getNextStatus();
					if (nextStatusName != null) {
						postData.putString("to_status", nextStatusName);
						AppUtils.logDebug("nextStatus = " + nextStatusName);
					} else {
						// With no next status, the request is skipped and no message is shown.
						return;
					}

					// Sent as a GET with task code 1; the outcome reaches taskCallback, which
					// routes a reply to handleResponse.
					HttpTask task = new HttpTask(getActivity(), AppConfig.BASE_URL
							+ "home-mover/vendor_booking_post_confirmation/", postData, 1,
							HttpTask.HttpMethod.GET);
					task.setCallback(taskCallback);
					task.execute();
				}
			});
			dialog.setNegativeButton("No", null);
			dialog.show();
		}

	}

}
