/*
 * Fetches the vendor's bookings for one search type from the server and lists them, with
 * pull-to-refresh at top and bottom. onCreate reads the search type, and onResume resets paging
 * and posts a delayed message whose handler calls loadBookings. loadBookings sends a GET through
 * HttpTask, and its callback parses the bookings, replaces or appends them in the shared list and
 * fills or updates the adapter. The scroll listener enables the refresh control and sets its
 * direction, and onRefresh turns that direction into a start index before reloading. Tapping a row
 * opens a screen chosen by search type or order status.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.adapters.BookingAdapter;
import com.solritec.homeshiftingsVendor.ui.adapters.BookingListAdapter;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.HttpTask.ApiCallback;
import com.solritec.homeshiftingsVendor.util.HttpTask.HttpMethod;
import com.solritec.homeshiftingsVendor.util.ResponseException;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookingsFragment extends BaseOrderFragment implements
AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

	private SwipyRefreshLayout swipeRefreshLayout;
	private View rootView;
	/**
	 * Holds the last-row position seen at the list end, so the first scroll event reaching the end
	 * only records it and a later event at the same end can enable the bottom pull.
	 */
	private int previousLastItem;
	private ListView listViewBookings;
	/**
	 * Static handler shared by all instances; the fragment arrives in msg.obj, and only messages
	 * with what == 0 trigger a load.
	 */
	private static Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof BookingsFragment) {
				int navIndex = msg.what;
				if (navIndex == 0) {
					// call api
					((BookingsFragment) msg.obj).loadBookings();
				}
			}
		}
	};
	boolean isActive = true;
	/**
	 * Shared by the callback, which replaces or extends it, and by onItemClick, which indexes it
	 * by row position.
	 */
	private ArrayList<Booking> bookings = new ArrayList<Booking>();
	/**
	 * Empty means no search_type parameter is sent; "unconfirmed" switches to the paged endpoint,
	 * and "confirmed" picks the flagged adapter.
	 */
	private String searchType = "";
	/**
	 * Offset sent as startindex, only for "unconfirmed"; reset to 0 on resume and on a top pull.
	 */
	private int startIndex = 0;
	/**
	 * Page size used both to decide whether a bottom pull is offered and whether it advances
	 * startIndex.
	 */
	private int pageSize = 200;
	/**
	 * Last pull direction; the callback appends only on BOTTOM with "unconfirmed", otherwise it
	 * replaces the list.
	 */
	private SwipyRefreshLayoutDirection refreshDirection = SwipyRefreshLayoutDirection.TOP;

	/**
	 * Set on each row tap to the booking being opened, readable by other screens through this
	 * static.
	 */
	public static Booking lastSelectedBooking;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.records_layout, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		Bundle bundle = getArguments();
		if (bundle.containsKey("position")) {
			if (bundle.getInt("position") == 2) {

			}
		}
		swipeRefreshLayout = (SwipyRefreshLayout) rootView
				.findViewById(R.id.swipe_view);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout
		.setDirection(SwipyRefreshLayoutDirection.TOP);
		swipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN,
				Color.BLUE, Color.RED);

		listViewBookings = (ListView) rootView.findViewById(R.id.listViewBookedItems);
		listViewBookings.setOnItemClickListener(this);
		listViewBookings.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {

				// Position just past the last visible row; equal to totalItemCount when the list
				// end is on screen.
				final int lastItem = firstVisibleItem + visibleItemCount;
				AppUtils.logDebug("lastItem = " + lastItem);
				AppUtils.logDebug("firstVisibleItem  = " + firstVisibleItem);
				AppUtils.logDebug("totalItemCount = " + totalItemCount);
				AppUtils.logDebug("preLast = " + previousLastItem);

				// At the list end: the first event only records the position and disables refresh;
				// an empty list gets a top pull; a full page or more gets a bottom pull for the
				// next page.
				if (lastItem == totalItemCount) {

					if(previousLastItem != lastItem){
						AppUtils.logDebug("Last");
						previousLastItem = lastItem;
						swipeRefreshLayout.setEnabled(false);
					}else if (totalItemCount == 0) {
						swipeRefreshLayout
						.setDirection(SwipyRefreshLayoutDirection.TOP);
						swipeRefreshLayout.setEnabled(true);
					}else if(bookings.size() >= pageSize){
						swipeRefreshLayout
						.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
						swipeRefreshLayout.setEnabled(true);
					}

				} else if (firstVisibleItem == 0) {
					swipeRefreshLayout
					.setDirection(SwipyRefreshLayoutDirection.TOP);
					swipeRefreshLayout.setEnabled(true);

				} else {
					swipeRefreshLayout.setEnabled(false);
				}

			}
		});

	}

	private void loadBookings() {
		try {
			Bundle param = new Bundle();
			// The search type is sent only when one was given in the arguments.
			if (!searchType.equals(""))
				param.putString("search_type", searchType);

			String apiUrl = AppConfig.BASE_URL;

			AppUtils.logDebug("startIndex in callBookings = "+startIndex);
			// Only unconfirmed orders use a paged endpoint; the other types get the full list from
			// one call with no start index.
			if(searchType.equals("unconfirmed")) {
				apiUrl += "home-mover/get_unconfirmed_orders/";
				param.putString("startindex", startIndex + "");
				AppUtils.logDebug("Inside and startIndex is = "+startIndex);
			}
			else
				apiUrl += "home-mover/get_vendor_bookings/";

			// Request code 1 is passed through to every callback method unchanged.
			HttpTask httpTask = new HttpTask(getActivity(), apiUrl,
					param, 1, HttpMethod.GET);
			httpTask.setCallback(bookingsCallback);
			httpTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ApiCallback bookingsCallback = new ApiCallback() {
		@Override
		public void onStart(int reqCode) {
			// Spinner runs from request start until onError or the end of onSuccess turns it off.
			swipeRefreshLayout.setRefreshing(true);
		}

		@Override
		public void onError(Exception exp, int reqCode) {
			swipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onSuccess(String response, int reqCode) {
			try {
				ResponseParser parser = new ResponseParser();
				AppUtils.logDebug("Response RAW= " + response);

				// Parsing goes through ResponseParser; a ResponseException reaching the catch
				// below ends the session.
				JSONObject jsonObject = new ResponseParser().parse(response);

				// only the lost orders come in pages: a bottom pull adds the next page to those
				if (refreshDirection == SwipyRefreshLayoutDirection.BOTTOM && searchType.equals("unconfirmed")) {
					ArrayList<Booking> tmp = parser.parseBookings(jsonObject.getJSONArray("bookings"));
					bookings.addAll(tmp);
				} else
					bookings = parser.parseBookings(jsonObject.getJSONArray("bookings"));

				// An empty result shows the "no orders" text instead of an empty list.
				if (bookings.size() <= 0) {
					TextView txt = (TextView) getView().findViewById(R.id.no_orders);
					txt.setVisibility(View.VISIBLE);
				} else {
					TextView txt = (TextView) getView().findViewById(R.id.no_orders);
					txt.setVisibility(View.GONE);
				}

				// Two adapter kinds: BookingAdapter for every type except "unconfirmed", which
				// uses BookingListAdapter so pages can be appended.
				if(!searchType.equals("unconfirmed")) {
					AppUtils.logDebug("Type = "+searchType);
					// First response creates the adapter; later ones hand it the new list and
					// redraw.
					if (listViewBookings.getAdapter() == null) {
						BookingAdapter adapter;
						// "confirmed" uses the three-argument constructor with true; every other
						// non-paged type uses the two-argument one.
						if (searchType.equals("confirmed")) {
							adapter = new BookingAdapter(
									getActivity(), bookings, true);
							AppUtils.logDebug("Type INTO= "+searchType);
						}

						else {
							adapter = new BookingAdapter(
									getActivity(), bookings);
							AppUtils.logDebug("Type Inside = "+searchType);
						}
						adapter.setFilter(searchType);
						listViewBookings.setAdapter(adapter);
					} else {
						BookingAdapter adapter = (BookingAdapter) listViewBookings
								.getAdapter();
						adapter.setBookings(bookings);
						adapter.notifyDataSetChanged();
					}
				}

				else{
					AppUtils.logDebug("In side unconfirmed bookings adapter");
					if (listViewBookings.getAdapter() == null) {
						AppUtils.logDebug("didn't find an adapter");
						BookingListAdapter adapter = new BookingListAdapter(
								getActivity(),
								R.layout.bookings_list_item, bookings);

							listViewBookings.setAdapter(adapter);
					} else {
						AppUtils.logDebug("found an adapter");
						// A top pull empties the adapter first, so the insert loop below refills
						// it from index 0 with the whole list.
						if (refreshDirection == SwipyRefreshLayoutDirection.TOP)
							((BookingListAdapter) listViewBookings.getAdapter()).clear();
						// Inserts only bookings past the adapter's current count: with 200 shown
						// and 350 loaded after a bottom pull, subList(200, 350) adds the 150 new
						// rows at the end.
						if (bookings != null)
							for (Booking booking : bookings.subList(listViewBookings.getAdapter().getCount(), bookings.size())) {
								((BookingListAdapter) listViewBookings
										.getAdapter()).insert(booking,
										listViewBookings.getAdapter().getCount());
							}
						((BookingListAdapter) listViewBookings.getAdapter())
								.notifyDataSetChanged();
					}
				}
			} catch (ResponseException e) {
				AppUtils.showToast(getActivity(), e.getMessage());
				AppUtils.clearSession(getActivity());
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			} catch (Exception e) {
				AppUtils.showToast(getActivity(), e.getMessage());
				e.printStackTrace();
			}
			// Reached after either catch as well, so the spinner always stops once a response
			// arrives.
			swipeRefreshLayout.setRefreshing(false);
		}
	};

	@Override
	public void onRefresh(
			SwipyRefreshLayoutDirection direction) {
		// Stored for the callback, which uses it to choose between appending and replacing.
		refreshDirection = direction;
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			startIndex = 0;
		} else {
			// Bottom pull: rows shown become the next offset, but only when at least a full page
			// is shown; with 200 rows the next request starts at 200, with 150 it starts again at
			// 0.
			int listviewPosition = listViewBookings.getAdapter().getCount();
			AppUtils.logDebug(" Here or not "+pageSize+" - "+listviewPosition);
			if(listviewPosition >= pageSize){
				startIndex = listviewPosition;
				AppUtils.logDebug("startIndex 1 = "+startIndex);
			}
			else {
				startIndex = 0;
				AppUtils.logDebug("startIndex 2 = "+startIndex);
			}

		}
		loadBookings();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a fresh top load from offset 0, replacing whatever was listed.
		refreshDirection = SwipyRefreshLayoutDirection.TOP;
		startIndex = 0;
		/*
		 *marking refresh handler for loading the orders after some time
		 */
		Message msg = Message.obtain();
		msg.obj = BookingsFragment.this;
		// Loading runs on the handler after a 100 ms delay rather than inside onResume.
		refreshHandler.sendMessageDelayed(msg, 100);



	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the search type is set before any later lifecycle step
		// uses it; arguments must not be null.
		if (getArguments().containsKey("searchtype")) {
			searchType = getArguments().getString("searchtype");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void logPageView(String currentTabName) {
		AppUtils.logDebug("Analytics - Page log event RECORDS");
		// An empty search type is logged as "neworders".
		if (searchType.equals(""))
			super.logPageView("neworders");
		else
			super.logPageView(searchType);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		Class targetActivity;

		// For "confirmed" and "unconfirmed" the target depends only on the type; every other type
		// routes by the booking's status.
		if(searchType.equals("confirmed") || searchType.equals("unconfirmed")){
			if(searchType.equals("unconfirmed"))
				targetActivity = ConfirmendOrderDetailsActivity.class;
			else
				targetActivity = OrderDispatchActivity.class;

		}
		else{
			Booking bookingTmp = bookings.get(position);
			Booking.OrderStatus orderStatus = null;
			try{
				// An unknown or missing status leaves orderStatus null, which falls through to
				// FragmentChooserActivity.
				orderStatus = Booking.OrderStatus.fromApiName(bookingTmp.getStatus().getStatusValue());
			}catch (Exception e){}
			// Status codes from PAYMENT_COMPLETED through COMPLETED open the dispatch screen;
			// codes from CANCELLED through CANCELLED_POST_CONFIRMATION open the confirmed details
			// screen.
			if (orderStatus != null && orderStatus.getCode() >= Booking.OrderStatus.PAYMENT_COMPLETED.getCode()
					&& orderStatus.getCode() <= Booking.OrderStatus.COMPLETED.getCode())
				targetActivity = OrderDispatchActivity.class;
			else if(orderStatus != null && orderStatus.getCode() >= Booking.OrderStatus.CANCELLED.getCode()
					&& orderStatus.getCode() <= Booking.OrderStatus.CANCELLED_POST_CONFIRMATION.getCode())
				targetActivity = ConfirmendOrderDetailsActivity.class;
			else
				targetActivity = FragmentChooserActivity.class;
		}
		intent = new Intent(getActivity(), targetActivity);
		// The position indexes bookings directly, so rows must be in the same order as that list.
		intent.putExtra("order_details", bookings.get(position));
		intent.putExtra("type",searchType);
		// Every type except "neworders", including the empty one, gets bids_tab set to true.
		if(!searchType.equals("neworders"))
			intent.putExtra("bids_tab",true);
		lastSelectedBooking = bookings.get(position);
		startActivity(intent);
	}


}
