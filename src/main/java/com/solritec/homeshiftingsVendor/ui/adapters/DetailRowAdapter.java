/*
 * Shows ConsignmentItem entries in detail_row rows with item, quantity, detachable and fragile
 * columns. Each row is recycled through a ViewHolder kept in its tag. The item column is parsed as
 * HTML, and the other three columns are set as plain text.
 */
package com.solritec.homeshiftingsVendor.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.object.ConsignmentItem;

import java.util.ArrayList;

public class DetailRowAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reflects
	 * later changes the caller makes to it.
	 */
	ArrayList<ConsignmentItem> items = new ArrayList<ConsignmentItem>();

	public DetailRowAdapter(Context context, ArrayList<ConsignmentItem> items) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

	}

	public ConsignmentItem getDetail(int location) {
		return items.get(location);
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		// Delegates to getDetail, so an out-of-range position throws from ArrayList.get.
		return getDetail(location);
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
			convertView = inflater.inflate(R.layout.detail_row, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ConsignmentItem item = getDetail(position);
		
		// Html.fromHtml renders any markup in the item details as styled text instead of showing
		// the tags.
		viewHolder.item.setText(Html.fromHtml(item.getItemDetails()));
		viewHolder.quantity.setText(item.getQuantity());
		viewHolder.detachable.setText(item.getDetachable());
		viewHolder.fragile.setText(item.getFragile());
		
		return convertView;
	}

	private class ViewHolder {
		TextView item;
		TextView quantity;
		TextView detachable;
		TextView fragile;

		public ViewHolder(View convertView) {
			item = (TextView) convertView.findViewById(R.id.txtItem);
			quantity = (TextView) convertView.findViewById(R.id.txtQty);
			detachable = (TextView) convertView.findViewById(R.id.txtDetachable);
			fragile = (TextView) convertView.findViewById(R.id.txtFragile);
            
		}
	}


}
