/*
 * Hosts the post-confirmation workflow for the booking in the "order_details" extra, showing a
 * status fragment or the order details in R.id.framedispatchprocess, switched by two tab buttons.
 * onCreate picks the first status fragment from the order's status, its pickup date and an
 * optional "type" extra. The status fragments then move the flow on through switchFragment, which
 * replaces the container and records a back-stack entry. currentFragment is what setFragmentShown
 * puts in the container next, and statusFragment is what the status tab returns to.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.listener.FragmentSwitchListener;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.postconfirm.DeliveryPendingFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.DispatchConfirmFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.DispatchMapFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.DispatchPendingFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.PickupSlotFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.PickupStatusFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.ReviewStatusFragment;
import com.solritec.homeshiftingsVendor.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDispatchActivity extends AppCompatActivity implements View
        .OnClickListener, FragmentSwitchListener {
    /**
     * Read once in onCreate. Every fragment created here receives this same booking reference.
     */
    private Booking order;
    ImageView backButton;
    TextView reviewLabel;
    private Button detailTabButton;
    private Button statusTabButton;
    private Fragment detailFragment;
    private Fragment statusFragment;
    private Fragment currentFragment;

    /**
     * Holds the "type" extra, or stays empty when it is absent. Only "arrived" changes the
     * in-transit choice in createInitialFragment.
     */
    private String dispatchType = "";

    /**
     * shown=true adds the fragment for the first display, and false replaces whatever the
     * container holds. Neither adds a back-stack entry, so tab switches are not undone by back. A
     * null currentFragment commits nothing.
     */
    private void setFragmentShown(boolean shown) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            if (shown) {
                transaction.add(R.id.framedispatchprocess, currentFragment);
            } else {
                transaction.replace(R.id.framedispatchprocess, currentFragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void switchFragment(int position) {
        // Maps step codes to fragments: 2 pickup status, 3 review status, 5 dispatch confirm, 6
        // dispatch map, 7 dispatch pending, 8 pickup slot. Each new step also becomes
        // statusFragment for the status tab, and back returns to the previous step. Any other code
        // leaves the transaction uncommitted and nothing changes.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 3:
                currentFragment = statusFragment = ReviewStatusFragment.newInstance(order);
                transaction.replace(R.id.framedispatchprocess, currentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 2:
                currentFragment = statusFragment = PickupStatusFragment.newInstance(order);
                transaction.replace(R.id.framedispatchprocess, currentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case 8:
                currentFragment = statusFragment = PickupSlotFragment.newInstance(order);
                transaction.replace(R.id.framedispatchprocess, currentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case 5:
                currentFragment = statusFragment = DispatchConfirmFragment.newInstance(order);
                transaction.replace(R.id.framedispatchprocess, currentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 6:
                currentFragment = statusFragment = DispatchMapFragment.newInstance(order);
                transaction.replace(R.id.framedispatchprocess, currentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 7:
                currentFragment = statusFragment = DispatchPendingFragment.newInstance(order);
                transaction.replace(R.id.framedispatchprocess, currentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing transition uses the stay and slide_up_down
        // animations.
        overridePendingTransition(R.anim.stay, R.anim.slide_up_down);
    }

    /**
     * Chooses the first screen from the order state, checked in this order: completed or marked
     * for completion, then picked up, then in transit, then payment completed. Anything else goes
     * to the pickup fragments. It touches views, so it must run after setContentView.
     */
    public Fragment createInitialFragment() {
        Fragment fragment = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (order.getStatus().getCode().equals(Booking.OrderStatus
                .COMPLETED.getCode()) || order.isMarkedForCompletion()) {
            // Only the details are shown for a finished order, so the tab row is hidden.
            findViewById(R.id.tabButtonContainer).setVisibility(View.GONE);
            fragment = OrderDetailsFragment.newInstance(order);
        } else if (order.getStatus().getCode().equals(Booking.OrderStatus.PICKED_UP.getCode()) || (order
                .getStatus().getCode().equals(Booking.OrderStatus.VENDOR_BOOKED.getCode()) || order.getStatus().getCode()
                .equals(Booking.OrderStatus.DETAILS_FORWARDED.getCode())) && order.isMarkedAsPickedUp()) {
            // Reached when the status is PICKED_UP, or when it is VENDOR_BOOKED or
            // DETAILS_FORWARDED and the order is marked picked up. && binds tighter than ||, so
            // PICKED_UP does not need the flag.
            fragment = DispatchConfirmFragment.newInstance(order);
        } else if (order.getStatus().getCode().equals(Booking.OrderStatus.IN_TRANSIT.getCode())) {
            if (dispatchType.equals("arrived")) {
                fragment = DeliveryPendingFragment.newInstance(order);
            } else {
                fragment = DispatchPendingFragment.newInstance(order);
            }
        }else if (order.getStatus().getCode().equals(Booking.OrderStatus.PAYMENT_COMPLETED.getCode())) {
            findViewById(R.id.tabButtonContainer).setVisibility(View.GONE);
            fragment = OrderDetailsFragment.newInstance(order);
        } else {
            try {
                // Both dates go through yyyy-MM-dd, which drops the time of day, so equals and
                // before compare calendar days. An unparsable pickup date falls through to
                // PickupSlotFragment.
                Date pickupDate =sdf.parse(order.getPickupDate());
                Date today = sdf.parse(DateUtils.formatCurrentDate("yyyy-MM-dd"));
                // A pickup date of today or earlier, or any vendor time slots already set, opens
                // pickup status. For example, a future date with no slots reaches the pickup slot
                // fragment.
                if(pickupDate.equals(today) || pickupDate.before(today)||order.getVendorTimeSlots().size()>0){
                    return PickupStatusFragment.newInstance(order);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            fragment = PickupSlotFragment.newInstance(order);
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btnTabStatus:
                statusTabButton.setTextColor(getResources().getColor(R.color.app_color));
                detailTabButton.setTextColor(getResources().getColor(R.color.gray_mid_light));
                statusTabButton.setBackgroundResource(R.color.white);
                detailTabButton.setBackgroundResource(R.color.white);
                // Restores the last status step, set by onCreate or switchFragment, by replacing
                // the container's contents.
                currentFragment = statusFragment;
                setFragmentShown(false);
                break;
            case R.id.btnTabDetail:
                detailTabButton.setTextColor(getResources().getColor(R.color.app_color));
                statusTabButton.setTextColor(getResources().getColor(R.color.gray_mid_light));
                detailTabButton.setBackgroundResource(R.color.white);
                statusTabButton.setBackgroundResource(R.color.white);
                // The details fragment is built once, from the same "order_details" extra, and
                // reused on later taps. Without the extra, its arguments bundle is empty.
                if (detailFragment == null) {
                    OrderDetailsFragment detailFragment = new OrderDetailsFragment();
                    Bundle bundle = new Bundle();
                    if (getIntent().hasExtra("order_details")) {
                        bundle.putSerializable("order_details", getIntent().getSerializableExtra
                                ("order_details"));
                    }
                    detailFragment.setArguments(bundle);
                    this.detailFragment = detailFragment;
                }

                currentFragment = detailFragment;
                setFragmentShown(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_dispatchprocess);
        detailTabButton = findViewById(R.id.btnTabDetail);
        statusTabButton = findViewById(R.id.btnTabStatus);
        // Must come before reviewLabel and createInitialFragment, which both read order.
        order = (Booking) getIntent().getSerializableExtra("order_details");

        if (getIntent().hasExtra("type")) {
            dispatchType = getIntent().getStringExtra("type");
        }

        reviewLabel = findViewById(R.id.lbl_review);
        reviewLabel.setText(order.getBookingId());
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        detailTabButton.setOnClickListener(this);
        statusTabButton.setOnClickListener(this);
        // On first creation the initial fragment is added. After recreation the FragmentManager
        // restores the shown fragment itself, so only statusFragment is rebuilt for the status
        // tab, and currentFragment stays null until a tab is tapped.
        if (savedInstanceState == null) {
            currentFragment = statusFragment = createInitialFragment();
            setFragmentShown(true);
        } else {
            statusFragment = createInitialFragment();
        }
    }
}
