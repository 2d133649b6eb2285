/*
 * Lets the vendor mark a scheduled pickup as done or hand off to another step. The status button's
 * onClick branches on checkedId, which the radio group listener keeps current. The done option
 * asks for confirmation, settles the actual pickup date against the journey date, and calls
 * completePickup, which sends update code 2. Any other choice asks the host activity to switch to
 * fragment 3. Every request uses the shared callback, and its success path goes through
 * handleResult. Code 2 for a PTL booking leads to a dispatch-date prompt and then update code 3.
 * Other code 2 results and code 3 results finish the host activity.
 */
package com.solritec.homeshiftingsVendor.ui.postconfirm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.controls.DatePickerBuilder;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.BaseOrderFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class PickupStatusFragment extends BaseOrderFragment implements View.OnClickListener
{
    private FragmentSwitchListener hostActivity;
    private Booking orderDetails;

    private MessageDialog progressDialog = null;
    /**
     * Stays empty unless a picker sets it. A pickup confirmed on the journey date itself is
     * therefore sent with an empty actual_pickup_date.
     */
    private String actualPickupDate = "";
    /**
     * The last radio id chosen. It is 0 until the first selection, so pressing the button with
     * nothing chosen takes the switch-fragment branch.
     */
    private int checkedId;
    private View rootView;
    RadioGroup radioGroup;
    Button statusChangeButton;

    public static PickupStatusFragment newInstance(Booking order)
    {
        PickupStatusFragment fragment = new PickupStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_details", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    private HttpTask.ApiCallback callback = new HttpTask.ApiCallback()
    {
        @Override
        public void onStart(int requestCode)
        {
            if (progressDialog == null)
            {
                progressDialog = new MessageDialog(getActivity(), "", MessageDialog.DialogType.PROGRESS);
            }
            progressDialog.show();
        }

        @Override
        public void onSuccess(String response, int requestCode)
        {

            // Here the progress dialog is dismissed before handleResult runs. handleResult may
            // then open the PTL message dialog or finish the activity.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            handleResult(response, requestCode);

        }

        @Override
        public void onError(Exception e, int requestCode)
        {
            AppUtils.showToast(getActivity(), e.getMessage());

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }

    };

    /**
     * Any exception from parsing or handling is toasted and leaves the screen open. On success
     * only request codes 2 and 3 lead to any action; any other code is parsed and then ignored.
     */
    private void handleResult(String response, int requestCode)
    {
        try
        {
            ResponseParser responseParser = new ResponseParser();
            responseParser.parse(response);

            // after pickup, PTL bookings still need an expected dispatch date
            if (requestCode == 2)
            {
            	
            	// The truck load type is compared exactly with PTL. Any other value, including
            	// different casing, finishes the activity.
            	if(orderDetails.getTruckLoadType().equals("PTL"))
            	{
            		// The timer fires once after 100 ms and cancels itself so its background
            		// thread ends. The dialog work is posted back with runOnUiThread because a
            		// TimerTask runs off the main thread.
            		final Timer timer = new Timer();
            		timer.schedule(new TimerTask()
                    {
            			public void run()
            			{
            				timer.cancel();
            				getActivity().runOnUiThread(new Runnable()
            				{

            					@Override
            					public void run()
            					{
            						// dispatch date for PTL bookings                					
                					final MessageDialog messageDialog = new MessageDialog(getActivity(), "Message", MessageDialog.DialogType.MESSAGE);
                					// The dialog can't be cancelled, so Ok is the only way out,
                					// and it opens the dispatch-date picker. If that picker is
                					// then dismissed without a date, no update code 3 is sent and
                					// the activity stays open.
                					messageDialog.setCancelable(false);
                					messageDialog.setMessage("Since this is a PTL booking please choose an expected dispatch date");
                					messageDialog.setPositiveButton("Ok", new View.OnClickListener()
                					{
                						@Override
                						public void onClick(View arg0)
                						{
                							showDispatchDatePicker();
                						}
                					});
                					
                					messageDialog.show();
            					}
            					
            				});
            			}
                    }, 100);
            		
            	}            		
            	else
            	{
            		getActivity().finish();
            	}
             
            }
            else if (requestCode == 3)
            {
                // Success of the dispatch-date update ends the flow.
                getActivity().finish();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        }
    }

    /**
     * Clears the additional items and charge, marks is_picked_up as yes, and sends update code 2
     * with actualPickupDate. ReviewStatusFragment sends the same code with is_picked_up set to no.
     */
    private void completePickup()
    {
        orderDetails.setAdditionalItems("");
        orderDetails.setAdditionalCharge("");

        Intent intent = new Intent();
        intent.putExtra("order_details", orderDetails);
        intent.putExtra("actual_pickup_date", actualPickupDate);
        intent.putExtra("is_picked_up", "yes");
        sendDeliveryUpdate(2, intent, callback, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_datereached, container, false);
            statusChangeButton = (Button) rootView.findViewById(R.id.statusChangeButton);
            radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
            // Clicks are handled by this class's onClick, which reads checkedId.
            statusChangeButton.setOnClickListener(this);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int id)
                {
                    checkedId = id;
                }
            });

            LinearLayout greenBar = (LinearLayout) rootView.findViewById(R.id._linear_bar);
            updateStatusBar(greenBar, orderDetails);

            TextView customerPrefTimeSlot = (TextView) rootView.findViewById(R.id.customer_pref_time_slot);
            StringBuilder tempString=new StringBuilder();
            // Each entry of the time slot history is used to look up a label in
            // getCustomerTimeSlots(), and the labels are joined with ", ". Two entries give
            // "label1, label2". An empty history leaves the builder empty, and NA is shown.
            for(int i=0;i<orderDetails.getTimeSlotHistory().size();i++)
            {                 
            	 tempString.append(orderDetails.getCustomerTimeSlots().get(orderDetails.getTimeSlotHistory().get(i)));
                 
                 if(i<orderDetails.getTimeSlotHistory().size()-1)
                 {
                	tempString.append(", ");
                 }            	
            }
            if(tempString.length()>0)
            {           	
            	customerPrefTimeSlot.append(tempString.toString());
            }
            else
            {
            	customerPrefTimeSlot.append("NA");
            }
            
            TextView vendorPrefTimeSlot = (TextView) rootView.findViewById(R.id.vendor_pref_time_slot);
            try
            {
                // Any exception during the vendor slot lookup shows NA.
                vendorPrefTimeSlot.append(orderDetails.getVendorTimeSlots().get(orderDetails.getSelectedTimeSlot()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                vendorPrefTimeSlot.append("NA");
            }
        }

        return rootView;
    }
    
    /**
     * The minimum date is now, so only today or later can be chosen. The chosen date is stored as
     * year-month-day with the month made 1-based. is_dispatch is sent as no, and update code 3
     * goes out through the shared callback.
     */
    public void showDispatchDatePicker()
	{
		DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity());
    	datePickerBuilder.setTitle("Please select an expected dispatch date");
    	datePickerBuilder.setMinDate(System.currentTimeMillis());
    	datePickerBuilder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener()
    	{
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Intent intent = new Intent();
				intent.putExtra("is_dispatch", "no");
				orderDetails.setDispatchDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                intent.putExtra("order_details", orderDetails);
                sendDeliveryUpdate(3, intent, callback, true);
                
			}
		});
    	datePickerBuilder.show(getActivity().getSupportFragmentManager(), "Dispatch Date");
	}

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.hostActivity = (FragmentSwitchListener) context;

    }

    @Override
    protected void updateStatusBar(LinearLayout greenBar, Booking booking)
    {
        super.updateStatusBar(greenBar, booking);

        TextView previousStatus = (TextView) greenBar.findViewById(R.id.previous_status);
        previousStatus.setText("Booked");

        TextView currentStatus = (TextView) greenBar.findViewById(R.id.current_status);
        currentStatus.setText("Pickup Scheduled");

        TextView nextStatus = (TextView) greenBar.findViewById(R.id.next_status);
        nextStatus.setText("Pickup");

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // orderDetails must be set here, before onCreateView reads it.
        orderDetails = (Booking) arg.getSerializable("order_details");
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the cached rootView so the next onCreateView can return it without it still
        // belonging to the old container.
        if (rootView.getParent() != null)
        {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.statusChangeButton:

                // Only the radiodoneall option leads to the pickup confirmation.
                if (checkedId == R.id.radiodoneall)
                {
                    MessageDialog messageDialog = new MessageDialog(getActivity(), "Alert", MessageDialog.DialogType.MESSAGE);
                    messageDialog.setMessage("Are you sure you want to mark booking as picked up?");
                    messageDialog.setPositiveButton("Picked Up", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            try
                            {
                                // The journey date is parsed as yyyy-MM-dd and compared with
                                // today. A result of 0 sends the pickup at once, with
                                // actualPickupDate as it stands. Any other result makes the vendor
                                // pick the actual date.
                                Calendar calender = DateUtils.parseCalendar(orderDetails.getJourneyDate(), "yyyy-MM-dd");
                                int compareDate = DateUtils.compareToToday(calender);
                                if (compareDate == 0)
                                {
                                    // today
                                    completePickup();
                                }
                                else
                                {
                                    // not today
                                    DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity());
                                    datePickerBuilder.setTitle("Please select actual pickup date.");
                                    // For a past journey date the range runs from the journey date
                                    // to now; a journey three days ago allows those four days. For
                                    // a future journey date only the upper bound of now is set, so
                                    // any earlier date is allowed.
                                    if (compareDate < 0)
                                    {
                                        // past date
                                        datePickerBuilder.setMinDate(calender.getTimeInMillis());
                                        datePickerBuilder.setMaxDate(System.currentTimeMillis());
                                    }
                                    else if (compareDate > 0)
                                    {
                                        // future date
                                        datePickerBuilder.setMaxDate(System.currentTimeMillis());
                                    }
                                    datePickerBuilder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener()
                                    {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int day)
                                        {
                                            // The picker's month is 0-based, hence + 1. The parts
                                            // are not zero-padded.
                                            actualPickupDate = year + "-" + (month + 1) + "-" + day;
                                            completePickup();
                                        }
                                    });
                                    datePickerBuilder.show(getActivity().getSupportFragmentManager(), "Date Pickup");
                                }

                            }
                            catch (ParseException e)
                            {
                                // On an unparseable journey date no picker opens and no update is
                                // sent.
                                e.printStackTrace();
                            }
                        }
                    });
                    messageDialog.setNegativeButton("Cancel", null);
                    messageDialog.show();
                }
                else
                {
                    // Any other option, or none at all, hands control to the host activity's
                    // fragment 3.
                    hostActivity.switchFragment(3);
                }
                break;
            default:
                break;

        }
    }

}
