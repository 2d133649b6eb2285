/*
 * Lists bookings with a status message in the shared bookings_list_item layout, using
 * ArrayAdapter's own list as the data source. On every bind it hides the bid count, customer name,
 * item list and pickup date. It puts the message in the remaining-time text. Bookings whose status
 * is not a cancellation get an awarded-to-another-mover message with the accepted amount.
 * Cancelled ones get the stored reason or a default text.
 */
package com.solritec.homeshiftingsVendor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.object.Booking;

import java.util.List;

import org.json.JSONException;

public class BookingListAdapter extends ArrayAdapter<Booking> {

    private Context context;
    private LayoutInflater inflater;


    /**
     * resource only goes to ArrayAdapter; getView inflates bookings_list_item whatever is passed
     * here.
     */
    public BookingListAdapter(Context context, int resource, List<Booking> bookings) {
        super(context, resource, bookings);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookings_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem comes from ArrayAdapter and reads the list given to the constructor.
        Booking item = getItem(position);

        viewHolder.pickupAddress.setText(item.getPickupAddress().getArea());
        // Needs at least one drop address; only the first one's area is shown.
        viewHolder.dropAddress.setText(item.getDropAddresses().get(0).getArea());
        viewHolder.bookingId.setText(item.getBookingId());
        // These parts are hidden on every bind. The item list and the pickup date are hidden
        // through their parent containers, so the whole container collapses.
        viewHolder.bidsCount.setVisibility(View.GONE);
        viewHolder.customerName.setVisibility(View.GONE);
        ((ViewGroup) viewHolder.itemList.getParent()).setVisibility(View.GONE);
        ((ViewGroup) viewHolder.pickupDate.getParent()).setVisibility(View.GONE);

        // Any status value containing the substring CANCEL takes the cancellation branch; every
        // other status gets the awarded message.
        if (!item.getStatus().getStatusValue().contains("CANCEL")) {
            String remaining = null;
            try {
                // If looking up accepted_bid_amount throws, the message is shown without an
                // amount.
                remaining = "Awarded to another Mover at Rs. " + item.getJsonValue("accepted_bid_amount");
            } catch (JSONException e) {
                e.printStackTrace();
                remaining = "Awarded to another Mover";
            }
            viewHolder.remainingTime.setText(remaining);

        } else {

            // The default text stays unless additional info has a non-null reason; a lookup
            // exception also keeps the default.
            String cancelled = "Cancelled on request from user";
            try {
                if (item.getAdditionInfoValue("reason") != null) {
                    cancelled = item.getAdditionInfoValue("reason");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewHolder.remainingTime.setText(cancelled);
        }


        return convertView;
    }

    private class ViewHolder {
        TextView bookingId;
        TextView pickupAddress;
        TextView customerName;
        TextView dropAddress;
        TextView remainingTime;
        TextView bidsCount;
        RelativeLayout statusBar;
        TextView pickupDate;
        TextView itemList;

        public ViewHolder(View convertView) {
            pickupAddress = (TextView) convertView.findViewById(R.id.txtPickupAddress);
            dropAddress = (TextView) convertView.findViewById(R.id.txtDropAddress);
            remainingTime = (TextView) convertView.findViewById(R.id.txtRemaingTime);
            bidsCount = (TextView) convertView.findViewById(R.id.txtBidsCount);
            statusBar = (RelativeLayout) convertView.findViewById(R.id.status_bar);
            bookingId = (TextView) convertView.findViewById(R.id.txtBookingId);
            customerName = (TextView) convertView.findViewById(R.id.txtCustomerName);
            itemList = (TextView) convertView.findViewById(R.id.txtItemList);
            pickupDate = (TextView) convertView.findViewById(R.id.txtPickupDate);
        }
    }
}
