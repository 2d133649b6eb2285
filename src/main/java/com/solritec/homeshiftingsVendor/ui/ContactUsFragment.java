/*
 * Contact screen: reads the email address and phone number from the text its layout shows and, on
 * a tap of the matching container, hands them to AppUtils to start an email or a phone dial.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.util.AppUtils;

public class ContactUsFragment extends BaseOrderFragment implements View.OnClickListener {
    String emailAddress;
    String mobileNumber;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactFragview = inflater.inflate(R.layout.contactus_frag_layout, null, false);
        // Both values are captured once, when the view is created; later changes to these
        // TextViews are not seen by onClick.
        emailAddress = ((TextView) contactFragview.findViewById(R.id.textviewEmilId)).getText().toString();
        mobileNumber = ((TextView) contactFragview.findViewById(R.id.textview_mobile)).getText().toString();
        contactFragview.findViewById(R.id.solritec_container_email).setOnClickListener(this);
        contactFragview.findViewById(R.id.solritec_container_mobile1).setOnClickListener(this);
        return contactFragview;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.solritec_container_email) {
            AppUtils.sendEmail(getActivity(), emailAddress);
        } else if (v.getId() == R.id.solritec_container_mobile1) {
            AppUtils.dialPhone(getActivity(), mobileNumber);
        }
    }
}
