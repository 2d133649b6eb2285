/*
 * Shows one booking's bidding screen and lets the vendor place a bid on it. onCreate reads the
 * Booking from the arguments, and onCreateView inflates the layout once, then initViews requests
 * the booking details (request code 0) and builds the SLA day strip. Responses to that request and
 * to a bid post (request code 1) both go through requestListener into handleBidResponse. That
 * method either finishes the activity when a bid has been accepted, or stores can_bid, the lowest
 * bid, the bid list and the vendor's own lowest bids, then calls updateBidUi. The Ok button checks
 * the amount against the vendor's own lowest bid for the chosen load type, and submitBid then
 * posts amount, load type, payment percentage, SLA days and bid expiry date.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solritec.homeshiftings.ui.controls.date.DatePickerFragment;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.listeners.DateSelectListener;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.controls.MessageDialog.DialogType;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.object.Booking.AuctionStatus;
import com.solritec.homeshiftingsVendor.object.OptionItem;
import com.solritec.homeshiftingsVendor.ui.adapters.BidAdapter;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.HttpTask.ApiCallback;
import com.solritec.homeshiftingsVendor.util.HttpTask.HttpMethod;
import com.solritec.homeshiftingsVendor.util.ResponseException;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

public class BidDetailsFragment extends BaseOrderFragment implements View.OnClickListener {

	/**
	 * Inflated only on the first onCreateView and reused afterwards, so every findViewById in this
	 * class goes through it.
	 */
	private View rootView = null;

    /**
     * Set in onCreate from the "order_details" argument, and must be present before onCreateView
     * because initViews reads its booking id and journey date.
     */
    private Booking orderDetails;

    /**
     * Cleared and refilled by parseBids on each handled response, then handed to a fresh
     * BidAdapter in updateBidUi.
     */
    private ArrayList<OptionItem> bids = new ArrayList<OptionItem>();

    /**
     * Created on the first request start and reused for later requests.
     */
    private MessageDialog progressDialog = null;

    /**
     * Taken from "can_bid" in each response, and forced to false when the auction end time has
     * already passed.
     */
    private boolean canBid = false;

    /**
     * Set to the length of the returned bids_list array, not to a count sent by the server.
     */
    private int totalBids = 0;

    private int myTotalBids = 0;
    /**
     * The vendor's lowest FTL and PTL bids from the response; a new bid must be strictly below
     * them, and 0 means there is no limit.
     */
    private double myLowestBidFtl = 0.0;
    private double myLowestBidPtl = 0.0;
    /**
     * Shown in txtLowest with a "Rs. " prefix.
     */
    private String lowestBid = "0";

    private Button bidNowButton = null;
    private Button resetButton = null;
    private Button okButton = null;
    private Button submitButton = null;
    private RadioGroup percentagesGroup = null;

    private EditText costInput = null;

    private RadioGroup truckLoadTypeGroup = null;
    /**
     * Empty means no load type is chosen and the Ok button refuses to continue; otherwise it holds
     * "FTL" or "PTL".
     */
    private String truckLoadType = "";

    private ListView bidListView = null;

    private LinearLayout dateSelectionLayout = null;

    private ScrollView bidDetailsScroll = null;

    /**
     * Created at most once per fragment and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * The FTL and PTL radio buttons use this listener instead of the fragment's onClick.
     */
    private View.OnClickListener truckLoadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTruckLoadSelected(v);
        }
    };

    /**
     * The day label currently highlighted in the SLA strip; its text is parsed into the SLA value
     * by getSla.
     */
    private TextView selectedSlaView = null;

    /**
     * Registered with DatePickerFragment just before a validated bid is submitted; a picked date
     * replaces any expiry date derived from the auction end.
     */
    DateSelectListener dateSelectListener = new DateSelectListener() {

        @Override
        public void onDateSelected(Calendar calendar) {
            bidExpiryDate = DateUtils.formatCalendar("yyyy-MM-dd", calendar);
        }
    };

    /**
     * True from the start of a bid post until the response or error is handled, and signals
     * handleBidResponse to log the add-bid analytics event.
     */
    private boolean bidPending = false;

    /**
     * Shared callback for both requests: code 0 is the booking-details fetch and code 1 is the bid
     * post.
     */
    private ApiCallback requestListener = new HttpTask.ApiCallback() {

        @Override
        public void onStart(int requestCode) {
            if (null == progressDialog) {
                progressDialog = new MessageDialog(getActivity(), null, DialogType.PROGRESS);
            }
            progressDialog.show();
            // Only the bid post marks a bid as pending, so the details fetch never triggers the
            // add-bid event.
            if (requestCode == 1) {
                bidPending = true;
            }
        }

        @Override
        public void onError(Exception e, int requestCode) {
            AppUtils.showToast(getActivity(), e.getMessage());
            // Clears the flag on failure so a later details response does not log a bid click.
            bidPending = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(String response, int requestCode) {
            // Both request codes go through the same handler, because either response carries the
            // full bid state.
            if (requestCode == 0) {
                handleBidResponse(response);
            } else if (requestCode == 1) {
                handleBidResponse(response);
            }
            // The dialog is dismissed after the response has been handled, so it stays up while
            // the UI is rebuilt.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Called once from onCreateView, right after inflation; it starts the details fetch, wires the
     * buttons and radio buttons, and adds the date picker.
     */
    private void initViews() {
        // The result arrives later through requestListener, which fills in the bid state and calls
        // updateBidUi.
        fetchBookingDetails(orderDetails.getBookingId());

        bidDetailsScroll = (ScrollView) rootView.findViewById(R.id.lenBidDetails);
        dateSelectionLayout = (LinearLayout) rootView.findViewById(R.id.lenfinalDateSelection);
        bidNowButton = (Button) rootView.findViewById(R.id.btnBidNow);
        resetButton = (Button) rootView.findViewById(R.id.btnReset);
        okButton = (Button) rootView.findViewById(R.id.btnOk);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        costInput = (EditText) rootView.findViewById(R.id.edtCost);

        bidNowButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        bidListView = (ListView) rootView.findViewById(R.id.listViewBid);

        rootView.findViewById(R.id.truckloadFTL).setOnClickListener(truckLoadClickListener);
        rootView.findViewById(R.id.truckloadPTL).setOnClickListener(truckLoadClickListener);

        percentagesGroup = (RadioGroup) rootView.findViewById(R.id.percentages_group);
        truckLoadTypeGroup = (RadioGroup) rootView.findViewById(R.id.truckLoadType);

        String jDate = orderDetails.getJourneyDate();

        Bundle args = null;
        try {
            Calendar c = DateUtils.parseCalendar(jDate, "yyyy-MM-dd");
            // Moves the picker's start date back 12 hours; a date-only journey date parsed at
            // midnight therefore opens the picker on the day before the journey.
            c.setTimeInMillis(c.getTimeInMillis() - 12 * 60 * 60 * 1000);
            args = new Bundle();
            args.putInt("year", c.get(Calendar.YEAR));
            args.putInt("month", c.get(Calendar.MONTH));
            args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
            args.putBoolean("KEY_VIBRATE", true);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        FragmentManager fragementManager = getFragmentManager();
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setArguments(args);
        // The picker is placed in the frag_detail container of the inflated layout.
        fragementManager.beginTransaction().add(R.id.frag_detail, datePicker).commit();
    }

    /**
     * Prepare the bid detail UI
     * state. 
     */
    private void updateBidUi() {

        orderDetails.getJourneyDate();

        try {
            // If bidding has started, count down to the expected auction end
            if (orderDetails.getAuctionStatus() == AuctionStatus.AUCTION_STARTED) {

                try {
                    // A null end time leaves txtTime unchanged and starts no timer.
                    String auctionEndsAt = orderDetails.getAdditionInfoValue("expected_auction_end_at");
                    if (null != auctionEndsAt) {

                        // Besides returning the milliseconds left, computeTimeUntil also sets
                        // bidExpiryDate to the date two hours before the auction end.
                        long millisUntilEnd = computeTimeUntil(DateUtils.normalizeIsoTimezone(auctionEndsAt),
                                "yyyy-MM-dd'T'HH:mm:ssZ");
                        // An end time now or in the past shows the ended status and hides bidding
                        // for this refresh.
                        if (millisUntilEnd <= 0) {
                            TextView timeView = (TextView) rootView.findViewById(R.id.txtTime);
                            timeView.setText(AuctionStatus.AUCTION_ENDED.getApiValue());
                            canBid = false;
                        } else {
                            // Later responses keep the first timer, which counts down the
                            // remaining time measured when it was created.
                            if (countDownTimer == null) {
                                countDownTimer = new CountDownTimer(millisUntilEnd,
                                        1000) {

                                    // onFinish hides the Bid Now button but leaves canBid as it is
                                    // until the next response.
                                    public void onFinish() {
                                        TextView timeView = (TextView) rootView
                                                .findViewById(R.id.txtTime);
                                        timeView.setText(AuctionStatus.AUCTION_ENDED
                                                .getApiValue());

                                        bidNowButton.setVisibility(View.GONE);
                                    }

                                    public void onTick(long millisUntilFinished) {
                                        // Fires about once per second with the remaining time
                                        // formatted by DateUtils.
                                        String text = DateUtils.formatDuration(millisUntilFinished);
                                        TextView timeView = (TextView) rootView
                                                .findViewById(R.id.txtTime);
                                        timeView.setText(text);
                                    }
                                };
                                countDownTimer.start();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                ((TextView) rootView.findViewById(R.id.txtTime)).setText(orderDetails
                        .getAuctionStatus().getApiValue());
            }

            ((TextView) rootView.findViewById(R.id.txt_total_bids)).setText(totalBids
                    + "");

            ((TextView) rootView.findViewById(R.id.txtLowest)).setText("Rs. " + lowestBid);

            // Bid Now follows canBid; an expired auction has already set canBid to false above.
            if (canBid) {
                bidNowButton.setVisibility(View.VISIBLE);
            } else {
                bidNowButton.setVisibility(View.GONE);
            }

            // The empty-state text and the list are toggled together, so exactly one of them is
            // visible.
            rootView.findViewById(R.id.tv_zero_bids).setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);

            bidListView.setVisibility(bids.isEmpty() ? View.GONE : View.VISIBLE);

            bidListView.setAdapter(new BidAdapter(getActivity(), bids));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sent as bid_expiry_date; it is derived from the auction end (minus two hours) or set by the
     * date picker, and stays null if neither happened.
     */
    private String bidExpiryDate;

    /**
     * Reached from Ok after validation and from Submit without it; it reads the amount, load type,
     * checked payment option and selected SLA day, then posts them.
     */
    private void submitBid() {
        Bundle params = new Bundle();
        params.putString("booking_id", orderDetails.getBookingId());

        params.putString("bid_expiry_date", bidExpiryDate);
        params.putString("amount", costInput.getEditableText().toString());
        params.putString("truck_load_type", truckLoadType);

        int id = percentagesGroup.getCheckedRadioButtonId();
        // Reads the label of the checked payment option; Reset always leaves percentage_60_40
        // checked.
        String paymentPerc = (String) ((RadioButton) rootView.findViewById(id)).getText();

        // Strip the percent sign
        if (paymentPerc.contains("%")) {
            // Removes every percent sign, so a label such as "60%" is sent as "60".
            paymentPerc = paymentPerc.replaceAll("%", "");
        }
        params.putString("payment_percentage", paymentPerc);

        // With the labels built in buildSlaOptions, sla is always 0 to 60, because "Same Day"
        // parses to 0.
        int sla = getSla();
        if (sla > -1) {
            params.putString("sla", "" + sla);

            // The bid form and date selection are hidden and the tabs are re-enabled before the
            // request is sent.
            dateSelectionLayout.setVisibility(View.GONE);
            bidDetailsScroll.setVisibility(View.GONE);

            ((FragmentChooserActivity)getActivity()).enableTabs();
            postBid(params);
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.bid_add_error_sla));
        }
    }

    /**
     * Returns the SLA days selected by the user, 0 if the text is not a number.
     */
    private int getSla() {
        // Day labels are "Same Day" or 1 to 60, so the parsed value equals the day view's tag.
        String text = selectedSlaView.getText().toString();
        int sla = 0;
        try {
            sla = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            
        }
        return sla;
    }

    /**
     * Hides the keyboard
     */
    private void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Marks the selected day; resetDayStyle reverses its size, background and colour.
     */
    private void highlightSla(TextView dayView) {
        dayView.setTextSize(20);
        dayView.setBackgroundResource(R.drawable.radio_button_selected);
        dayView.setTextColor(getResources().getColor(R.color.app_color));
    }

    /**
     * Parses the list of bids from the response.
     * 
     * @param bidsArray
     *            response
     * @throws JSONException
     */
    private void parseBids(JSONArray bidsArray) throws JSONException {

        bids.clear();

        for (int i = 0; i < bidsArray.length(); i++) {
            JSONObject bidObject = bidsArray.getJSONObject(i);

            // Stays empty when "created" can't be parsed, so the bid is still listed without a
            // time.
            String time = "";
            try {
                time = DateUtils.formatIsoDate(
                        "dd MMMM yyyy HH:mm",
                        DateUtils.normalizeIsoTimezone(bidObject.getString("created")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            OptionItem bid = new OptionItem(time, bidObject.getString("company_name"),
                    bidObject.getString("amount"), bidObject.getString("full_name"),
                    bidObject.getString("truck_load_type"));

            // "mine" is optional; when present it marks the vendor's own bids through setSelected.
            if (bidObject.has("mine")) {
                bid.setSelected(bidObject.getBoolean("mine"));
            }

            bids.add(bid);
        }
    }

    /**
     * Prepares the ui of Days options
     */
    private void buildSlaOptions(Context ctx) {
        LinearLayout daysBar = new LinearLayout(ctx);
        daysBar.setOrientation(LinearLayout.HORIZONTAL);

        final int MAX_DAYS = 61;
        for (int i = 0; i < MAX_DAYS; i++) {
            TextView dayView = new TextView(ctx);
            // The tag equals the number of days the label stands for.
            dayView.setTag(i);

            dayView.setText("" + (i + 1));
            if (i == 0) {
                dayView.setText("Same Day");
            } else {
                dayView.setText("" + i);
            }

            dayView.setTextColor(getResources().getColor(R.color.gray));
            dayView.setTextSize(16);

            dayView.setPadding((int) AppUtils.toPixels(15, getActivity()), (int) AppUtils.toPixels(10, getActivity()),
                    (int) AppUtils.toPixels(15, getActivity()), (int) AppUtils.toPixels(10, getActivity()));

            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins((int) AppUtils.toPixels(5, getActivity()), 0, (int) AppUtils.toPixels(5, getActivity()),
                    0);
            dayView.setLayoutParams(layoutParams);

            // Day 0 starts out selected, so the SLA defaults to same day.
            if (i == 0) {
                selectedSlaView = dayView;
                highlightSla(selectedSlaView);
            } else {
                resetDayStyle(dayView);
            }

            daysBar.addView(dayView);

            // A click restyles the old selection and highlights the new one; clicking the current
            // day resets it and highlights it again.
            dayView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetDayStyle(selectedSlaView);    
                    selectedSlaView = (TextView) v;
                    highlightSla(selectedSlaView);
                }
            });
        }

        HorizontalScrollView scrollView = (HorizontalScrollView) rootView
                .findViewById(R.id.scrollView);
        // A HorizontalScrollView may hold only one child, which is why this must run only once;
        // the rootView check in onCreateView ensures that.
        scrollView.addView(daysBar);
    }

    /**
     * Resets the text style back to non-selected text of the text view.
     */
    private void resetDayStyle(TextView dayView) {
        dayView.setTextSize(16);
        dayView.setBackgroundColor(getResources().getColor(R.color.white));
        dayView.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * GET with request code 0; its response is handled like a bid response.
     */
    private void fetchBookingDetails(String bookingId) {
        Bundle params = new Bundle();
        params.putString("booking_id", bookingId);

        HttpTask orderDetailsApiRequest = new HttpTask(getActivity(), AppConfig.BASE_URL
                + "home-mover/vendor_bookings_details/", params, 0, HttpMethod.GET);
        orderDetailsApiRequest.setCallback(requestListener);
        orderDetailsApiRequest.execute();
    }

    /**
     * POST with request code 1, which sets bidPending in onStart.
     */
    private void postBid(Bundle params) {
        HttpTask addBidRequest = new HttpTask(getActivity(), AppConfig.BASE_URL
                + "home-mover/add_bid/", params, 1, HttpMethod.POST);
        addBidRequest.setCallback(requestListener);
        addBidRequest.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the fragment's layout once and reuse it
        if (null == rootView) {
            // Inflated without a parent; the parent check below handles reuse of the view after
            // the fragment's view is recreated.
            rootView = inflater.inflate(R.layout.orders_detail_screen_new_status, null,
                    false);

            initViews();

            buildSlaOptions(getActivity());
        }

        // A reused view may still be attached to its previous container, and Android throws when a
        // view that already has a parent is added, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Records the selected truck load type.
     */
    public void onTruckLoadSelected(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.truckloadFTL:
                if (checked) {
                    truckLoadType = "FTL";
                }
                break;
                
            case R.id.truckloadPTL:
                if (checked) {
                    truckLoadType = "PTL";
                }
                break;
        }
    }

    @Override
    public void logPageView(String screenName) {
        Bundle params = new Bundle();
        // Every page view is tagged with this booking's id.
        params.putString("ORDER_ID", orderDetails.getBookingId());
        sendEvent("PAGE_VIEWED", screenName, params);
    }

    /**
     * False once a bid has been submitted or hideBidDetails was called, since both hide this
     * scroll view.
     */
    public boolean isBidDetailsVisible() {
        return bidDetailsScroll.getVisibility() == View.VISIBLE;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the booking before super.onCreate, so arguments carrying "order_details" must be
        // set when the fragment is created.
        this.orderDetails = (Booking) getArguments().getSerializable("order_details");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stopping the timer keeps ticks from updating views after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns the milliseconds from now until the given time, negative if it has passed. It also
     * sets bidExpiryDate to the date two hours earlier; for example, an end at 01:30 gives the
     * previous day.
     */
    public long computeTimeUntil(String startDateStr, String format) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        Calendar startTimeCal = DateUtils.parseCalendar(startDateStr, format);
        
        // Parsed a second time to get a Calendar separate from startTimeCal, which is still needed
        // for the return value.
        Calendar bidExpiry = DateUtils.parseCalendar(startDateStr, format);
        bidExpiry.setTimeInMillis(startTimeCal.getTimeInMillis() - 2 * 60 * 60 * 1000);
        
        bidExpiryDate = DateUtils.formatCalendar("yyyy-MM-dd", bidExpiry);
        return startTimeCal.getTimeInMillis() - calendar.getTimeInMillis();
    }
    
    public void hideBidDetails() {
        bidDetailsScroll.setVisibility(View.GONE);
    }

    public double getMyLowestBidFtl() {
        return myLowestBidFtl;
    }

    public double getMyLowestBidPtl() {
        return myLowestBidPtl;
    }
    
    /**
     * Adds the booking id to the caller's bundle, changing it, and posts it with the other fields
     * the caller already put in.
     */
    public void prepareBid(Bundle bidDetails) {
        bidDetails.putString("booking_id", orderDetails.getBookingId());
        AppUtils.logDebug(bidDetails.toString());
        postBid(bidDetails);
    }

    /**
     * Handles both the details and the bid-post responses. An accepted bid closes the screen, a
     * ResponseException logs the user out, and any other failure shows a notice whose Ok reopens
     * the bid popup.
     */
    protected void handleBidResponse(String rawData) {

        AppUtils.logDebug("RAW data = " + rawData);

        ResponseParser jsonParser = new ResponseParser();

        try {
            // ResponseParser may throw ResponseException, which is handled below by clearing the
            // session and returning to login.
            JSONObject objResult = jsonParser.parse(rawData);
            // An accepted bid means bidding is over; both outcomes show a toast and finish the
            // activity.
            if (objResult.getBoolean("is_accepted_bid")) {
                // Bid is awarded, to which vendor?
                if (!objResult.getBoolean("accepted_bid_current_vendor")) {
                    // Not me, I didn't win
                    AppUtils.showToast(getActivity(), getString(R.string.bid_awarded_to_else));
                    getActivity().finish();
                    return;
                }
                // I'm the lucky one
                AppUtils.showToast(getActivity(), getString(R.string.bid_awarded_to_current_vendor));
                getActivity().finish();
                return;
            }

            // Each getter throws JSONException when its key is missing, which ends in the notice
            // dialog rather than a partial refresh.
            canBid = objResult.getBoolean("can_bid");
            lowestBid = objResult.getString("lowest_bid");
            JSONArray bidsArray = objResult.getJSONArray("bids_list");
            parseBids(bidsArray);

            totalBids = bidsArray.length();

            myTotalBids = objResult.getInt("my_total_bids");
            myLowestBidFtl = objResult.getDouble("my_lowest_bid_ftl");
            myLowestBidPtl = objResult.getDouble("my_lowest_bid_ptl");

            updateBidUi();

        } catch (ResponseException re) {
            // Response error, redirect to login
            AppUtils.showToast(getActivity(), re.getMessage());
            // The session is cleared before login is started, so the login screen starts without
            // the old session.
            AppUtils.clearSession(getActivity());
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // The notice shows the exception message, and its Ok button reopens the bid popup when
            // the host activity supports it.
            MessageDialog dlg = new MessageDialog(getActivity(), "Notice", DialogType.MESSAGE);
            dlg.setMessage(e.getMessage());
            dlg.setPositiveButton("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof FragmentChooserActivity) {
                        ((FragmentChooserActivity)getActivity()).showBidPopup();
                    }
                }
            });
            dlg.show();
            return;
        } finally {
        	// finally runs even after the returns above, so a pending bid is logged once whether
        	// the response was accepted, refreshed the screen or failed.
        	if (bidPending) {
        		AppUtils.logDebug("Analytics - Button clicked Log event called");
        		Bundle logArgs = new Bundle();
        		logArgs.putString("ORDER_ID", orderDetails.getBookingId());
        		sendEvent("BUTTON_CLICKED", "addbid", logArgs);
        		bidPending = false;
        	}
        }
    }

    /**
     * Handle btn clicks, (btnBidNow)--( btnReset)--( btnOk)--( btnSubmit)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBidNow) {
            if (getActivity() instanceof FragmentChooserActivity) {
                ((FragmentChooserActivity)getActivity()).showBidPopup();
            }
        } else if (v.getId() == R.id.btnReset) {
            // Reset clears both cost fields and the load type, then checks the 60-40 option after
            // clearCheck so a payment option is always selected.
            hideKeyboard(getActivity(), costInput);

            ((EditText) rootView.findViewById(R.id.edtCost)).setText("");
            ((EditText) rootView.findViewById(R.id.edtAdditionalCost)).setText("");
            percentagesGroup.clearCheck();

            // Reset to 60-40
            ((RadioButton) rootView.findViewById(R.id.percentage_60_40)).setChecked(true);

            truckLoadTypeGroup.clearCheck();
            truckLoadType = "";
        } else if (v.getId() == R.id.btnOk) {
            boolean amountOk = false;
            // Checks run in order: the amount must be entered, then a load type chosen, then the
            // amount must be greater than zero.
            if (!costInput.getText().toString().trim().equals("")) {
                if (!truckLoadType.equals("")) {
                    double value = Double.parseDouble(costInput.getText().toString());
                    if (value <= 0) {
                        AppUtils.showToast(getActivity(), getString(R.string.bid_add_error_zero_amount));
                    } else {
                        // The FTL limit applies only when truckLoadType equals the
                        // truck_load_type_ftl string; any other value is checked against the PTL
                        // limit.
                        if (truckLoadType.equals(getString(R.string.truck_load_type_ftl))) {
                            // With myLowestBidFtl at 5000, an amount of 5000 is refused and 4999
                            // is accepted; at 0 any positive amount passes.
                            if (myLowestBidFtl > 0) {
                                if (value < myLowestBidFtl) {
                                    amountOk = true;
                                } else {
                                    String error = getString(
                                            R.string.bid_add_error_ftl_amount, ""
                                                    + myLowestBidFtl);
                                    AppUtils.showToast(getActivity(), error);
                                }
                            } else {
                                amountOk = true;
                            }
                        } else {
                            if (myLowestBidPtl > 0) {
                                if (value < myLowestBidPtl) {
                                    amountOk = true;
                                } else {
                                    String error = getString(
                                            R.string.bid_add_error_ptl_amount, ""
                                                    + myLowestBidPtl);
                                    AppUtils.showToast(getActivity(), error);
                                }
                            } else {
                                amountOk = true;
                            }
                        }

                        if (amountOk) {
                            // The listener is registered before the form is hidden and submitted,
                            // so a date picked afterwards replaces bidExpiryDate.
                            DatePickerFragment.setOnDateSelectListener(dateSelectListener);
                            hideKeyboard(getActivity(), costInput);
                            bidDetailsScroll.setVisibility(View.GONE);
                            submitBid();
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.bid_add_error_truckload));
                }
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.bid_add_error_amount));
            }
        } else if (v.getId() == R.id.btnSubmit) {
            // Submit skips the amount and load type checks, and any exception from submitBid is
            // only printed.
            try {
                submitBid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
