/*
 * Collects additional items and charges for a booking and sends them as update code 2 with
 * is_picked_up set to no. onCreate reads the Booking that newInstance put in the arguments, and
 * onCreateView builds and caches the form. The button click copies both fields into the booking
 * before sending. The shared callback parses the reply and finishes the host activity if parsing
 * succeeds. Otherwise it toasts the error and leaves the form open.
 */
package com.solritec.homeshiftingsVendor.ui.postconfirm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.BaseOrderFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import org.json.JSONException;

public class ReviewStatusFragment extends BaseOrderFragment implements View.OnClickListener
{
    private View rootView;
    private FragmentSwitchListener hostActivity;
    private Booking orderDetails;

    private MessageDialog progressDialog = null;

    @BindView(R.id.statusChangeButton)
    Button statusChangeButton;
    @BindView(R.id.additionalitems)
    EditText additionalitems;
    @BindView(R.id.additionalcharges)
    EditText additionalcharges;

    public static ReviewStatusFragment newInstance(Booking order)
    {
        ReviewStatusFragment fragment = new ReviewStatusFragment();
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
            // submitStatus runs first, so the activity may already be finishing when the dialog is
            // dismissed.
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
     * A reply that parse rejects is toasted, and the form stays open with the text already
     * entered.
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
        // The form is inflated once and cached, so text typed into the fields survives view
        // recreation for as long as the fragment instance lives.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_reviewstatus, container, false);
            // ButterKnife.bind fills the @BindView fields from rootView. It has to run after
            // inflation because it searches the inflated views.
            ButterKnife.bind(this, rootView);
            statusChangeButton = (Button) rootView.findViewById(R.id.statusChangeButton);
            additionalitems = (EditText) rootView.findViewById(R.id.additionalitems);
            additionalcharges = (EditText) rootView.findViewById(R.id.additionalcharges);
            statusChangeButton.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.hostActivity = (FragmentSwitchListener) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        orderDetails = (Booking) arg.getSerializable("order_details");
    }


    @Override
    public void onDestroyView()
    {
        // Detaches the cached view so the next onCreateView can add it to a new container.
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
                // The text is copied exactly as typed, so empty fields send empty strings.
                orderDetails.setAdditionalItems(additionalitems.getText().toString());
                orderDetails.setAdditionalCharge(additionalcharges.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("order_details", orderDetails);
                intent.putExtra("is_picked_up", "no");
                // Uses the same update code as PickupStatusFragment's completePickup; the two are
                // told apart by is_picked_up being no.
                sendDeliveryUpdate(2, intent, callback, true);
                break;
            default:
                break;

        }
    }


}
