/*
 * Shows the signed-in user's stored profile (name, email, phone and company) and then appends
 * partner statistics fetched from the server as title/value rows. onCreateView inflates the layout
 * once and caches it in rootView. It fills the profile fields from the locally stored user JSON
 * and starts the GET request. partnerInfoCallback shows a progress dialog, saves the parsed
 * response as the new stored user data, and calls populatePartnerInfo, which reads that stored
 * JSON back. Tapping the email or phone row passes the cached value to AppUtils; the password row
 * does nothing.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseException;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsFragment extends BaseOrderFragment implements View.OnClickListener {

    /**
     * Cached by populateUserDetails so onClick can dial it without reading storage again.
     */
    private String mobilePhone;

    /**
     * Cached by populateUserDetails for the email row's click handler.
     */
    private String email;

    /**
     * Created on the first request start and reused after that; both callback exits dismiss it
     * only while it is showing.
     */
    private MessageDialog progressDialog = null;

    /**
     * Once set, onCreateView returns this view instead of inflating again, so the partner rows
     * appended later are kept and the fetch is started only once per fragment instance.
     */
    private View rootView = null;

    /**
     * Inflater from the first onCreateView call, kept because populatePartnerInfo runs later from
     * the network callback and needs it to inflate rows.
     */
    private LayoutInflater inflater;


    /**
     * Inflates one title/value row with no parent; the caller must add it to a layout.
     */
    private View inflateRow(LayoutInflater inflater) {
        return inflateRowLayout(inflater, R.layout.user_details_rows);
    }

    private View inflateRowLayout(LayoutInflater inflater, int layout) {
        return inflater.inflate(layout, null, false);
    }

    /**
     * Appends rating, confirmed-order and revenue rows to the fragment's root, which must be a
     * LinearLayout, each row followed by a separator, but only when the stored user JSON has a
     * partner object. If a key is missing, the exception ends the method, and rows already
     * appended stay.
     */
    private void populatePartnerInfo() {
        try {
            final View rootView = getView();

            JSONObject userJson = new JSONObject(AppUtils.loadUserData(getActivity()));

            if (userJson.has("partner")) {

                final View partnerRatingRow = inflateRow(inflater);
                JSONObject partner = userJson.getJSONObject("partner");
                ((TextView) partnerRatingRow.findViewById(R.id.element_title_holder)).setText("Rating");
                ((TextView) partnerRatingRow.findViewById(R.id.element_value_holder)).setText(partner.getString("rating_by_customer"));

                // The rating row is added only when more than one customer has rated; with one
                // rating or none it is inflated but never shown.
                if (partner.getInt("number_of_customers_rated") > 1) {
                    ((LinearLayout) rootView).addView(partnerRatingRow);
                    ((LinearLayout) rootView).addView(inflateRowLayout(inflater, R.layout.seperator_layout));
                }

                final View totalConfirmedRow = inflateRow(inflater);
                ((TextView) totalConfirmedRow.findViewById(R.id.element_title_holder)).setText("Total confirmed orders");
                ((TextView) totalConfirmedRow.findViewById(R.id.element_value_holder)).setText(partner.getString("total_confirmed_bids"));
                ((LinearLayout) rootView).addView(totalConfirmedRow);
                ((LinearLayout) rootView).addView(inflateRowLayout(inflater, R.layout.seperator_layout));

                final View totalRow = inflateRow(inflater);
                ((TextView) totalRow.findViewById(R.id.element_title_holder)).setText("Total Revenue from Northwind");
                ((TextView) totalRow.findViewById(R.id.element_value_holder)).setText(partner.getString("revenue_from_solritec"));
                ((LinearLayout) rootView).addView(totalRow);
                ((LinearLayout) rootView).addView(inflateRowLayout(inflater, R.layout.seperator_layout));

                // Lets the hosting navigation activity refresh its own partner rating once new
                // data is stored; other hosts skip this.
                if (getActivity() instanceof MainNavigationActivity) {
                    ((MainNavigationActivity) getActivity()).loadPartnerRating();
                }
            }

        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Fills the static profile fields from the stored user JSON and caches mobile and email. A
     * missing key throws JSONException, which is printed, and the fields after that point stay
     * unset.
     */
    private void populateUserDetails(View rootView, LayoutInflater inflater) {
        TextView fullName;
        TextView companyName;

        JSONObject data;
        try {
            data = new JSONObject(AppUtils.loadUserData(getActivity()));
            this.mobilePhone = data.getString("mobile");
            this.email = data.getString("email");

            ((TextView) rootView.findViewById(R.id.user_email_value)).setText(email);
            ((TextView) rootView.findViewById(R.id.user_phone_value)).setText(mobilePhone);

            fullName = (TextView) rootView.findViewById(R.id.user_fullname);
            // The first and last names are joined with a single space.
            fullName.setText(data.getString("first_name") + " " + data.getString("last_name"));

            companyName = (TextView) rootView.findViewById(R.id.user_company_name);
            // Only partner accounts show the company; otherwise the whole container is hidden so
            // no empty row remains.
            if (data.has("partner")) {
                JSONObject partnerData = data.getJSONObject("partner");
                String company = partnerData.getString("company_name");

                rootView.findViewById(R.id.company_name_container).setVisibility(View.VISIBLE);
                companyName.setVisibility(View.VISIBLE);
                companyName.setText(company);
            } else {
                rootView.findViewById(R.id.company_name_container).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET with an empty parameter bundle and request code 0; its lifecycle events go to
     * partnerInfoCallback.
     */
    private void fetchPartnerInfo() {
        HttpTask httpTask = new HttpTask(getActivity(), AppConfig.BASE_URL + "home-mover/get_partner_info/", new Bundle(), 0, HttpTask.HttpMethod.GET);
        httpTask.setCallback(partnerInfoCallback);
        httpTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            this.inflater = inflater;
            final View view = inflater.inflate(R.layout.user_details_frag_layout, null, false);

            view.findViewById(R.id.change_password_container).setOnClickListener(this);
            view.findViewById(R.id.email_container).setOnClickListener(this);
            view.findViewById(R.id.phone_container).setOnClickListener(this);
            populateUserDetails(view, inflater);
            // Runs after populateUserDetails, so the locally stored fields are already visible
            // while the request is pending.
            fetchPartnerInfo();

            this.rootView = view;
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onStart shows the progress dialog; onError and onSuccess both dismiss it if it is showing.
     */
    private HttpTask.ApiCallback partnerInfoCallback = new HttpTask.ApiCallback() {

        @Override
        public void onStart(int requestCode) {
            if (progressDialog == null) {
                progressDialog = new MessageDialog(getActivity(), null, MessageDialog.DialogType.PROGRESS);
            }
            progressDialog.setMessage(getString(R.string.custom_dialog_loading));
            progressDialog.show();
        }

        @Override
        public void onError(Exception ex, int requestCode) {
            AppUtils.showToast(getActivity(), ex.getMessage());
            AppUtils.logDebug("error = " + ex.getMessage());
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(String result, int requestCode) {
            try {
                AppUtils.logDebug("Response RAW= " + result);
                ResponseParser parser = new ResponseParser();
                final JSONObject response = parser.parse(result);
                // Adds the fetch time in epoch milliseconds to the response before it is stored.
                response.put("details_fetched_at", System.currentTimeMillis());

                AppUtils.logDebug("Response = " + response);

                // The parsed response replaces the stored user data, and populatePartnerInfo reads
                // it back from storage rather than from this object.
                AppUtils.saveUserData(getActivity().getApplicationContext(), response.toString());
                populatePartnerInfo();

            } catch (ResponseException ex) {
            } catch (Exception ex) {
                // Failures other than ResponseException are shown as a toast; a ResponseException
                // produces no message.
                AppUtils.showToast(getActivity(), ex.getMessage());
                ex.printStackTrace();
            }

            // Reached after success and after either caught failure, so the dialog is closed in
            // all three cases.
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Email and phone use the values cached by populateUserDetails; they are null if that method
     * threw before setting them.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_password_container) {
            // the change password row has no action
        } else if (v.getId() == R.id.email_container) {
            AppUtils.sendEmail(getActivity(), email);
        } else if (v.getId() == R.id.phone_container) {

            AppUtils.dialPhone(getActivity(), mobilePhone);
        }

    }
}
