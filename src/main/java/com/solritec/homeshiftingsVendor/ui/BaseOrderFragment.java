/*
 * Shared base for the order screens. It posts delivery-progress updates for a booking to the
 * home-mover delivery endpoint, fills an optional status bar with the previous, current and next
 * order stage, and records page views and button events through Firebase Analytics. onCreate
 * fetches the analytics instance from the application before it reports the current page, and the
 * logging helpers do nothing until that has happened. onResume pushes the "title" and "position"
 * arguments into the hosting navigation activity when one is present. Subclasses call
 * sendDeliveryUpdate and updateStatusBar from their own code.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.VendorApp;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.controls.MessageDialog.DialogType;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.object.Booking.OrderStatus;
import com.solritec.homeshiftingsVendor.object.Booking.Status;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.HttpTask.ApiCallback;
import com.solritec.homeshiftingsVendor.util.HttpTask.HttpMethod;

import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseOrderFragment extends Fragment {
    /**
     * Null until onCreate runs. sendEvent returns early while it is null, so any event logged
     * before then is dropped.
     */
    private FirebaseAnalytics analytics = null;

    /**
     * Built on the first onStart of apiCallback and reused for every later request, so repeated
     * starts show the same dialog instance.
     */
    private MessageDialog progressDialog = null;

    /**
     * Progress callback: onStart shows the dialog, and onSuccess and onError dismiss it only if it
     * exists and is showing. onError also toasts the exception message.
     */
    private ApiCallback apiCallback = new ApiCallback() {

        @Override
        public void onSuccess(String response, int action) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onStart(int id) {
            if (progressDialog == null) {
                progressDialog = new MessageDialog(getActivity(), "", DialogType.PROGRESS);
            }
            progressDialog.show();
        }

        @Override
        public void onError(Exception e, int action) {
            AppUtils.showToast(getActivity(), e.getMessage());
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup
            container, Bundle savedInstanceState) {
        // Defers to Fragment's default view creation; subclasses inflate their own layouts.
        return super.onCreateView(layoutInflater, container, savedInstanceState);
    }

    // type: 1 time slot, 2 review, 3 dispatch, 4 location, 5 reached destination, 6 completed
    protected void sendDeliveryUpdate(int type, Intent intent, ApiCallback callback, boolean
            forceRefresh) {
        // The booking comes from the "order_details" serializable extra. Without that extra, order
        // is null and the first getBookingId call throws before anything is sent.
        Booking order = (Booking) intent.getSerializableExtra("order_details");
        Bundle parameters = new Bundle();
        parameters.putString("booking_id", order.getBookingId());
        // Only this JSON body is posted. It always carries booking_id. Types 1 to 6 add a type
        // string and the fields of their case, and any other type sends booking_id alone.
        JSONObject body = new JSONObject();
        try {
            body.put("booking_id", order.getBookingId());
            switch (type) {
                case 1:
                    String time_slot = order.getPreferredTimeSlotOrDefault();
                    parameters.putString("type", "TIME_SLOT");
                    parameters.putString("time_slot", time_slot);
                    body.put("type", "TIME_SLOT");
                    body.put("time_slot", time_slot);
                    break;
                case 2:
                    parameters.putString("type", "REVIEW");
                    parameters.putString("additional_items", order.getAdditionalItems());
                    parameters.putString("additional_charge", order.getAdditionalCharge());
                    parameters.putString("actual_pickup_date", intent.getStringExtra
                            ("actual_pickup_date"));
                    body.put("type", "REVIEW");
                    body.put("additional_items", order.getAdditionalItems());
                    // The review update sends the additional-items text under both
                    // additional_items and reason.
                    body.put("reason", order.getAdditionalItems());
                    body.put("additional_charge", order.getAdditionalCharge());
                    // date and is_picked_up are added only when the caller put the matching extras
                    // on the intent, and they are forwarded as raw strings.
                    if (intent.hasExtra("actual_pickup_date")) {
                        body.put("date", intent.getStringExtra("actual_pickup_date"));
                    }

                    if (intent.hasExtra("is_picked_up")) {
                        body.put("is_picked_up", intent.getStringExtra("is_picked_up"));
                    }
                    break;

                case 3:
                    parameters.putString("type", "DISPATCH");
                    parameters.putString("date", order.getDispatchDate());
                    parameters.putString("reason", order.getDispatchReason());
                    body.put("type", "DISPATCH");
                    body.put("date", order.getDispatchDate());
                    body.put("reason", order.getDispatchReason());
                    if (intent.hasExtra("is_dispatch")) {
                        body.put("is_dispatch", intent.getStringExtra("is_dispatch"));

                        // When is_dispatch is present, the date set above is overwritten. "yes" in
                        // any letter case, for example "YES", sends the delivery date, and any
                        // other value sends the dispatch date again.
                        if (intent.getStringExtra("is_dispatch").equalsIgnoreCase("yes")) {
                            body.put("date", order.getDeliveryDate());
                        } else {
                            body.put("date", order.getDispatchDate());
                        }
                    }

                    break;

                case 4:
                    parameters.putString("type", "LOCATION");
                    // The bundle stores the location as a JSON string, while the body gets the
                    // JSONObject itself so it nests as an object in the request.
                    parameters.putString("location", order.getLocation().toJson().toString());
                    parameters.putString("date", order.getDeliveryDate());

                    body.put("type", "LOCATION");
                    body.put("location", order.getLocation().toJson());
                    body.put("date", order.getDeliveryDate());
                    break;

                case 5:
                    parameters.putString("type", "REACHED_DESTINATION");
                    parameters.putString("time_slot", order.getPreferredTimeSlotOrDefault());
                    parameters.putString("date", order.getDeliveryDate());

                    body.put("type", "REACHED_DESTINATION");
                    // The body's time_slot is the delivery time, not the preferred slot the bundle
                    // holds, upper-cased with English rules so device locale cannot change the
                    // letters. For example, "10 am" becomes "10 AM".
                    body.put("time_slot", order.getDeliveryTime().toUpperCase(Locale.ENGLISH));
                    body.put("date", order.getDeliveryDate());
                    break;

                case 6:
                    parameters.putString("type", "COMPLETED");
                    body.put("type", "COMPLETED");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppUtils.logDebug(body.toString());
        // The update type is handed to HttpTask together with the URL, the body and POST. The
        // outcome goes to the caller's callback, not to apiCallback.
        HttpTask task = new HttpTask(getActivity(), AppConfig.BASE_URL +
                "home-mover/delivery_update_details/", body.toString(), type, HttpMethod.POST);
        task.setCallback(callback);
        task.execute();

    }

    /**
     * Fills only the status views the given layout contains. The promised date needs
     * vendor_promised_delivery_date, and the three-stage row needs previous_status, after which
     * current_status and next_status must also exist. The neighbouring stages are found from the
     * current stage's code minus and plus one, so a stage with code 4 shows the labels for codes 3
     * and 5.
     */
    protected void updateStatusBar(LinearLayout rootView, Booking order) {

        // Promised delivery date
        TextView vendorPromiseDate =
                (TextView) rootView.findViewById(R.id.vendor_promised_delivery_date);
        if (vendorPromiseDate != null) {
            try {
                // The promised date is read as yyyy-MM-dd and shown as day, short month and year
                // after the fixed prefix.
                vendorPromiseDate.setText("Promised delivery date: "
                        + DateUtils.reformatDate(order.getPromisedDeliveryDate(), "yyyy-MM-dd", "dd MMM yyyy"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Previous, current and next status with their dates
        TextView previousStatus = (TextView) rootView.findViewById(R.id.previous_status);
        if (previousStatus != null) {
            TextView currentStatus = (TextView) rootView.findViewById(R.id.current_status);
            TextView nextStatus = (TextView) rootView.findViewById(R.id.next_status);
            Status orderStatus = order.getStatus();
            currentStatus.setText(orderStatus.getStatusName());
            // The current label comes from the booking's own status name, while the neighbours are
            // looked up in the OrderStatus codes.
            OrderStatus status = OrderStatus.fromCode(orderStatus.getCode());
            OrderStatus previous = null;
            try {
                // A failed lookup or label is caught and printed, and the view keeps its old text.
                // previous ends up null whenever fromCode threw or returned null, and then the
                // previous-date block below is skipped.
                previous = OrderStatus.fromCode(status.getCode() - 1);
                previousStatus.setText(previous.getLabel());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nextStatus.setText(OrderStatus.fromCode(status.getCode() + 1).getLabel());
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView currentStatusDate = (TextView) rootView.findViewById(R.id.current_status_date);
            TextView previousStatusDate = (TextView) rootView.findViewById(R.id
                    .previous_status_date);
            // The current stage's timestamp is keyed by the status value, and the previous stage's
            // timestamp by the enum's API name.
            String date = order.getStatusTimeStamp(orderStatus.getStatusValue());
            try {
                if (date != null) {
                    // The timestamp is converted between the two patterns passed, "dd MMM" and
                    // "yyyy-MM-dd HH:mm:ss". A null timestamp leaves the date view untouched, and
                    // a parse failure is only printed.
                    currentStatusDate.setText(DateUtils.convertDateFormat(date, "dd MMM", "yyyy-MM" +
                            "-dd HH:mm:ss"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (previous != null) {
                date = order.getStatusTimeStamp(previous.getApiName());
                try {
                    if (date != null) {
                        previousStatusDate.setText(DateUtils.convertDateFormat(date, "dd MMM", "yyyy-MM" +
                                "-dd HH:mm:ss"));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Page views reach analytics as PAGE_VIEWED events, with the name stored under PAGE_NAME.
     */
    public void logPageView(String pageName) {
        AppUtils.logDebug("Analytics - callPageLogEvent " + pageName);
        logEvent("PAGE_VIEWED", pageName);
    }

    public void logEvent(String event, String name) {
        sendEvent(event, name, null);
    }

    /**
     * Does nothing unless analytics is set and AppConfig.ANALYTICS_ENABLED is exactly 1.
     * PAGE_VIEWED names go under PAGE_NAME, and every other event name goes under BUTTON_EVENT. A
     * supplied attributes bundle is changed in place.
     */
    public void sendEvent(String event, String name, Bundle attributes) {
        if (analytics == null || AppConfig.ANALYTICS_ENABLED != 1) return;
        if (attributes == null) {
            attributes = new Bundle();
        }
        if (event.equals("PAGE_VIEWED")) {
            attributes.putString("PAGE_NAME", name);
        } else {
            attributes.putString("BUTTON_EVENT", name);
        }
        analytics.logEvent(event, attributes);
    }

    /**
     * Chooses a page name from the concrete subclass. Subclasses not listed here log no page view.
     */
    public void trackCurrentPage() {
        AppUtils.logDebug("Analytics - checkPageAndLogEvent");
        if(this instanceof HomeSummaryFragment){
            logPageView("home");
        }else if(this instanceof BookingsFragment){
            logPageView("records");
        }else if(this instanceof UserDetailsFragment){
            logPageView("userdetails");
        }else if(this instanceof ContactUsFragment){
            logPageView("contactus");
        }else if(this instanceof OrderDetailsFragment){
            logPageView("orderDetails");
        }else if(this instanceof BidDetailsFragment){
            logPageView("bids");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the application is a VendorApp. Analytics is assigned before trackCurrentPage
        // runs, so the first page view is not dropped.
        analytics = ((VendorApp)getActivity().getApplication()).getAnalytics();
        trackCurrentPage();
    }

    /**
     * Shows a dismissible warning dialog with a single Ok button; a tap outside the dialog also
     * closes it.
     */
    protected void showWarning(String message) {
        MessageDialog dialog = new MessageDialog(getActivity(), "Warning",
                DialogType.MESSAGE);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the toolbar title is set again when the user returns to this
        // fragment. It needs a "title" argument and a MainNavigationActivity host. "position" is
        // applied only when both hold.
        if (getArguments() != null && getArguments().containsKey("title") &&
                getActivity() instanceof MainNavigationActivity) {
            ((MainNavigationActivity) getActivity()).setToolbarTitle(getArguments().getString("title"));
            if(getArguments().containsKey("position")) {
                ((MainNavigationActivity) getActivity()).highlightItem(getArguments().getInt("position"));
            }
        }
    }

}
