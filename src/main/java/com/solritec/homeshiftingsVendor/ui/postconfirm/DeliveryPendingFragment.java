/*
 * Shows a booking that has reached its destination and lets the vendor either complete the
 * delivery or move it to a new date and slot. onCreate reads the Booking that newInstance stored
 * in the arguments and fills slotNameMap, and onCreateView, which relies on both, builds the view
 * once and keeps it in rootView. The status button leads down one of two paths. One is a date
 * picker and then a slot list that sends update code 5. The other is a confirmation that sends
 * update code 6. Both go through sendDeliveryUpdate with the shared callback, whose success path
 * parses the reply and finishes the host activity. selectedSlotIndex is shared by the picker
 * callbacks and the text shown in customerPrefTimeText.
 */
package com.solritec.homeshiftingsVendor.ui.postconfirm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.controls.DatePickerBuilder;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.object.AddressInfo;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.BaseOrderFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class DeliveryPendingFragment extends BaseOrderFragment implements View.OnClickListener
{
    private FragmentSwitchListener hostActivity;

    private Booking orderDetails;

    private MessageDialog progressDialog = null;

    /**
     * Index into the three parallel slot arrays below. It starts at 0, the first slot, and changes
     * only when an item in the slot list is tapped, so it carries over between repeated date
     * picks.
     */
    private int selectedSlotIndex = 0;
    private TextView customerPrefTimeText;

    Button statusChangeButton;
    RadioGroup radioGroup;
    TextView previousStatusText;
    /**
     * slotLabelsLong, slotNames and slotTimes are parallel arrays. Index 1, for example, gives the
     * list label, the name stored in the booking and the time range shown on screen for the same
     * slot.
     */
    private String[] slotLabelsLong = new String[] { "Morning (8am to 12pm)", "Afternoon (12pm to 4pm)", "Evening (4pm to 8pm)" };
    private String[] slotNames = new String[] { "Morning", "Afternoon", "Evening" };
    private String[] slotTimes = new String[] { "8am to 12pm", "12pm to 4pm", "4pm to 8pm" };
    /**
     * Keyed by the uppercase names MORNING, AFTERNOON and EVENING and filled in onCreate.
     * onCreateView looks up the booking's stored delivery time here to show its time range.
     */
    private HashMap<String, String> slotNameMap = new HashMap<String, String>();
    private View rootView;

    /**
     * Stores the booking as a Serializable argument under order_details, which onCreate reads
     * back. A fragment created any other way has no arguments for onCreate to read.
     */
    public static DeliveryPendingFragment newInstance(Booking order)
    {
        DeliveryPendingFragment fragment = new DeliveryPendingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_details", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shared by both updates this fragment sends. The progress dialog is created on the first
     * request and reused after that.
     */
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
            // Parsing runs before the dialog is dismissed, so on success the host activity is
            // already finishing when dismiss is called.
            submitStatus(response);

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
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
     * If ResponseParser accepts the reply, the host activity is finished. If parse throws, the
     * error message is toasted and the screen stays open.
     */
    private void submitStatus(String response)
    {
        try
        {
            new ResponseParser().parse(response);

            getActivity().finish();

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across view recreation. onDestroyView detaches it from its old
        // parent so it can be returned here again without being inflated a second time.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_delivery_pending, container, false);
            statusChangeButton = (Button) rootView.findViewById(R.id.statusChangeButton);
            radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
            customerPrefTimeText = (TextView) rootView.findViewById(R.id.customerPrefTimeDate);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int id)
                {
                    // Any option other than the change-date option hides slot_container. The
                    // change-date option leaves its visibility as it is.
                    switch (id)
                    {

                        case R.id.change_delivery_date_and_slot:
                            break;
                        default:
                            rootView.findViewById(R.id.slot_container).setVisibility(View.GONE);

                            break;
                    }

                }
            });

            // handler for status chnage button
            statusChangeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With no option checked, the booking is left untouched and only a warning is
                    // shown.
                    if (radioGroup.getCheckedRadioButtonId() == View.NO_ID)
                    {
                        showWarning("Please select a valid option");
                    }
                    else
                    {
                        // delivery date is changed
                        if (radioGroup.getCheckedRadioButtonId() == R.id.change_delivery_date_and_slot)

                        {
                            try
                            {

                                // The accepted delivery date is parsed as yyyy-MM-dd. A value that
                                // fails to parse throws ParseException and the picker is never
                                // shown.
                                final Calendar calMin = DateUtils.parseCalendar(orderDetails.getAcceptedDeliveryDate(), "yyyy-MM-dd");
                                DatePickerBuilder pickerBuilder;
                                // The earliest selectable date ends up as the earlier of the
                                // accepted delivery date and now. If the accepted date was three
                                // days ago, dates from that day onward are allowed. If it is still
                                // ahead, only today onward is allowed. In the first case calMin is
                                // also passed to the builder's constructor.
                                if (System.currentTimeMillis() > calMin.getTimeInMillis())
                                {
                                    pickerBuilder = new DatePickerBuilder(getActivity(), calMin);
                                    pickerBuilder.setMinDate(calMin.getTimeInMillis());
                                }
                                else
                                {
                                    pickerBuilder = new DatePickerBuilder(getActivity());
                                    pickerBuilder.setMinDate(System.currentTimeMillis());
                                }
                                pickerBuilder.setTitle("What is expected delivery date?");
                                pickerBuilder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener()
                                {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int day)
                                    {
                                        // DatePicker months start at 0, hence month + 1. The parts
                                        // are not zero-padded, so month index 0 and day 5 give
                                        // year-1-5.
                                        orderDetails.setDeliveryDate(year + "-" + (month + 1) + "-" + day);
                                        // Sets a provisional slot from the current index. If the
                                        // slot list is dismissed without a tap, the booking keeps
                                        // this date and slot in memory but no update is sent.
                                        orderDetails.setDeliveryTime(slotNames[selectedSlotIndex]);
                                        MessageDialog pickerDialog =
                                                new MessageDialog(getActivity(), "Kindly select a delivery Slot!",
                                                        MessageDialog.DialogType.LIST);

                                        pickerDialog.setItems(slotLabelsLong);
                                        pickerDialog.setCanceledOnTouchOutside(true);
                                        pickerDialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
                                            {
                                                selectedSlotIndex = position;
                                                orderDetails.setDeliveryTime(slotNames[selectedSlotIndex]);

                                                Intent intent = new Intent();
                                                intent.putExtra("order_details", orderDetails);
                                                // Sends update code 5 with the booking carrying the
                                                // new date and slot. The shared callback finishes
                                                // the activity on success.
                                                sendDeliveryUpdate(5, intent, callback, true);
                                            }
                                        });
                                        pickerDialog.show();
                                        // Runs right after the slot list opens. The text therefore
                                        // uses whatever selectedSlotIndex holds at that moment,
                                        // not the slot about to be tapped.
                                        try
                                        {
                                            String simpleDate =
                                                    DateUtils.convertDateFormat(orderDetails.getDeliveryDate(),
                                                            "dd MMM yyyy", "yyyy-MM-dd");

                                            customerPrefTimeText.setText(slotTimes[selectedSlotIndex] + " on " + simpleDate);
                                        }
                                        catch (ParseException e)
                                        {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                pickerBuilder.show(getActivity().getSupportFragmentManager(), "Date Picker");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }

                        }
                        else
                        {
                            // Any other checked option asks for confirmation first. Cancel only
                            // closes the dialog, and Yes sends update code 6 with the booking
                            // unchanged.
                            MessageDialog messageDialog =
                                    new MessageDialog(getActivity(), "", MessageDialog.DialogType.MESSAGE);
                            messageDialog.setMessage("Are you sure you want to complete the booking?");
                            messageDialog.setNegativeButton("Cancel", null);
                            messageDialog.setPositiveButton("Yes", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View arg0)
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("order_details", orderDetails);
                                    sendDeliveryUpdate(6, intent, callback, true);
                                }
                            });
                            messageDialog.show();
                        }

                    }
                }
            });

            rootView.findViewById(R.id.slot_container).setOnClickListener(DeliveryPendingFragment.this);

            // The first text pairs the first slot's time range (selectedSlotIndex is still 0) with
            // the booking's dispatch date in dd MMM yyyy. Any exception makes the text NA instead.
            try
            {
                String simpleDate =
                        DateUtils.convertDateFormat(orderDetails.getDispatchDate(),
                                "dd MMM yyyy", "yyyy-MM-dd");

                customerPrefTimeText.setText(slotTimes[selectedSlotIndex] + " on " + simpleDate);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                customerPrefTimeText.setText("NA");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                customerPrefTimeText.setText("NA");
            }

            LinearLayout greenBar = (LinearLayout) rootView.findViewById(R.id._linear_bar);
            // The override below also reads rootView, which is already set at this point.
            updateStatusBar(greenBar, orderDetails);

            // append keeps the text the layout already holds as a prefix and adds the value after
            // it.
            TextView delivery_slot = (TextView) rootView.findViewById(R.id.delivery_slot);
            String deliverySlot = orderDetails.getDeliveryTime();
            // A blank delivery time shows NA. Otherwise the stored name is looked up in
            // slotNameMap, so only MORNING, AFTERNOON or EVENING map to a time range.
            if (deliverySlot.trim().equals(""))
            {
                delivery_slot.append("NA");
            }
            else
            {
                delivery_slot.append(slotNameMap.get(deliverySlot));
            }

            TextView delivery_date_expected = (TextView) rootView.findViewById(R.id.delivery_date_expected);
            String deliveryDate = orderDetails.getDeliveryDate();
            if (deliveryDate.trim().equals(""))
            {
                delivery_date_expected.append("NA");
            }
            else
            {
                delivery_date_expected.append(deliveryDate);
            }

        }

        return rootView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.hostActivity = (FragmentSwitchListener) context;

    }

    /**
     * Extends the base bar with three things. The previous step is the last known location or the
     * pickup place, with its date. The current step is Reached Destination, with its own date. The
     * next step is Complete Delivery.
     */
    @Override
    protected void updateStatusBar(LinearLayout greenBar, Booking booking)
    {
        super.updateStatusBar(greenBar, booking);

        previousStatusText = (TextView) rootView.findViewById(R.id.previous_status);

        String prevLocation = booking.getLastLocation();
        // Without a last location, the pickup city is shown under Left from. If the city is null,
        // the pickup area is shown instead.
        if (prevLocation == null)
        {
            AddressInfo pickupAddress = booking.getPickupAddress();
            String prevAddress = pickupAddress.getCity();
            if (prevAddress == null)
            {
                prevAddress = pickupAddress.getArea();

            }
            previousStatusText.setText(String.format("Left from: %s", prevAddress));
        }
        else
        {
            previousStatusText.setText(String.format("Last location: %s", prevLocation));
        }

        // Timestamps are read with the pattern yyyy-MM-dd HH:mm:ss and shown as day and short
        // month. A null timestamp or a parse failure leaves the date view as the layout set it.
        String previousDate = booking.getLastTimeStamp();
        if (previousDate != null)
        {
            try
            {
                String date =
                        DateUtils.convertDateFormat(previousDate,
                                "dd MMM", "yyyy-MM-dd HH:mm:ss");

                TextView previousStatusDate = (TextView) greenBar.findViewById(R.id.previous_status_date);
                previousStatusDate.setText(date);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

        }

        TextView currentStatus = (TextView) greenBar.findViewById(R.id.current_status);
        currentStatus.setText("Reached Destination");

        // The current step's date is looked up by the status name REACHED_DESTINATION rather than
        // taken from the last timestamp.
        previousDate = booking.getStatusTimeStamp("REACHED_DESTINATION");
        if (previousDate != null)
        {
            try
            {
                String date =
                        DateUtils.convertDateFormat(previousDate, "dd MMM",
                                "yyyy-MM-dd HH:mm:ss");

                TextView currentStatusDate = (TextView) greenBar.findViewById(R.id.current_status_date);
                currentStatusDate.setText(date);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

        }

        TextView nextStatus = (TextView) greenBar.findViewById(R.id.next_status);
        nextStatus.setText("Complete Delivery");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Runs before onCreateView, which needs orderDetails and slotNameMap to be ready.
        orderDetails = (Booking) arg.getSerializable("order_details");
        slotNameMap.put("MORNING", "8am to 12pm");
        slotNameMap.put("AFTERNOON", "12pm to 4pm");
        slotNameMap.put("EVENING", "4pm to 8pm");

    }

    @Override
    public void onDestroyView()
    {
        // A View that still has a parent can't be added to another container. Detaching the cached
        // view lets onCreateView hand it back later.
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
        }
    }

}
