/*
 * Binds Booking objects to bookings_list_item rows and formats most values as HTML, wrapping each
 * value in a font tag with the gray colour resource. Each row shows the pickup area, the first
 * drop area, the booking id and the pickup date, followed by a mode-specific section. In normal
 * mode that section is the auction countdown or status with a bid count or bid difference, or the
 * bid amount for orders between payment-completed and completed. In feedback mode it is the
 * accepted bid amount. A vendor star rating and a pending-update reason are added when present.
 * setFilter and setBookings affect the next getView calls.
 */
package com.solritec.homeshiftingsVendor.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Booking> bookings = new ArrayList<Booking>();
	
	/**
	 * Fixed at construction; true replaces the expiry and bid-count section with the accepted bid
	 * amount.
	 */
	private boolean feedbackMode = false;
	/**
	 * Only the value "underbid" changes rendering: it shows the bid difference instead of the bid
	 * count when a difference exists.
	 */
	private String filter = "";

	public BookingAdapter(Context context, ArrayList<Booking> bookings) {
		this.bookings = bookings;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

	}

	public BookingAdapter(Context context, ArrayList<Booking> bookings, boolean feedbackMode) {
		this.bookings = bookings;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.feedbackMode = feedbackMode;
	}

	public Booking getBooking(int location) {
		return bookings.get(location);
	}

	public void setFilter(String filter){
		this.filter = filter;
	}

	/**
	 * Only swaps the list reference; the ListView redraws only after the adapter is notified.
	 */
	public void setBookings(ArrayList<Booking> bookings) {
		this.bookings = bookings;
	}


	@Override
	public int getCount() {
		return bookings.size();
	}

	@Override
	public Object getItem(int location) {
		return getBooking(location);
	}

	@Override
	public long getItemId(int position) {
		return 0;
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
        Booking item = getBooking(position);

        viewHolder.pickupAddress.setText(item.getPickupAddress().getArea());
        // Needs at least one drop address; only the first one's area is shown.
        viewHolder.dropAddress.setText(item.getDropAddresses().get(0).getArea());
        viewHolder.bookingId.setText(item.getBookingId());

        // INVISIBLE rather than GONE, so the name keeps its space in the row layout.
        if (item.isInProgress()) {
            viewHolder.customerName.setVisibility(View.VISIBLE);
            viewHolder.customerName.setText(item.getCustomerName());

        } else {
            viewHolder.customerName.setVisibility(View.INVISIBLE);
        }

        // strip the alpha part so the color can be used in a <font> tag
        String color = context.getString(R.color.gray);
        // A value such as "#ff808080" (9 characters) becomes "#808080"; a 7-character value such
        // as "#808080" is left unchanged.
        if (color.length() >= 8)
            color = color.replaceFirst("ff", "");
        String itemDetails;
        String itemList;
        // The items line appears only for vehicle-shifting bookings and is removed from the layout
        // otherwise.
        if (item.isVehicleShifting()) {
            viewHolder.itemList.setVisibility(View.VISIBLE);
            itemList = "Items:  <font color=\"" + color + "\">" + item.getItemsSummary() + "</font>";

            viewHolder.itemList.setText(Html.fromHtml(itemList));
        } else {
            viewHolder.itemList.setVisibility(View.GONE);
        }

        String journeyDate;
        try {
            // DateUtils reformats the journey date between these two patterns; if parsing fails,
            // the raw stored string is shown instead.
            journeyDate = DateUtils.convertDateFormat(item.getJourneyDate(), "dd MMMM yyyy", "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
            journeyDate = item.getJourneyDate();
        }
        itemDetails = context.getResources().getString(R.string.order_list_item_pickup_date) + " <font color=\"" + color + "\">" + journeyDate + "</font>";
        viewHolder.pickupDate.setText(Html.fromHtml(itemDetails));

        if (!feedbackMode) {
            String time;

            // These defaults stay in place if reading the auction end time throws before timestamp
            // is assigned.
            String timestamp = null;
            String dateFormat = "yyyy-MM-dd";
            try {
            	timestamp = item.getAdditionInfoValue("expected_auction_end_at");
            	timestamp = DateUtils.normalizeIsoTimezone(timestamp);
            	// The pattern switches to the zoned one only after both the lookup and the
            	// normalisation return, so a throw from either keeps the plain date pattern.
            	dateFormat ="yyyy-MM-dd'T'HH:mm:ssZ";
            } catch (JSONException e) {
                e.printStackTrace();
            }  catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // fall back to the journey date when no auction end time is known
                if (timestamp == null) {
                    // A null result, whether returned or caused by a throw, falls back to the
                    // journey date parsed with the plain pattern.
                    timestamp = item.getJourneyDate();
                    dateFormat = "yyyy-MM-dd";
                }
            }

            // Measures from the chosen timestamp to the current time, formatted as text by
            // DateUtils.
            time = DateUtils.formatTimeDifference(
                    timestamp,
                    dateFormat,
                    Calendar.getInstance().getTimeInMillis()
            );

            // The countdown is shown only while the auction has started; any other auction status
            // shows its API value instead.
            time  = item.getAuctionStatus() == Booking.AuctionStatus.AUCTION_STARTED ? time : item.getAuctionStatus().getApiValue();

            // Orders whose status order falls between the PAYMENT_COMPLETED and COMPLETED codes,
            // inclusive, show the bid amount and hide the bid count.
            if (item.getStatus().getOrder() >= Booking.OrderStatus.PAYMENT_COMPLETED.getCode() &&
                    item.getStatus().getOrder() <= Booking.OrderStatus.COMPLETED.getCode()) {

                // Stays empty if the amount lookup throws, leaving only the label.
                String bidAmount = "";
                try {
                    bidAmount = item.getAmountByType("amount").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDetails = "Bid Amount : " + "<font color=\"" + color + "\">" + bidAmount + "</font>";
                viewHolder.remainingTime.setText(Html.fromHtml(itemDetails));

                viewHolder.bidsCount.setVisibility(View.GONE);
            } else {
                itemDetails = context.getResources().getString(R.string.order_list_item_expiry_date) + " <font color=\"" + color + "\">" + time + "</font>";
                viewHolder.remainingTime.setText(Html.fromHtml(itemDetails));

                String bidCount;
                // Under the underbid filter, a non-empty difference gives "Difference: <value>";
                // otherwise the row shows the count, for example "3 bids".
                if (this.filter.equals("underbid") && !item.getBidDifference().equals("")) {
                    bidCount = "Difference: " + "<font color=\"" + color + "\">" + item.getBidDifference() + "</font>";

                } else {
                    bidCount = item.getBidCount() + " bids";
                    bidCount = " <font color=\"" + color + "\">" + bidCount + "</font>";
                }

                // Set to VISIBLE explicitly because a recycled row may have had it hidden by the
                // paid branch above.
                viewHolder.bidsCount.setVisibility(View.VISIBLE);
                viewHolder.bidsCount.setText(Html.fromHtml(bidCount));
            }

        } else {
            // feedbackMode is fixed for the adapter, so rows in this mode keep the status bar
            // hidden for their whole life.
            viewHolder.statusBar.setVisibility(View.GONE);

            try {
                JSONObject bid;
                // accepted_bid holds a JSON string, parsed here to read its amount; if it is
                // malformed, the amount view is left as it was.
                bid = new JSONObject(item.getJsonValue("accepted_bid"));

                String bidAmount = bid.getString("amount");

                bidAmount = context.getResources().getString(R.string.order_list_item_amount) + " <font color=\"" + color + "\">" + bidAmount + "</font>";
                viewHolder.bidAmount.setText(Html.fromHtml(bidAmount));
                viewHolder.bidAmount.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppUtils.logDebug("Booking ID = " + item.getBookingId());
        AppUtils.logDebug("Feedback = " + item.getVendorRating("star_rating"));
        // Any vendor star rating turns on the feedback bar; the value must parse as an integer, or
        // parseInt throws.
        if (item.getVendorRating("star_rating") != null) {
            viewHolder.feedbackBar.setVisibility(View.VISIBLE);

            int rating = Integer.parseInt(item.getVendorRating("star_rating"));

            // Colours five stars: indexes below the rating are yellow and the rest are grey, so a
            // rating of 3 gives three yellow and two grey. feedbackRating must hold at least five
            // ImageView children.
            for (int i = 0; i < 5; i++) {
                if (i < rating)
                    ((ImageView) viewHolder.feedbackRating.getChildAt(i)).setImageResource(R.drawable.star_yellow);
                else
                    ((ImageView) viewHolder.feedbackRating.getChildAt(i)).setImageResource(R.drawable.star_grey);
            }


            // The text is cleared when there is no comment, so a recycled row never shows another
            // booking's feedback.
            if (item.getVendorRating("visible_feedback_comment_for_vendor") != null)
            	viewHolder.feedbackValue.setText(item.getVendorRating("visible_feedback_comment_for_vendor"));
            else
            	viewHolder.feedbackValue.setText("");
        } else {
            viewHolder.feedbackBar.setVisibility(View.GONE);
        }

		// An empty what-to-update value hides the reason container; any other value is shown after
		// the label.
		if (item.getWhatToUpdate().equals("")) {
			viewHolder.dueUpdateReasonContainer.setVisibility(View.GONE);
		} else {
			viewHolder.dueUpdateReasonContainer.setVisibility(View.VISIBLE);
			itemDetails =  context.getString(R.string.order_list_what_to_update) + " <font color=\"" + color + "\">" + item.getWhatToUpdate() + "</font>";
			viewHolder.dueUpdateReason.setText(Html.fromHtml(itemDetails));
		}

		return convertView;
	}

	/**
	 * Child views are found once when a row is inflated and reused on every rebind of that row.
	 */
	private class ViewHolder {
		TextView type;
		TextView pickupAddress;
		TextView customerName;
		TextView dropAddress;
		TextView remainingTime;
		TextView bidsCount;
		RelativeLayout statusBar;
		TextView pickupDate;
		TextView bidAmount;
		TextView bookingId;
		TextView itemList;
		RelativeLayout feedbackBar;
		LinearLayout feedbackRating;
		TextView feedbackValue;
		TextView dueUpdateReason;
		RelativeLayout dueUpdateReasonContainer;

		public ViewHolder(View convertView) {
			type = (TextView) convertView.findViewById(R.id.txtType);
			pickupAddress = (TextView) convertView.findViewById(R.id.txtPickupAddress);
			dropAddress = (TextView) convertView.findViewById(R.id.txtDropAddress);
			remainingTime = (TextView) convertView.findViewById(R.id.txtRemaingTime);
			bidsCount = (TextView) convertView.findViewById(R.id.txtBidsCount);
			statusBar = (RelativeLayout) convertView.findViewById(R.id.status_bar);
			pickupDate = (TextView) convertView.findViewById(R.id.txtPickupDate);
			bidAmount = (TextView) convertView.findViewById(R.id.txtBidAmount);
			bookingId = (TextView) convertView.findViewById(R.id.txtBookingId);
			customerName = (TextView) convertView.findViewById(R.id.txtCustomerName);
			itemList = (TextView) convertView.findViewById(R.id.txtItemList);

			feedbackBar = (RelativeLayout) convertView.findViewById(R.id.feedback_bar);
			feedbackRating = (LinearLayout) convertView.findViewById(R.id.txtFeedbackRating);
			feedbackValue = (TextView) convertView.findViewById(R.id.txtFeedbackValue);

			dueUpdateReason = (TextView) convertView.findViewById(R.id.txtDueUpdateReason);
			dueUpdateReasonContainer = (RelativeLayout) convertView.findViewById(R.id.dueUpdateReasonContainer);
		}
	}

}
