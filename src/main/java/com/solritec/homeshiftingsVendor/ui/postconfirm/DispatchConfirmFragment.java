/*
 * Lets a vendor record either an expected dispatch date or an expected delivery date for a
 * booking, then sends that update and closes the screen once the response parses. The booking
 * arrives through the fragment arguments in onCreate, and the view is inflated once, with the
 * status bar filled in at that point. A button click reads the radio choice into isDelivery and
 * opens a date picker. The picked date is written onto the booking and put into an Intent for
 * sendDeliveryUpdate. apiCallback drives a progress dialog around that request and hands the
 * response to submitDispatch.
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
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.controls.DatePickerBuilder;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.object.Booking.OrderStatus;
import com.solritec.homeshiftingsVendor.ui.BaseOrderFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.text.ParseException;

import org.json.JSONException;

public class DispatchConfirmFragment extends BaseOrderFragment implements View.OnClickListener {

    private View rootView;
    private FragmentSwitchListener host;
    private Booking orderDetails;
    Button changeStatusButton;
    RadioGroup dispatchRadioGroup;
    TextView locationText;
    /**
     * Set in onClick before the date picker opens and read later inside onDateSet, so it carries
     * the radio choice across the dialog.
     */
    private boolean isDelivery;

    /**
     * The booking is stored under "order_details", the same key onCreate reads back, so Booking
     * must be Serializable.
     */
    public static DispatchConfirmFragment newInstance(Booking order) {
        DispatchConfirmFragment fragment = new DispatchConfirmFragment();
        Bundle args = new Bundle();
        args.putSerializable("order_details", order);
        fragment.setArguments(args);
        return fragment;
    }


    private MessageDialog progressDialog = null;
    /**
     * onStart creates the progress dialog the first time only and reuses it afterwards. onError
     * and onSuccess dismiss it only while it is showing, and onSuccess handles the response before
     * dismissing.
     */
    private HttpTask.ApiCallback apiCallback = new HttpTask.ApiCallback() {
        @Override
        public void onStart(int flag) {
            if (progressDialog == null) {
                progressDialog = new MessageDialog(getActivity(), "", MessageDialog.DialogType.PROGRESS);
            }
            progressDialog.show();
        }

        @Override
        public void onError(Exception ex, int key) {
            AppUtils.showToast(getActivity(), ex.getMessage());
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(String response, int key) {


            submitDispatch(response);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    };

    /**
     * The activity is finished only when parse returns without throwing. Any exception from
     * parsing, or from finish itself, is logged and shown as a toast, and the screen stays open.
     */
    private void submitDispatch(String response) {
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

    public DispatchConfirmFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so listeners and the status bar are set up only on the
        // first call. onDestroyView detaches the cached view so it can be returned here again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dispatch, container, false);

            changeStatusButton = (Button) rootView.findViewById(R.id.statusChangeButton);
            dispatchRadioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
            locationText = (TextView) rootView.findViewById(R.id.isgooddispatchlocation);
            changeStatusButton.setOnClickListener(this);
            locationText.setText(String.format(getString(R.string.lblgooddispatch)));

            dispatchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                }
            });
            // orderDetails is already set here because onCreate runs before onCreateView.
            updateStatusBar((LinearLayout) rootView.findViewById(R.id._linear_bar), orderDetails);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement FragmentSwitchListener, or this cast throws
        // ClassCastException.
        host = (FragmentSwitchListener) context;
    }

    @Override
    protected void updateStatusBar(LinearLayout parent, Booking detail) {


        super.updateStatusBar(parent, detail);


        TextView previousStatus = (TextView) parent.findViewById(R.id.previous_status);
        // Status codes step by two between the stages shown here, so the stage before the current
        // one is looked up as code minus 2. For example, code 5 looks up code 3.
        OrderStatus code = OrderStatus.fromCode(detail.getStatus().getCode());

        OrderStatus previous=null;
        // The catch covers both a lookup that throws and a null result, because a null makes
        // getLabel throw NullPointerException. In either case previous stays null and the
        // timestamp below is skipped.
        try {

            previous=OrderStatus.fromCode(code.getCode() -2 );
            previousStatus.setText(previous.getLabel());

        }catch (Exception e){

            e.printStackTrace();
        }


        // This fixed text replaces any label set inside the try. The looked-up previous status is
        // used only to find its timestamp.
        previousStatus.setText("Pickup Scheduled");
        if(previous != null){

            String ts=detail.getStatusTimeStamp(previous.getApiName());
            if (ts !=null){
                try {
                    // The stored timestamp is read with the pattern yyyy-MM-dd HH:mm:ss and shown
                    // as day and short month. A parse failure is only logged, and the date view
                    // keeps its current text.
                    String dt= DateUtils.convertDateFormat(ts,"dd MMM","yyyy-MM-dd HH:mm:ss");
                    TextView previousStatusTs=(TextView) parent.findViewById(R.id.previous_status_date);
                    previousStatusTs.setText(dt);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }


        TextView currentStatus = (TextView) parent.findViewById(R.id.current_status);

        currentStatus.setText("Picked Up");


        TextView currentStatusDate = (TextView) parent.findViewById(R.id.current_status_date);
        currentStatusDate.setText("");

        TextView nextStatus = (TextView) parent.findViewById(R.id.next_status);
        nextStatus.setText("Dispatch");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderDetails = (Booking) getArguments().getSerializable("order_details");

    }

    @Override
    public void onDestroyView() {
        if (rootView.getParent() != null) {
            ViewGroup container = (ViewGroup) rootView.getParent();
            container.removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        DatePickerBuilder datePicker = new DatePickerBuilder(getActivity());
        switch (v.getId()) {
            case R.id.statusChangeButton:

                // Only the radioDispatchconfirm button selects the delivery path. Any other
                // choice, including no selection, takes the dispatch path.
                if (dispatchRadioGroup.getCheckedRadioButtonId() == R.id.radioDispatchconfirm) {
                    isDelivery =true;
                    datePicker.setTitle("What is the expected date for Delivery?");
                } else {
                    datePicker.setTitle("What is the expected date for Dispatch?");
                    isDelivery = false;
                }

                datePicker.setDate(System.currentTimeMillis());
                datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Intent res = new Intent();
                        // The flag defaults to "no" and is switched to "yes" only on the delivery
                        // path.
                        res.putExtra("is_dispatch", "no");
                        if (!isDelivery) {
                            // monthOfYear from the picker starts at 0, hence the +1. Parts are not
                            // zero-padded, so month index 2 and day 5 give "-3-5" rather than
                            // "-03-05".
                            orderDetails.setDispatchDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        } else {
                            orderDetails.setDeliveryDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            res.putExtra("is_dispatch", "yes");

                            orderDetails.setDispatchReason(isDelivery ? "Deliverd" : "Not Delivered");
                        }

                        res.putExtra("order_details", orderDetails);

                        // The updated booking travels in the Intent under "order_details".
                        // Progress and the result come back through apiCallback.
                        sendDeliveryUpdate(3, res, apiCallback,true);



                    }
                });


                datePicker.show(getActivity().getSupportFragmentManager(), "Date Picker");


                break;
        }
    }

}
