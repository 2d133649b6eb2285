/*
 * Hosts two tab buttons, "Orders" and "Updates", which swap a frame between HomeSummaryFragment
 * and OrderSummaryFragment. The first onCreateView inflates and caches the layout, wires the
 * buttons and shows the summary tab. currentFragment records which fragment is in the frame, so a
 * click replaces it only when the other tab is chosen. Both child fragments are created on first
 * use and then reused.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solritec.homeshiftingsVendor.R;

/**
 * Order Tabs (Orders, Updates)
 */
public class OrderTabsFragment extends BaseOrderFragment implements View.OnClickListener {

    /**
     * Track current Tab
     */
    private Fragment currentFragment;
    private Button detailTab;
    /**
     * Reusing this instance keeps its cached rootView, so going back to the Orders tab does not
     * schedule a new summary load.
     */
    private HomeSummaryFragment detailFragment;
    private Button statusTab;
    private OrderSummaryFragment statusFragment;
    private View rootView = null;

    private void setupTabs() {
        detailTab = (Button) rootView.findViewById(R.id.btnTabDetail);
        statusTab = (Button) rootView.findViewById(R.id.btnTabStatus);

        detailTab.setOnClickListener(this);
        statusTab.setOnClickListener(this);

        detailTab.setText("Orders");
        statusTab.setText("Updates");

        // The layout's own top navigation bar is hidden while it is used as a tab host.
        rootView.findViewById(R.id.topNavigationBarId).setVisibility(View.GONE);

        // by default open first tab
        detailFragment = new HomeSummaryFragment();
        currentFragment = detailFragment;

        // The replace goes through the activity's support FragmentManager, so the tab fragment is
        // registered with the activity rather than as a child of this fragment.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frag_chooser_frame_layout, currentFragment).commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and tab setup run once per instance, so the initial summary fragment is
        // committed only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_chooser_activity_layout, null, false);
            setupTabs();
        }

        // check if the fragment is already attached to a parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (v.getId() == R.id.btnTabDetail) {
            // The selected tab's text uses app_color and the other tab's text gray_mid_light; both
            // backgrounds stay white.
            detailTab.setTextColor(getResources().getColor(R.color.app_color));
            statusTab.setTextColor(getResources().getColor(R.color.gray_mid_light));
            detailTab.setBackgroundResource(R.color.white);
            statusTab.setBackgroundResource(R.color.white);

            // The instanceof check skips a redundant replace when the summary is already shown.
            if (currentFragment == null || !(currentFragment instanceof HomeSummaryFragment)) {
                if (detailFragment == null) {
                    detailFragment = new HomeSummaryFragment();
                }
                currentFragment = detailFragment;
                fragmentManager.beginTransaction().replace(R.id.frag_chooser_frame_layout, currentFragment).commit();
            }
        } else if (v.getId() == R.id.btnTabStatus) {
            statusTab.setTextColor(getResources().getColor(R.color.app_color));
            detailTab.setTextColor(getResources().getColor(R.color.gray_mid_light));

            statusTab.setBackgroundResource(R.color.white);
            detailTab.setBackgroundResource(R.color.white);

            // Same as the Orders branch, but for OrderSummaryFragment, which is created on the
            // first Updates click.
            if (currentFragment == null || !(currentFragment instanceof OrderSummaryFragment)) {
                if (statusFragment == null) {
                    statusFragment = new OrderSummaryFragment();
                }
                currentFragment = statusFragment;
                fragmentManager.beginTransaction().replace(R.id.frag_chooser_frame_layout, currentFragment).commit();
            }
        }
    }

}
