/*
 * Screen for an order awaiting dispatch: the user either jumps to the location-update screen or
 * picks a delivery date and drop slot, and the choice is sent as status update 5. The host
 * activity must implement FragmentSwitchListener, cast in onAttach; that listener handles the
 * location branch. The view is inflated once and reused, and its status bar shows the booking's
 * earlier and current locations and timestamps. The shared apiCallback shows a progress dialog
 * and, when the reply parses, finishes the host activity.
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
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.controls.DatePickerBuilder;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.object.AddressInfo;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.BaseOrderFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

public class DispatchPendingFragment extends BaseOrderFragment {
    Button submitButton;
    RadioGroup radioGroup;
    TextView previousStatusView;
    private View rootView;
    /**
     * Set in onAttach from the host context; used only to switch to screen 6.
     */
    private FragmentSwitchListener listener;
    private MessageDialog progressDialog = null;
    /**
     * dropSlotOptions and dropSlotNames are parallel: the option at a position is shown, and the
     * name at the same position is sent.
     */
    private String[] dropSlotOptions = new String[]{"Morning (8am to 12pm)", "Afternoon (12pm to 4pm)", "Evening (4pm to 8pm)"};
    private String[] dropSlotNames = new String[]{"Morning", "Afternoon", "Evening"};
    private String[] dropSlotTimes = new String[]{"8am to 12pm", "12pm to 4pm", "4pm to 8pm"};
    private Booking order;
    /**
     * Used for the status-5 request from both date branches. The id argument is ignored.
     */
    private HttpTask.ApiCallback apiCallback = new HttpTask.ApiCallback() {
        @Override
        public void onStart(int i) {
            // The progress dialog is created once and reused for later requests.
            if (progressDialog == null)
                progressDialog = new MessageDialog(getActivity(), "", MessageDialog.DialogType.PROGRESS);
            progressDialog.show();
        }

        @Override
        public void onError(Exception e, int i) {
            AppUtils.showToast(getActivity(), e.getMessage());
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String s, int i) {
            // The reply is parsed before the dialog is dismissed. A reply that parses finishes the
            // activity, so the dismissal then runs on a finishing activity.
            handleResponse(s);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    /**
     * Stores the booking under "order_details", the key onCreate reads back.
     */
    public static DispatchPendingFragment newInstance(Booking order) {
        DispatchPendingFragment fragment = new DispatchPendingFragment();
        Bundle args = new Bundle();
        args.putSerializable("order_details", order);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any parse exception becomes a toast and the screen stays open; only a parse that completes
     * without throwing finishes the activity.
     */
    private void handleResponse(String response) {
        try {
            ResponseParser parser = new ResponseParser();
            parser.parse(response);
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and listener wiring happen only on the first call. Later calls return the same
        // view, detached earlier in onDestroyView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dispatchpending, container, false);
            submitButton = (Button) rootView.findViewById(R.id.statusChangeButton);
            radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                        }
                    });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_ID means no option is checked. The updateLocation option switches
                    // screens, and any other checked option starts the date flow.
                    if (radioGroup.getCheckedRadioButtonId() == View.NO_ID)
                        showWarning("Please select an option");
                    else if (radioGroup.getCheckedRadioButtonId() == R.id.updateLocation)
                        listener.switchFragment(6);
                    else {
                        try {
                            Calendar minDate;
                            // The accepted delivery date is parsed as yyyy-MM-dd. If it has
                            // already passed, the picker opens on it with it as the minimum;
                            // otherwise it opens on today with the builder's defaults.
                            if (System.currentTimeMillis() > (minDate = DateUtils.parseCalendar(order.getAcceptedDeliveryDate(), "yyyy-MM-dd")).getTimeInMillis()) {
                                DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity(), minDate);
                                datePickerBuilder.setDate(minDate.getTimeInMillis());
                                datePickerBuilder.setTitle("Please select an expected delivery date.");
                                datePickerBuilder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(
                                            DatePicker view, int year, int month, int day) {
                                        // DatePicker months are zero-based, hence month + 1.
                                        // Values are not zero-padded, so the 7th of the eleventh
                                        // month gives year-11-7.
                                        order.setDeliveryDate(year + "-" + (month + 1) + "-" + day);
                                        // Picking a date does not send anything yet; the slot list
                                        // must be answered too. Touching outside cancels it, and
                                        // nothing is sent.
                                        MessageDialog dialog = new MessageDialog(getActivity(), "Kindly select a Drop Slot!", MessageDialog.DialogType.LIST);
                                        dialog.setItems(dropSlotOptions);
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The tapped position indexes dropSlotNames:
                                                // position 1 ("Afternoon (12pm to 4pm)") sends
                                                // "AFTERNOON". Locale.ENGLISH keeps the upper-casing
                                                // independent of the device locale.
                                                order.setDeliveryTime(dropSlotNames[position].toUpperCase(Locale.ENGLISH));
                                                Intent intent = new Intent();
                                                intent.putExtra("order_details", order);
                                                // Sends status 5 with the order, which now carries
                                                // both the delivery date and the slot.
                                                sendDeliveryUpdate(5, intent, apiCallback, true);
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                                datePickerBuilder.show(getActivity().getSupportFragmentManager(), "Date Picker");
                            } else {
                                DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity());
                                datePickerBuilder.setDate(System.currentTimeMillis());
                                datePickerBuilder.setTitle("Please select an expected delivery date.");
                                datePickerBuilder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(
                                            DatePicker view, int year, int month, int day) {
                                        order.setDeliveryDate(year + "-" + (month + 1) + "-" + day);
                                        MessageDialog dialog = new MessageDialog(getActivity(), "Kindly select a Drop Slot!", MessageDialog.DialogType.LIST);
                                        dialog.setItems(dropSlotOptions);
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                order.setDeliveryTime(dropSlotNames[position].toUpperCase(Locale.ENGLISH));
                                                Intent intent = new Intent();
                                                intent.putExtra("order_details", order);
                                                sendDeliveryUpdate(5, intent, apiCallback, true);
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                                datePickerBuilder.show(getActivity().getSupportFragmentManager(), "Date Picker");
                            }
                        } catch (JSONException e) {
                            // Parse and JSON failures here are only logged; the user sees no
                            // message and no picker.
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Runs once, with the order read in onCreate, since onCreateView reaches it only on
            // first inflation.
            updateStatusBar((LinearLayout) rootView.findViewById(R.id._linear_bar), order);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentSwitchListener fails here with
        // ClassCastException.
        listener = (FragmentSwitchListener) context;
    }

    @Override
    protected void updateStatusBar(LinearLayout linearBar, Booking order) {
        super.updateStatusBar(linearBar, order);
        previousStatusView = (TextView) rootView.findViewById(R.id.previous_status);
        String last = order.getLocationAt(2);
        // With no location at index 2, the pickup city is shown instead, or the pickup area if the
        // city is null.
        if (last == null) {
            AddressInfo pickup = order.getPickupAddress();
            String city = pickup.getCity();
            if (city == null) city = pickup.getArea();
            previousStatusView.setText(String.format("Left from: %s", city));
        } else
            previousStatusView.setText(String.format("Last location: %s", last));
        String when = order.getTimeStampAt(2);
        if (when != null)
            try {
                // A timestamp that fails to convert is only logged, and the date view keeps its
                // existing text. A null timestamp skips the update.
                when = DateUtils.convertDateFormat(when, "dd MMM", "yyyy-MM-dd HH:mm:ss");
                ((TextView) linearBar.findViewById(R.id.previous_status_date))
                        .setText(when);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        TextView currentStatusView = (TextView) rootView.findViewById(R.id.current_status);
        String current = order.getLocationAt(1);
        // With no location at index 1, the current row keeps its layout text.
        if (current != null)
            currentStatusView.setText(String.format("Last location: %s", current));

        when = order.getTimeStampAt(1);
        if (when != null)
            try {
                when = DateUtils.convertDateFormat(when, "dd MMM", "yyyy-MM-dd HH:mm:ss");
                ((TextView) linearBar.findViewById(R.id.current_status_date))
                        .setText(when);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        TextView nextStatusView = (TextView) linearBar.findViewById(R.id.next_status);
        // The next step is always shown as this fixed text, whatever the order holds.
        nextStatusView.setText("Reach Destination City");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, and this call then throws a
        // NullPointerException.
        order = (Booking) getArguments().getSerializable("order_details");
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached view so onCreateView can return it again without it already having a
        // parent.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }
}
