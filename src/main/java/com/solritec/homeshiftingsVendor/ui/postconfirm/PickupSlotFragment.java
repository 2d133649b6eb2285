/*
 * Lets a vendor pick one of three pickup time slots for a booking, send it as a status update, and
 * then either move to the next screen or close. Slot data is kept in three arrays indexed in step.
 * On first view creation, the labels of slots the customer asked for are marked, and a radio
 * button is built for each label. Both the radio group and a list dialog write the chosen index
 * into selectedSlot, which the confirm button reads. After a successful response, submitSlot
 * compares the journey date with today to choose between host.switchFragment(2) and finishing the
 * activity.
 */
package com.solritec.homeshiftingsVendor.ui.postconfirm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.BaseOrderFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class PickupSlotFragment extends BaseOrderFragment implements View.OnClickListener {

    private View rootView;
    private Booking orderDetails;
    FragmentSwitchListener host;

    Button changeStatusButton;
    TextView preferredTimeText;
    private MessageDialog dialog;
    /**
     * Index i in slotLabels, slotNames and slotTimes describes the same slot, so the three arrays
     * must keep the same length and order. onCreateView may append preference text to slotLabels.
     */
    private String[] slotLabels = {"Morning (8am to 12pm)", "Afternoon (12pm to 4pm)", "Evening (4pm to 8pm)"};
    private String[] slotNames = {"Morning", "Afternoon", "Evening"};
    private String[] slotTimes = {"8am to 12pm", "12pm to 4pm", "4pm to 8pm"};

    /**
     * -1 means no slot has been chosen yet. onClick checks for this before indexing the arrays.
     */
    private int selectedSlot = -1;

    /**
     * Radio button ids are requestBase plus the slot index, so a checked id maps back to its index
     * by subtraction.
     */
    private final int requestBase = 100;

    public static PickupSlotFragment newInstance(Booking order) {
        PickupSlotFragment fragment = new PickupSlotFragment();
        Bundle args = new Bundle();
        args.putSerializable("order_details", order);
        fragment.setArguments(args);
        return fragment;
    }

    public PickupSlotFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after onCreateView has marked the labels, because the colour of each button depends
     * on the label text.
     */
    private void buildSlotButtons() {
        RadioButton[] radioButtons = new RadioButton[slotLabels.length];
        RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.radiogroup);  //the RadioGroup to add buttons to

        rg.setOrientation(LinearLayout.VERTICAL);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // For example, the button with id 101 gives slot 1, Afternoon.
                selectedSlot = checkedId - requestBase;

            }
        });

        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = new RadioButton(getActivity(), null, R.attr.radioButtonStyle);
            radioButtons[i].setLayoutParams(layoutParams);
            radioButtons[i].setText(slotLabels[i]);
            // Customer preferred slots are tinted with app_color, and a first preference is
            // overridden with app_color_dark.
            if (slotLabels[i].contains("Preferred")) {
                radioButtons[i].setTextColor(getActivity().getResources().getColor(R.color.app_color));
                if (slotLabels[i].contains("1st")) {
                    radioButtons[i].setTextColor(getActivity().getResources().getColor(R.color.app_color_dark));
                }
            }
            radioButtons[i].setId(requestBase + i);
            rg.addView(radioButtons[i]);
        }

    }

    /**
     * Same progress handling as elsewhere: one lazily created dialog, shown on start and dismissed
     * after an error or after the response has been handled.
     */
    private HttpTask.ApiCallback apiCallback = new HttpTask.ApiCallback() {
        @Override
        public void onStart(int flag) {
            if (dialog == null) {
                dialog = new MessageDialog(getActivity(), "", MessageDialog.DialogType.PROGRESS);
            }
            dialog.show();
        }

        @Override
        public void onError(Exception ex, int key) {
            AppUtils.showToast(getActivity(), ex.getMessage());
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onSuccess(String response, int key) {

            submitSlot(response);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    };

    /**
     * If parse throws, or either date fails to parse, a toast is shown and the fragment neither
     * switches nor finishes.
     */
    private void submitSlot(String response) {

        try {
            ResponseParser parser = new ResponseParser();

            parser.parse(response);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date journeyDate = format.parse(orderDetails.getJourneyDate());
                // Today is formatted to yyyy-MM-dd and parsed back, so both dates are at midnight
                // and compare by calendar day only.
                Date currentDate = format.parse(DateUtils.formatCurrentDate("yyyy-MM-dd"));


                // A journey on or before today goes on to the fragment at index 2. A later journey
                // closes the activity.
                if (journeyDate.equals(currentDate) || journeyDate.before(currentDate)) {
                    host.switchFragment(2);
                } else {

                    getActivity().finish();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                AppUtils.showToast(getActivity(), e.getMessage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // slotLabels is an instance field, so this guard keeps the preference text from being
        // appended more than once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vendorbooked, container, false);

            changeStatusButton = (Button) rootView.findViewById(R.id.statusChangeButton);
            preferredTimeText = (TextView) rootView.findViewById(R.id.customerPrefTimeDate);

            changeStatusButton.setOnClickListener(this);
            rootView.findViewById(R.id.slot_container).setOnClickListener(this);
            // For history ["morning"] with first preference "Morning", slot 0 becomes "Morning
            // (8am to 12pm)\n*Customer Preferred slot( 1st )". A slot listed in the history but
            // not first gets "( 2nd )".
            ArrayList<String> preferredTimeSlots = orderDetails.getTimeSlotHistory();
            for (int i = 0; i < slotNames.length; i++) {
                for (int j = 0; j < preferredTimeSlots.size(); j++) {
                    if (slotNames[i].equalsIgnoreCase(preferredTimeSlots.get(j))) {
                        slotLabels[i] += "\n*Customer Preferred slot";
                        String pref = "( 2nd )";
                        if (slotNames[i].equalsIgnoreCase(orderDetails.getFirstPrefTimeSlot())) {
                            pref = "( 1st )";
                        }
                        slotLabels[i] += pref;
                        // Stops at the first match so a name repeated in the history is marked
                        // only once.
                        break;
                    }
                }
            }
            buildSlotButtons();
            updateStatusBar((LinearLayout) rootView.findViewById(R.id._linear_bar), orderDetails);

        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (FragmentSwitchListener) context;
    }

    @Override
    protected void updateStatusBar(LinearLayout parent, Booking detail) {

        // The three stage labels for this screen are fixed text, whatever status the booking has.
        super.updateStatusBar(parent, detail);

        TextView previousStatus = (TextView) parent.findViewById(R.id.previous_status);
        previousStatus.setText("Booked");

        TextView currentStatus = (TextView) parent.findViewById(R.id.current_status);
        currentStatus.setText("Confirmed");
        TextView nextStatus = (TextView) parent.findViewById(R.id.next_status);
        nextStatus.setText("Pickup Scheduled");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderDetails = (Booking) getArguments().getSerializable("order_details");

    }

    @Override
    public void onDestroyView() {
        // Removing the cached view from its old parent lets onCreateView return it again. A view
        // that still has a parent cannot be added to another one.
        if (rootView.getParent() != null) {
            ViewGroup container = (ViewGroup) rootView.getParent();
            container.removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.statusChangeButton:
                // selectedSlot may come from either the radio group or the list dialog, whichever
                // was used last.
                if (selectedSlot >= 0) {
                    MessageDialog dialog = new MessageDialog(getActivity(), "Alert", MessageDialog.DialogType.MESSAGE);
                    dialog.setMessage("You are selecting " + slotTimes[selectedSlot] + " as your pickup slot. Kindly confirm.");
                    dialog.setPositiveButton("Confirm", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent res = new Intent();
                            // Locale.ENGLISH keeps the upper-casing the same on every device
                            // locale, giving for example "MORNING".
                            orderDetails.setPreferredTimeSlot(slotNames[selectedSlot].toUpperCase(Locale.ENGLISH));
                            res.putExtra("order_details", orderDetails);
                            // Request 1 sends the booking with its new preferred slot, and the
                            // result returns through apiCallback.
                            sendDeliveryUpdate(1, res, apiCallback,true);
                        }
                    });
                    dialog.setNegativeButton("Cancel", null);
                    dialog.show();
                } else {

                    MessageDialog dialog = new MessageDialog(getActivity(), "Warning", MessageDialog.DialogType.MESSAGE);
                    dialog.setMessage("Kindly select a time slot.");
                    dialog.setPositiveButton("Ok", null);
                    dialog.show();
                }
                break;
            case R.id.slot_container:
                // The list shows slotLabels, including any preference text. The tapped position
                // maps directly to a slot index.
                MessageDialog dialog = new MessageDialog(getActivity(), "Kindly select a Pickup Slot!", MessageDialog.DialogType.LIST);
                dialog.setItems(slotLabels);
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Choosing here sets the slot index but does not check the matching
                            // radio button.
                            selectedSlot = position;
                            // The journey date is read as yyyy-MM-dd and shown as day and short
                            // month. A parse failure is only logged, and the time text is left
                            // unchanged.
                            String dt = DateUtils.convertDateFormat(orderDetails.getJourneyDate(), "dd MMM", "yyyy-MM-dd");
                            preferredTimeText.setText(slotTimes[position] + " on " + dt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }


}
