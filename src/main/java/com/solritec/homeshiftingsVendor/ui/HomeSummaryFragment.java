/*
 * Shows five booking-count tiles for the vendor, filled from a single server request. The first
 * onCreateView inflates and caches the layout, binds tile clicks and posts a message delayed by
 * 500 ms. The handler then calls loadSummary, which runs an HttpTask GET whose results come back
 * through requestListener. On success the response goes through the app-version check, the tile
 * labels, and the host activity, in that order. A tile click asks MainNavigationActivity to open a
 * menu entry by index, and onDestroy cancels a pending delayed load.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen showing the booking summary counts.
 */
public class HomeSummaryFragment extends BaseOrderFragment implements View.OnClickListener {


    /**
     * Cached so that later onCreateView calls reuse the same view and do not schedule another
     * summary load for this fragment instance.
     */
    private View rootView = null;
    /**
     * Created lazily on the first onStart and reused for every later request.
     */
    private MessageDialog progressDialog = null;

    /**
     * These ids must match the branches in onClick and the tiles written by showSummaryCounts.
     */
    private void bindClickListeners() {
        rootView.findViewById(R.id.newOrderCount).setOnClickListener(this);
        rootView.findViewById(R.id.engagedOrderCount).setOnClickListener(this);
        rootView.findViewById(R.id.underbidOrderCount).setOnClickListener(this);
        rootView.findViewById(R.id.confirmedOrderCount).setOnClickListener(this);
        rootView.findViewById(R.id.auctioLost).setOnClickListener(this);
    }

