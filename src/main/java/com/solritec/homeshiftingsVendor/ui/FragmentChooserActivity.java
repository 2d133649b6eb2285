/*
 * An activity that shows an order's details and its bids as two tabs sharing one frame layout,
 * with the tab buttons swapping an order-details fragment and a bid-details fragment. It also
 * builds a popup form for entering a bid, including two horizontal strips of day and van-type
 * options created in code. When OK is tapped, onClick checks the input and submitBid packs it into
 * a Bundle for the bids fragment's prepareBid. The order comes from the "order_details" intent
 * extra, and createBidForm runs last in onCreate because it reads that order's category. A back
 * press first closes bid details inside the bids fragment before leaving the activity.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.VendorApp;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.util.AppUtils;

import org.json.JSONException;

/**
 * Serves as the click listener for the back arrow, both tab buttons and the form's OK and Reset
 * buttons, telling them apart by view id in onClick.
 */
public class FragmentChooserActivity extends FragmentActivity implements View.OnClickListener
{
	Button detailTabButton;
	Button statusTabButton;

	TextView titleView;

	private PopupWindow bidPopup;

	/**
	 * Stays null until the bids tab is first shown, and is set back to null when the details tab
	 * is chosen, so the OK button does nothing until the bids tab is opened again.
	 */
	private BidDetailsFragment bidsFragment = null;

	/**
	 * Inflated once in createBidForm; every later lookup of a form field goes through this view.
	 */
	private View bidFormView = null;

	private RadioGroup percentageGroup, packagingGroup;
	private EditText costField, commentsField;
	private RadioGroup truckLoadGroup;

	/**
	 * Set in onCreate only when the intent carries "order_details"; createBidForm and the OK
	 * handler both read its category.
	 */
	private Booking order;
	/**
	 * Stays empty until a truck-load radio is checked, then holds "FTL" or "PTL"; Reset sets it
	 * back to empty.
	 */
	private String truckLoadType = "";

