/*
 * Shows six order-status counts taken from the partner info held by MainNavigationActivity, each
 * as a tile with its label and a colored count. onCreateView builds the view once, fills it in
 * setupViews and reuses it on later calls. Tapping a tile asks the activity to open menu item 9
 * through 14. When the host is another activity, counts are not shown and taps do nothing.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryFragment extends BaseOrderFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Cached view kept across onCreateView calls, so it is inflated and filled only once per
	 * fragment instance.
	 */
	private View summaryView = null;
	private GridView gridView = null;
	
	private void setupViews() {
		
		// Every child of the grid gets this fragment as click listener; onClick acts only on the
		// six tile ids.
		GridLayout layout = (GridLayout)summaryView.findViewById(R.id.update_statues_home_screen);
		
		for(int i = 0; i < layout.getChildCount(); i++){
			layout.getChildAt(i).setOnClickListener(this);
		}
		
		JSONObject summary = null;
		
		
		// Counts come from the activity's partner info; when it is null, or the host is another
		// activity, the tiles keep their layout text.
		if(getActivity() instanceof MainNavigationActivity){
			MainNavigationActivity activity = (MainNavigationActivity) getActivity();
			summary = activity.getPartnerInfo();
			if(summary != null){
				try {
					AppUtils.logDebug("Summary : " + summary.toString());
					showSummary(summary);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}	
		}
		
		 
		
	}
	
	private void showSummary(JSONObject response) throws JSONException {

		// getString throws JSONException when a key is absent, so all six keys must be present.
		String accepted_count = response.getString("accepted_count");
		String picked_up_count = response.getString("picked_up_count");
		String dispatched_count = response.getString("dispatched_count");
		String arrived_count = response.getString("arrived_count");
		String completed_count = response.getString("completed_count");
		String cancelled_confirmed_count = response.getString("cancelled_confirmed_count");
		
		Resources resources = getResources();
		String txtColor = resources.getString(R.color.app_color);
		
		// Removes the first "ff" in the color string, so "#ffaabbcc" becomes "#aabbcc" for the
		// font tag; shorter strings are used as they are.
		if (txtColor.length() >= 8) {
            txtColor = txtColor.replaceFirst("ff", "");
        }
		
		TextView tv_accepted = (TextView) summaryView.findViewById(R.id.tv_accepted);
		// Each tile shows its label, a line break, then the count in parentheses in the app color,
		// rendered from HTML.
		tv_accepted.setText(Html.fromHtml(resources.getString(R.string.accepted_txt) + "<br>" + "<font color=\"" + txtColor + "\">(" + accepted_count + ")</font>"));
		
		TextView tv_picked_up = (TextView) summaryView.findViewById(R.id.tv_picked_up);
		tv_picked_up.setText(Html.fromHtml(resources.getString(R.string.picked_up_txt) + "<br>" + "<font color=\"" + txtColor + "\">(" + picked_up_count + ")</font>"));
		
		TextView tv_dispatched = (TextView) summaryView.findViewById(R.id.tv_dispatched);
		tv_dispatched.setText(Html.fromHtml(resources.getString(R.string.dispatched_txt) + "<br>" + "<font color=\"" + txtColor + "\">(" + dispatched_count + ")</font>"));		
		
		TextView tv_arrived = (TextView) summaryView.findViewById(R.id.tv_arrived);
		tv_arrived.setText(Html.fromHtml(resources.getString(R.string.arrived_txt) + "<br>" + "<font color=\"" + txtColor + "\">(" + arrived_count + ")</font>"));
		
		TextView tv_delivered = (TextView) summaryView.findViewById(R.id.tv_delivered);
		tv_delivered.setText(Html.fromHtml(resources.getString(R.string.delivered_txt) + "<br>" + "<font color=\"" + txtColor + "\">(" + completed_count + ")</font>"));
		
		TextView tv_cancelled = (TextView) summaryView.findViewById(R.id.tv_cancelled);
		tv_cancelled.setText(Html.fromHtml(resources.getString(R.string.cancelled_post_confirm_txt) + "<br>" + "<font color=\"" + txtColor + "\">(" + cancelled_confirmed_count + ")</font>"));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, and setupViews runs only on this first call.
		if (summaryView == null) {
            summaryView = inflater.inflate(R.layout.updates_required_list_screen, null, false);
            setupViews();
        }

        // A view still attached to an earlier container must be detached before it is returned
        // again, or adding it to the new container fails.
        ViewGroup parent = (ViewGroup) summaryView.getParent();
        if (parent != null) {
            parent.removeView(summaryView);
        }
        
		return summaryView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		
		// Each tile id maps to one menu index in the host activity: accepted 9, picked up 10,
		// dispatched 11, arrived 12, delivered 13, cancelled 14.
		if(v.getId() == R.id.tv_accepted){
			if(getActivity() instanceof MainNavigationActivity){
				MainNavigationActivity activity = (MainNavigationActivity) getActivity();
				activity.selectItem(9);
			}
			
		}
		else if(v.getId() == R.id.tv_picked_up){
			if(getActivity() instanceof MainNavigationActivity){
				MainNavigationActivity activity = (MainNavigationActivity) getActivity();
				activity.selectItem(10);
			}
		}
		else if(v.getId() == R.id.tv_dispatched){
			if(getActivity() instanceof MainNavigationActivity){
				MainNavigationActivity activity = (MainNavigationActivity) getActivity();
				activity.selectItem(11);
			}
		}
		else if(v.getId() == R.id.tv_arrived){
			if(getActivity() instanceof MainNavigationActivity){
				MainNavigationActivity activity = (MainNavigationActivity) getActivity();
				activity.selectItem(12);
			}
		}
		else if(v.getId() == R.id.tv_delivered){
			if(getActivity() instanceof MainNavigationActivity){
				MainNavigationActivity activity = (MainNavigationActivity) getActivity();
				activity.selectItem(13);
			}
		}
		else if(v.getId() == R.id.tv_cancelled){
			if(getActivity() instanceof MainNavigationActivity){
				MainNavigationActivity activity = (MainNavigationActivity) getActivity();
				activity.selectItem(14);
			}
		}
		
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}



}