    /**
     * Shows the update dialog only when the server's "verion_code" is strictly greater than the
     * installed versionCode (installed 12, server 13 gives a dialog; 12 and 12 gives nothing). A
     * missing key throws JSONException into onSuccess's catch, and because this check runs first,
     * the counts are then never shown.
     */
    private void checkAppVersion(JSONObject jsonData) throws JSONException {
        PackageInfo pInfo = null;
        try {
            // If the package lookup fails, the exception is caught below and only printed, so no
            // dialog appears.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            int versionCode = pInfo.versionCode;
            int versionCodeNewer = jsonData.getInt("verion_code");

            if (versionCodeNewer > versionCode) {
                String title = "Info: App Update";
                MessageDialog messageDialog = new MessageDialog(getActivity(), title, MessageDialog.DialogType.MESSAGE);
                String msg = "New version of app is avaiable on the Google Play. Kindly update it.";
                messageDialog.setMessage(msg);
                messageDialog.setPositiveButton("Update", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only APP_MODE 1 opens a store page; any other mode just shows a toast.
                        if (AppConfig.APP_MODE == 1) {
                            String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                // The market: URI is tried first, and if no installed app handles
                                // it, the web store URL is opened instead. The host activity is
                                // finished after either launch.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            getActivity().finish();
                        } else {
                            AppUtils.showToast(getActivity(), "This is test app, kindly download updated app from new link from emailed link.");
                        }
                    }
                });

                // If force_update is false, a "Later" button is added and a tap outside dismisses
                // the dialog. If it is true, no "Later" button is added, and in APP_MODE 1 the
                // dialog is also made non-cancelable.
                boolean forceUpdate = jsonData.getBoolean("force_update");
                if (!forceUpdate) {
                    messageDialog.setNegativeButton("Later", null);
                    messageDialog.setCanceledOnTouchOutside(true);
                } else {
                    if (AppConfig.APP_MODE == 1) {
                        messageDialog.setCancelable(false);
                    }
                }

                // then show the dialog
                messageDialog.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The GET request goes to BASE_URL plus the summary path with empty params. The apiId 0 is
     * passed back to each callback, and the outcome arrives in requestListener.
     */
    private void loadSummary() {
        String url = AppConfig.BASE_URL;
        url += "home-mover/get_bookings_summary/";
        Bundle params = new Bundle();
        HttpTask request = new HttpTask(getActivity(), url, params, 0, HttpTask.HttpMethod.GET);
        request.setCallback(requestListener);
        request.execute();
    }


    private HttpTask.ApiCallback requestListener = new HttpTask.ApiCallback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStart(int apiId) {
            // Reusing the single dialog avoids stacking a new progress dialog on each request.
            if (progressDialog == null) {
                progressDialog = new MessageDialog(getActivity(), null, MessageDialog.DialogType.PROGRESS);
            }
            progressDialog.show();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(Exception ex, int apiId) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppUtils.showToast(getActivity(), ex.getMessage());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(String responseString, int apiId) {
            // An exception in any step skips the steps after it and shows its message in a toast.
            try {
                ResponseParser parser = new ResponseParser();
                JSONObject jsonData = parser.parse(responseString);

                checkAppVersion(jsonData.getJSONObject("vendor_app"));
                showSummaryCounts(jsonData.getJSONObject("summary"));
                passSummaryToParent(jsonData.getJSONObject("summary"));
            } catch (Exception ex) {
                AppUtils.showToast(getActivity(), ex.getMessage());
                ex.printStackTrace();
            }


            // The dismissal sits after the try/catch so the dialog closes whether parsing
            // succeeded or failed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The five counts are read with getString, which also accepts numeric JSON values. Each tile
     * becomes its label, a line break, and the count in parentheses in the app color; a count of 3
     * shows as "(3)".
     */
    private void showSummaryCounts(JSONObject summary) throws JSONException {
        String newOrderCount = summary.getString("new_order_count");
        String engagedOrderCount = summary.getString("engaged_order_count");
        String underBidOrderCount = summary.getString("under_bid_count");
        String confirmedCount = summary.getString("confirmed_count");
        String lostOrderCount = summary.getString("auctions_lost_count");


        Resources resources = getResources();
        String appColor = resources.getString(R.color.app_color); // color as a string, alpha prefix dropped below
        // A color string of 8 or more characters is taken to carry an alpha prefix, and its first
        // "ff" is removed, so "#ff1e88e5" becomes "#1e88e5". A 7-character "#rrggbb" value is left
        // unchanged.
        if (appColor.length() >= 8) {
            appColor = appColor.replaceFirst("ff", "");
        }

        TextView tv = (TextView) rootView.findViewById(R.id.newOrderCount);
        String s = resources.getString(R.string.new_orders) + "<br><font color=\"" + appColor + "\">(" + newOrderCount + ")</font>";
        tv.setText(Html.fromHtml(s));
        tv = (TextView) rootView.findViewById(R.id.engagedOrderCount);
        s = resources.getString(R.string.engaged_orders) + "<br><font color=\"" + appColor + "\">(" + engagedOrderCount + ")</font>";
        tv.setText(Html.fromHtml(s));
        tv = (TextView) rootView.findViewById(R.id.underbidOrderCount);
        s = resources.getString(R.string.under_bid) + "<br><font color=\"" + appColor + "\">(" + underBidOrderCount + ")</font>";
        tv.setText(Html.fromHtml(s));
        tv = (TextView) rootView.findViewById(R.id.confirmedOrderCount);
        s = resources.getString(R.string.confirmed) + "<br><font color=\"" + appColor + "\">(" + confirmedCount + ")</font>";
        tv.setText(Html.fromHtml(s));

        tv = (TextView) rootView.findViewById(R.id.auctioLost);
        s = resources.getString(R.string.auction_lost) + "<br><font color=\"" + appColor + "\">(" + lostOrderCount + ")</font>";
        tv.setText(Html.fromHtml(s));
    }

    /**
     * The summary reaches the host only when it is a MainNavigationActivity, through
     * setPartnerInfo; any other host just gets a debug log.
     */
    private void passSummaryToParent(JSONObject summary) {
        if (getActivity() instanceof MainNavigationActivity) {
            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
            activity.setPartnerInfo(summary);
        } else {
            AppUtils.logDebug("Parent is not a HomeTabFragment Instance");
        }
    }

    /**
     * Every message starts a load whatever its contents. The message posted below uses what = 1 so
     * that onDestroy can remove it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadSummary();
        }

    };

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_screen_grid, null, false);
            bindClickListeners();

            // load the summary shortly after the view is created
            Message msg = Message.obtain();
            // obj is not read by handleMessage.
            msg.obj = this;
            msg.what = 1;
            handler.sendMessageDelayed(msg, 500);
        }

        // check if the fragment is already attached to a parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The cached view may still be attached to the container from an earlier onCreateView.
        // Returning it while it still has a parent would make adding it again throw
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes a delayed load that has not fired yet, for example when the fragment is
        // destroyed within 500 ms of creation.
        handler.removeMessages(1);
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each branch matches either a container id or a count tile id and passes a fixed menu
        // index: 4 new, 5 engaged, 6 under bid, 7 confirmed, 15 auctions lost. Hosts that are not
        // MainNavigationActivity ignore the click.
        if (v.getId() == R.id.relNeworder || v.getId() == R.id.newOrderCount) {
            if (getActivity() instanceof MainNavigationActivity) {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                activity.selectItem(4);
            }
        } else if (v.getId() == R.id.relEngaged || v.getId() == R.id.engagedOrderCount) {
            if (getActivity() instanceof MainNavigationActivity) {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                activity.selectItem(5);
            }
        } else if (v.getId() == R.id.relUnderbid || v.getId() == R.id.underbidOrderCount) {
            if (getActivity() instanceof MainNavigationActivity) {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                activity.selectItem(6);
            }
        } else if (v.getId() == R.id.relConf || v.getId() == R.id.confirmedOrderCount) {
            if (getActivity() instanceof MainNavigationActivity) {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                activity.selectItem(7);
            }
        } else if (v.getId() == R.id.auctioLost) {
            if (getActivity() instanceof MainNavigationActivity) {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                activity.selectItem(15);
            }
        }
    }

}
