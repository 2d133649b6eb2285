/*
 * Lists OptionItem bids in bid_row_list rows for a ListView, recycling each row through a
 * ViewHolder stored in its tag. The adapter keeps the caller's list reference, so changes to that
 * list appear after a data-set-changed notification. A selected item gets the app colour on its
 * bottom divider, and any other item gets dark gray.
 */
package com.solritec.homeshiftingsVendor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.object.OptionItem;

import java.util.ArrayList;

public class BidAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<OptionItem> bids = new ArrayList<OptionItem>();

	public BidAdapter(Context context, ArrayList<OptionItem> bids) {
		this.bids = bids;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

	}

	public OptionItem getBid(int location) {
		return bids.get(location);
	}


	@Override
	public int getCount() {
		return bids.size();
	}

	@Override
	public Object getItem(int location) {
		// Delegates to getBid, so an out-of-range position throws from ArrayList.get.
		return getBid(location);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Child views are looked up only for newly inflated rows; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bid_row_list, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OptionItem item = getBid(position);
		
		// OptionItem fields fill the columns as follows: icon goes to the name, value to the
		// lowest bid, id to the time and description to the truck load.
		viewHolder.name.setText(item.getIcon());
		viewHolder.lowest.setText(item.getValue());
		viewHolder.time.setText(item.getId());
		viewHolder.truckLoad.setText(item.getDescription());
		
		// The colour is reset on every bind, so a recycled row never keeps another item's selected
		// colour.
		int color = context.getResources().getColor(R.color.gray_dark);

		if(item.isSelected()){
			color = context.getResources().getColor(R.color.app_color);
		}

		viewHolder.bottomDivider.setBackgroundColor(color);

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView lowest;
		TextView time;
		TextView bottomDivider;
		TextView truckLoad;

		public ViewHolder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.txtName);
			lowest = (TextView) convertView.findViewById(R.id.txtLowest);
			time = (TextView) convertView.findViewById(R.id.txtTime);
            bottomDivider = (TextView) convertView.findViewById(R.id.bottom_divider);
			truckLoad = (TextView) convertView.findViewById(R.id.txtTruckLoad);
            
		}
	}


}