	/**
	 * Shared by both truck-load radio buttons, so one method handles either choice.
	 */
	private View.OnClickListener truckLoadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View radioButton) {
			truckLoadTypeClicked(radioButton);
		}
	};

	/**
	 * Builds 61 tappable labels in a horizontal row, with the first one preselected, and puts the
	 * row into the form's "scrollView". The selected label is tracked in slaView.
	 */
	private void addDayOptions(View inflatedForm) {
		LinearLayout dayView = new LinearLayout(this);
		dayView.setOrientation(LinearLayout.HORIZONTAL);

		for (int i=0; i<61; i++) {
			TextView oneView = new TextView(this);
			oneView.setTag(i);
			oneView.setText((i + 1) + "");
			// Replaces the text set just above, so the labels read "Same Day", then "1" up to
			// "60", each matching its tag index.
			if (i == 0)
				oneView.setText("Same Day");
			else
				oneView.setText(i + "");

			oneView.setTextColor(getResources().getColor(R.color.gray));
			oneView.setTextSize(16);
			oneView.setPadding((int) AppUtils.toPixels(15, this),
					(int) AppUtils.toPixels(10, this),
					(int) AppUtils.toPixels(15, this),
					(int) AppUtils.toPixels(10, this));
			// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the horizontal
			// LinearLayout accepts it; only the left and right margins are set.
			TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins((int) AppUtils.toPixels(5, this),
					0,
					(int) AppUtils.toPixels(5, this),
					0);
			oneView.setLayoutParams(lp);
			if (i == 0) {
				slaView = oneView;
				selectOption(slaView);
			} else
				deselectOption(oneView);

			dayView.addView(oneView);

            // Deselects the previous label before selecting the tapped one, so exactly one day
            // stays highlighted at a time.
            oneView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    hideKeyboard(FragmentChooserActivity.this, view);
                    deselectOption(slaView);
                    slaView = (TextView) view;
                    selectOption(slaView);
                }
            });
		}

		HorizontalScrollView scrollView = (HorizontalScrollView) inflatedForm.findViewById(R.id.scrollView);
		scrollView.addView(dayView);
	}

	/**
	 * A selected label is marked by a larger text size (20 instead of 16), the selected background
	 * and the app colour.
	 */
	private void selectOption(TextView view) {
		view.setTextSize(20);
		view.setBackgroundResource(R.drawable.radio_button_selected);
		view.setTextColor(getResources().getColor(R.color.app_color));
	}

	private void deselectOption(TextView view) {
		view.setTextSize(16);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		view.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * The currently selected day label; getSlaValue turns its text into the value sent as "sla".
	 */
	private TextView slaView = null;

	private void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Needs order to be set already, because of the category lookup below. If that lookup throws
	 * JSONException, the labour and packaging sections keep the visibility given in the layout.
	 */
	private void createBidForm() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bidFormView = inflater.inflate(R.layout.bids_form_layout, null, false);

		addDayOptions(bidFormView);
		addVanTypeOptions(bidFormView);

		/*** Add Listeners ***/
		bidFormView.findViewById(R.id.btnOk).setOnClickListener(this);
		bidFormView.findViewById(R.id.btnReset).setOnClickListener(this);

		percentageGroup = (RadioGroup) bidFormView.findViewById(R.id.percentages_group);
		packagingGroup = (RadioGroup) bidFormView.findViewById(R.id.packagingType);
		truckLoadGroup = (RadioGroup) bidFormView.findViewById(R.id.truckLoadType);
		costField = (EditText) bidFormView.findViewById(R.id.edtCost);
		commentsField = (EditText) bidFormView.findViewById(R.id.edtBidComments);

		bidFormView.findViewById(R.id.truckloadFTL).setOnClickListener(truckLoadClickListener);
		bidFormView.findViewById(R.id.truckloadPTL).setOnClickListener(truckLoadClickListener);

		try {
			// Only the HOME_SHIFTING and HOUSEHOLD_GOODS categories show the labour-count and
			// packaging inputs; the OK handler requires both of them for the same two categories.
			if (order.getJsonValue("category").equals("HOME_SHIFTING") || order.getJsonValue("category").equals("HOUSEHOLD_GOODS")) {
				bidFormView.findViewById(R.id.number_of_labours_container).setVisibility(View.VISIBLE);
				bidFormView.findViewById(R.id.packaging_type_container).setVisibility(View.VISIBLE);
			} else {
				bidFormView.findViewById(R.id.number_of_labours_container).setVisibility(View.GONE);
				bidFormView.findViewById(R.id.packaging_type_container).setVisibility(View.GONE);
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}


		// Create Popup
		bidPopup = new PopupWindow(bidFormView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		bidPopup.setTouchable(true);
		// The popup is focusable so its EditText fields can take keyboard input.
		bidPopup.setFocusable(true);
		ColorDrawable backgroundDrawable = new ColorDrawable();
		bidPopup.setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * Collects the form into string values. van_type is added only for FTL, and comments only when
	 * they are not blank. If a minimum bid is entered and it is above the amount (for example
	 * amount 5000 and minimum 6000), a toast is shown and it returns with the popup still open.
	 */
	private void submitBid() {
		Bundle bidBundle = new Bundle();
		bidBundle.putString("amount", costField.getEditableText().toString());
		bidBundle.putString("truck_load_type", truckLoadType);
		if (truckLoadType == "FTL")
			bidBundle.putString("van_type", getVanTypeValue() + "");

		if (!commentsField.getEditableText().toString().trim().equals(""))
			bidBundle.putString("comments", commentsField.getEditableText().toString().trim());

		RadioButton radioButton;
		int radioId;
		radioId = percentageGroup.getCheckedRadioButtonId();
		radioButton = (RadioButton) bidFormView.findViewById(radioId);
		// A label such as "60%" becomes "60" before being stored as payment_percentage.
		String percentText = (String) radioButton.getText();
		if (percentText.contains("%"))
			percentText = percentText.replaceAll("%", "");
		bidBundle.putString("payment_percentage", percentText);

		String minimumBidPossible = ((EditText) bidFormView.findViewById(R.id.minimum_bid_possible)).getText().toString().trim();
		String numberOfLabours = ((EditText) bidFormView.findViewById(R.id.number_of_labours)).getText().toString().trim();

		if (!minimumBidPossible.equals("")) {
			int bid = Integer.parseInt(costField.getEditableText().toString());
			int bidMin = Integer.parseInt(minimumBidPossible);
			if (bidMin > bid) {
				AppUtils.showToast(this, getString(R.string.bid_add_error_minimum_bid));
				return;
			}
			bidBundle.putString("minimum_possible_bid", minimumBidPossible);
		}

		if (!numberOfLabours.equals(""))
			bidBundle.putString("number_of_labours", numberOfLabours);

		// If no packaging option is checked, the id is View.NO_ID, which falls through to the
		// SPECIAL value.
		radioId = packagingGroup.getCheckedRadioButtonId();
		if (radioId == R.id.packagingTypeEconomy)
			bidBundle.putString("packing_material_type", Booking.TruckCategory.ECONOMY.getApiValue());
		else if (radioId == R.id.packagingTypeStandard)
			bidBundle.putString("packing_material_type", Booking.TruckCategory.STANDARD.getApiValue());
		else
			bidBundle.putString("packing_material_type", Booking.TruckCategory.SPECIAL.getApiValue());

		// getSlaValue returns 0 for "Same Day" and 1 to 60 for the other labels.
		int sla = getSlaValue();
		if (sla > -1) {
			bidBundle.putString("sla", sla + "");
		} else {
			AppUtils.showToast(this, getString(R.string.bid_add_error_sla));
			return;
		}

		// The popup is dismissed only after every check has passed, and the bundle is then handed
		// to the bids fragment.
		bidPopup.dismiss();
		bidsFragment.prepareBid(bidBundle);
	}

	/**
	 * Parses the selected day label. "Same Day" does not parse as a number, so it yields 0, while
	 * a label such as "12" yields 12.
	 */
	private int getSlaValue() {
		String sla = slaView.getText().toString();
		int retVal = 0;
		try {
			retVal = Integer.parseInt(sla);
		} catch (NumberFormatException nfe) {
		}
		return retVal;
	}

	/**
	 * Parses the selected van-type label the same way, so "None" gives 0 and "14" gives 14. The OK
	 * handler treats 0 as no truck length chosen when the load is FTL.
	 */
	private int getVanTypeValue() {
		String vanType = vanTypeView.getText().toString();
		int retVal = 0;
		try {
			retVal = Integer.parseInt(vanType);
		} catch (NumberFormatException nfe) {
		}
		return retVal;
	}

	/**
	 * The currently selected van-type label; it starts as the "None" label.
	 */
	private TextView vanTypeView = null;

	/**
	 * Builds the same kind of selectable strip as addDayOptions, but from ten fixed labels, with
	 * "None" preselected, and places it in "vantypeScrollView".
	 */
	private void addVanTypeOptions(View inflatedForm) {
		LinearLayout vanTypesBar = new LinearLayout(this);
		vanTypesBar.setOrientation(LinearLayout.HORIZONTAL);

		String[] vanTypes = { "None", "7", "10", "12", "14", "17", "19", "22", "24", "32" };

		for (int i=0; i<vanTypes.length; i++) {
			TextView oneView = new TextView(this);
			oneView.setTag(i);
			oneView.setText(vanTypes[i]);
			oneView.setTextColor(getResources().getColor(R.color.gray));
			oneView.setTextSize(16);
			oneView.setPadding((int) AppUtils.toPixels(15, this),
					(int) AppUtils.toPixels(10, this),
					(int) AppUtils.toPixels(15, this),
					(int) AppUtils.toPixels(10, this));
			TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins((int) AppUtils.toPixels(5, this),
					0,
					(int) AppUtils.toPixels(5, this),
					0);
			oneView.setLayoutParams(lp);
			if (i == 0) {
				vanTypeView = oneView;
				selectOption(vanTypeView);
			} else
				deselectOption(oneView);

			vanTypesBar.addView(oneView);

            oneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(FragmentChooserActivity.this, view);
                    deselectOption(vanTypeView);
                    vanTypeView = (TextView) view;
                    selectOption(vanTypeView);
                }
            });
		}

		HorizontalScrollView scrollView = (HorizontalScrollView) inflatedForm.findViewById(R.id.vantypeScrollView);
		scrollView.addView(vanTypesBar);
	}

	/**
	 * Receives a message whose obj is the activity and opens the bids tab on the main thread. The
	 * instanceof check ignores any message that carries anything else.
	 */
	private static Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof FragmentChooserActivity) {
				FragmentChooserActivity activity = (FragmentChooserActivity) msg.obj;
				activity.showBidsTab();
			}
		}
	};

	/**
	 * The van-type strip is shown only for FTL, which matches submitBid sending van_type only for
	 * FTL.
	 */
	private void setVanTypeVisible(boolean visible) {
		if (visible)
			bidFormView.findViewById(R.id.vantypeContainer).setVisibility(View.VISIBLE);
		else
			bidFormView.findViewById(R.id.vantypeContainer).setVisibility(View.GONE);
	}

	/**
	 * Highlights the bids tab button and puts the bids fragment into the frame. The fragment is
	 * created with the order extra only when none is kept, so an existing instance is reused.
	 */
	private void showBidsTab() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		statusTabButton.setTextColor(getResources().getColor(R.color.app_color));
		detailTabButton.setTextColor(getResources().getColor(R.color.gray_mid_light));
		statusTabButton.setBackgroundResource(R.color.white);
		detailTabButton.setBackgroundResource(R.color.white);

		if (bidsFragment == null) {
			bidsFragment = new BidDetailsFragment();
			Bundle b = new Bundle();
			if (getIntent().hasExtra("order_details"))
				b.putSerializable("order_details", getIntent().getSerializableExtra("order_details"));
			bidsFragment.setArguments(b);
		}


		fragmentManager.beginTransaction().replace(R.id.frag_chooser_frame_layout, bidsFragment).commit();
	}

	@SuppressLint("CommitTransaction")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.frag_chooser_activity_layout);

		detailTabButton = (Button) findViewById(R.id.btnTabDetail);
		statusTabButton = (Button) findViewById(R.id.btnTabStatus);

		titleView = (TextView) findViewById(R.id.title_text);

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Without "order_details", no fragment is added and order stays null.
		if (getIntent().hasExtra("order_details")) {
			titleView.setText(getString(R.string.order_details));

			OrderDetailsFragment detailFragment = new OrderDetailsFragment();
			Bundle b = new Bundle();
			if (getIntent().hasExtra("order_details")) {
				b.putSerializable("order_details", getIntent().getSerializableExtra("order_details"));
				order = (Booking) getIntent().getSerializableExtra("order_details");
			}
			detailFragment.setArguments(b);

			fragmentManager.beginTransaction().add(R.id.frag_chooser_frame_layout, detailFragment).commit();
			// A "notificationId" extra makes the application clear that notification, using 0 if
			// the value is missing.
			if (getIntent().hasExtra("notificationId")) {
				int notificationId = getIntent().getIntExtra("notificationId", 0);
				((VendorApp) getApplication()).clearNotification(notificationId);
			}
		}

		ImageView menuButton = (ImageView) findViewById(R.id.drawerButton);

		menuButton.setImageResource(R.drawable.back_arrow);
		menuButton.setVisibility(View.VISIBLE);

		menuButton.setOnClickListener(this);

		detailTabButton.setOnClickListener(this);
		statusTabButton.setOnClickListener(this);

		// When "bids_tab" is true, the bids tab is opened by a message sent 100 ms later rather
		// than straight away.
		if (getIntent().hasExtra("bids_tab")) {
			boolean openBidsTab = getIntent().getBooleanExtra("bids_tab", false);
			AppUtils.logDebug("Bids Tab = " + openBidsTab);
			if (openBidsTab) {
				Message msg = Message.obtain();
				msg.obj = this;
				refreshHandler.sendMessageDelayed(msg, 100);
			}
		}

		// Called after order has been read from the intent, because the form hides or shows
		// sections by the order's category.
		createBidForm();
	}

	/**
	 * Acts only when the radio ends up checked. FTL shows the van-type strip and PTL hides it; any
	 * other id changes nothing.
	 */
	public void truckLoadTypeClicked(View radioButton) {
		boolean checked = ((RadioButton) radioButton).isChecked();

		hideKeyboard(this, radioButton);

		// Check which radio button was clicked
		switch(radioButton.getId()) {
			case R.id.truckloadFTL:
				if (checked) {
					truckLoadType = "FTL";
					setVanTypeVisible(true);

				}
				break;
			case R.id.truckloadPTL:
				if (checked) {
					truckLoadType = "PTL";
					setVanTypeVisible(false);
				}
				break;
		}
	}

	/**
	 * Shows the form below the title with a vertical offset of -30, then dims the window behind
	 * it. The popup's window-level container is the content view's parent on API 22 and lower, and
	 * its grandparent on newer versions; the dim flag and an amount of 0.3 are applied there. Any
	 * exception is only logged.
	 */
	public void showBidPopup() {
		try {
			bidPopup.showAsDropDown(titleView, 0, -30);
			View container;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				container = (View) bidPopup.getContentView().getParent();
			} else {
				container = (View) bidPopup.getContentView().getParent().getParent();
			}
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
			p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			p.dimAmount = 0.3f;
			wm.updateViewLayout(container, p);
		} catch (Exception e) {
			AppUtils.logDebug(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the bids fragment exists and was showing bid details, which it then
	 * hides and re-enables the tabs.
	 */
	private boolean consumeBackPress() {
		boolean consumed = false;
		if (bidsFragment != null) {
			if (bidsFragment.isBidDetailsVisible()) {
				bidsFragment.hideBidDetails();
				enableTabs();
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * Hides the "translayout" view and turns both tab buttons back on.
	 */
	public void enableTabs() {
		findViewById(R.id.translayout).setVisibility(View.GONE);
		detailTabButton.setEnabled(true);
		statusTabButton.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		if (!consumeBackPress())
			super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		hideKeyboard(this, view);
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (view.getId() == R.id.drawerButton) {
			onBackPressed();
			return;
		} else if (view.getId() == R.id.btnTabDetail) {
			detailTabButton.setTextColor(getResources().getColor(R.color.app_color));
			statusTabButton.setTextColor(getResources().getColor(R.color.gray_mid_light));
			detailTabButton.setBackgroundResource(R.color.white);
			statusTabButton.setBackgroundResource(R.color.white);

			// Creates a new details fragment each time and drops bidsFragment, so the next visit
			// to the bids tab builds a new one.
			OrderDetailsFragment detailFragment = new OrderDetailsFragment();
			Bundle b = new Bundle();
			if (getIntent().hasExtra("order_details"))
				b.putSerializable("order_details", getIntent().getSerializableExtra("order_details"));
			detailFragment.setArguments(b);

			fragmentManager.beginTransaction().replace(R.id.frag_chooser_frame_layout, detailFragment).commit();
			bidsFragment = null;
		} else if (view.getId() == R.id.btnTabStatus) {
			showBidsTab();
		} else if (view.getId() == R.id.btnReset) {
			// Clears the four text inputs, sets the percentage back to the 60_40 option, and
			// clears the packaging and truck-load choices. The day and van-type strips keep their
			// selections.
			hideKeyboard(this, costField);
			EditText amountEdt = (EditText) bidFormView.findViewById(R.id.edtCost);
			amountEdt.setText("");

			amountEdt = (EditText) bidFormView.findViewById(R.id.edtAdditionalCost);
			amountEdt.setText("");

			amountEdt = (EditText) bidFormView.findViewById(R.id.minimum_bid_possible);
			amountEdt.setText("");

			amountEdt = (EditText) bidFormView.findViewById(R.id.number_of_labours);
			amountEdt.setText("");

			percentageGroup.clearCheck();
			packagingGroup.clearCheck();
			((RadioButton) bidFormView.findViewById(R.id.percentage_60_40)).setChecked(true);

			truckLoadGroup.clearCheck();
			truckLoadType = "";
		} else if (view.getId() == R.id.btnOk) {
			// No bid can be sent until the bids tab has been shown.
			if (bidsFragment == null)
				return;

			// A value above 0 means the vendor already has a bid of that load type, and a new bid
			// must be lower than it.
			double bidLowestFtl = bidsFragment.getMyLowestBidFtl();
			double bidLowestPtl = bidsFragment.getMyLowestBidPtl();

			if (!costField.getText().toString().trim().equals("")) {
				if (truckLoadType.equals("")) {
					AppUtils.showToast(this, getString(R.string.bid_add_error_truckload));
				} else {
					boolean proceed;

					double bid = Double.parseDouble(costField.getText().toString());
					double minMovingCost = order.getMinMovingCost();

					// The bid must be at least the order's minimum moving cost; for example, with
					// a minimum of 3000 a bid of 2500 is refused.
					if (bid < minMovingCost) {
						AppUtils.showToast(this, getString(R.string.bid_add_error_minimum_amount, minMovingCost + ""));
						return;
					}

					try {
						// For these two categories the labour count is required and must be 1 or
						// more.
						if (order.getJsonValue("category").equals("HOME_SHIFTING") || order.getJsonValue("category").equals("HOUSEHOLD_GOODS")) {
							String numberOfLabours = ((EditText) bidFormView.findViewById(R.id.number_of_labours)).getText().toString().trim();
							if (numberOfLabours.equals("")) {
								AppUtils.showToast(this, getString(R.string.bid_add_error_labours_necessory));
								return;
							} else if (Integer.parseInt(numberOfLabours) < 1) {
								AppUtils.showToast(this, getString(R.string.bid_add_error_labours_more_0));
								return;
							}
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}

					if (truckLoadType.equals("")) {
						AppUtils.showToast(this, getString(R.string.bid_add_error_truckload));
						return;
					}

					// FTL is recognised by comparing with a string resource, and any other type is
					// checked as PTL. For example, if the lowest FTL bid is 8000, then 8000 is
					// refused and 7999 passes. A passing FTL bid also needs a van type other than
					// "None".
					if (truckLoadType.equals(getString(R.string.truck_load_type_ftl))) {
						if (bidLowestFtl > 0) {
							if (!(bid < bidLowestFtl)) {
								AppUtils.showToast(this, getString(R.string
										.bid_add_error_ftl_amount, bidLowestFtl +
										""));
								proceed = false;
							} else
								proceed = true;
						} else
							proceed = true;
						if (proceed) {
							if (getVanTypeValue() == 0) {
								AppUtils.showToast(this, getString(R.string
										.bid_add_error_ftl_truck_length));
								proceed = false;
							}
						}
					} else {
						if (bidLowestPtl > 0) {
							if (!(bid < bidLowestPtl)) {
								AppUtils.showToast(this, getString(R.string
										.bid_add_error_ptl_amount, bidLowestPtl +
										""));
								proceed = false;
							} else
								proceed = true;
						} else
							proceed = true;
					}

					// For the two household categories a packaging option is required; without one
					// it returns whatever proceed holds.
					try {
						if (order.getJsonValue("category").equals("HOME_SHIFTING") || order.getJsonValue("category").equals("HOUSEHOLD_GOODS")) {
							if (packagingGroup.getCheckedRadioButtonId() == View.NO_ID) {
								AppUtils.showToast(this, getString(R.string.bid_add_error_packing));
								return;
							}
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}

					// submitBid can still refuse the bid over the minimum bid or the sla value.
					if (proceed) {
						hideKeyboard(this, costField);
						submitBid();
						return;
					}
				}
			} else
				AppUtils.showToast(this, getString(R.string.bid_add_error_amount));
		}
	}
}
