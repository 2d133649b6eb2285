/*
 * Hosts the vendor app's main screen: a side drawer whose rows swap fragments into one frame
 * container, with one row asking to log out. onCreate loads the drawer titles, wires the drawer
 * and picks a starting row from launch extras, then registers the push token and shows and
 * refreshes the partner rating. selectItem is the single path for changing screens, and it keeps
 * selectedPosition in step with the checked drawer row. MenuAdapter reads that shared position to
 * colour rows, and the drawer toggle reads it to restore the title. Cached vendor info is read by
 * loadPartnerRating and refreshed by fetchVendorInfo, which then calls loadPartnerRating again.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.SplashScreen;
import com.solritec.homeshiftingsVendor.VendorApp;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.controls.TextViewPlus;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseException;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainNavigationActivity extends FragmentActivity {
	private DrawerLayout drawerLayout;

	private android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	/**
	 * Index of the drawer row whose screen is showing; -1 until selectItem first commits a
	 * fragment or highlightItem sets it.
	 */
	private int selectedPosition = -1;
	private ImageView drawerButton;
	private Bitmap menuIcon = null;
	private Bitmap placeholderBitmap = null;

	public String city = "";
	/**
	 * Held in memory only through setPartnerInfo and getPartnerInfo, apart from the vendor info
	 * that AppUtils caches.
	 */
	private JSONObject partnerInfo = null;

	public ListView drawerList;
	private String[] navTitles;

	/**
	 * Sends the current push token to the server only when it differs from the one saved earlier.
	 * The new token is saved only after a response parses, so a failed request leaves the old
	 * value stored and the next onCreate tries again.
	 */
	private void registerFcmToken() {
		String token = FirebaseInstanceId.getInstance().getToken();
		AppUtils.logDebug("Freshbase token = " + token);
		String previousToken = AppUtils.getPreviousFcmToken(this.getApplicationContext());
		AppUtils.logDebug("PreviouGCM token= " + previousToken);

		if (previousToken.equals(token)) {
			AppUtils.logDebug("Yes Tokens are Equal");
		} else {
			AppUtils.logDebug("No. Tokens are NOT Equal");
			Bundle params = new Bundle();
			params.putString("new_fcm_token", token);

			HttpTask task = new HttpTask(MainNavigationActivity.this,
					AppConfig.BASE_URL + "home-mover/update_fcm_token/", params, 100, HttpTask.HttpMethod.GET);
			task.setCallback(new HttpTask.ApiCallback() {
				@Override
				public void onStart(int requestCode) {
					AppUtils.logDebug("Token Update request started");
				}

				@Override
				public void onError(Exception exception, int requestCode) {
					AppUtils.logDebug("Exception received onRequestError token = " + exception);
				}

				@Override
				public void onSuccess(String responseString, int requestCode) {
					try {
						AppUtils.logDebug("Response RAW for Token = " + responseString);
						JSONObject response = new ResponseParser().parse(responseString);
						AppUtils.logDebug("Response for token = " + response);
						// Saved inside the try after parsing, so a response that ResponseParser
						// rejects does not mark the token as sent.
						AppUtils.saveFcmToken(MainNavigationActivity.this.getApplicationContext(), token);
					} catch (Exception e) {
						AppUtils.logDebug("exception received for token= " + e);
					}
				}
			});
			task.execute();
		}

	}

	public void setToolbarTitle(CharSequence title) {
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(title);
	}

	public void setPartnerInfo(JSONObject partnerInfo) {
		this.partnerInfo = partnerInfo;
	}

	/**
	 * Maps a drawer position to a screen and commits it. Picking the current position again only
	 * re-checks the row and closes the drawer. Positions 3 and 8 match no branch and do nothing,
	 * position 18 only opens the logout dialog, and every other handled position builds a fragment
	 * whose arguments carry the title and position.
	 */
	public void selectItem(int position) {

		Bundle bundle = new Bundle();
		// The bundle is filled under both "postion" and "position", so code reading either key
		// gets the index.
		bundle.putInt("postion", position);
		if (position == selectedPosition) {
			selectedPosition = position;
			drawerList.setItemChecked(position, true);
			drawerLayout.closeDrawer(drawerList);

		} else {
			Fragment fragment = null;
			// Position 0 opens the tabbed orders screen. Most other positions reuse
			// BookingsFragment and tell its lists apart by the "searchtype" value, a fixed word or
			// an OrderStatus API name.
			if (position == 0) {
				fragment = new OrderTabsFragment();
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 1) {
				bundle.putString("searchtype", "feedbacks");
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
				fragment = new BookingsFragment();
			}
			if (position == 2) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", "requiredupdates");
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 4) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", "neworders");
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 5) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", "engaged");
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 6) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", "underbid");
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 7) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", Booking.OrderStatus.PAYMENT_COMPLETED.getApiName());
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 9) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", Booking.OrderStatus.VENDOR_BOOKED.getApiName());
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 10) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", Booking.OrderStatus.PICKED_UP.getApiName());
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 11) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", Booking.OrderStatus.IN_TRANSIT.getApiName());
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 12) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", "arrived");
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 13) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", Booking.OrderStatus.COMPLETED.getApiName());
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}

			if (position == 14) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", Booking.OrderStatus.CANCELLED_POST_CONFIRMATION.getApiName());
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}

			if (position == 15) {
				fragment = new BookingsFragment();
				bundle.putString("searchtype", "unconfirmed");
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}

			if (position == 16) {
				fragment = new UserDetailsFragment();
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}
			if (position == 17) {
				fragment = new ContactUsFragment();
				bundle.putString("title", navTitles[position]);
				bundle.putInt("position", position);
			}

			if (position == 18) {
				// Logout clears the session, opens SplashScreen and finishes this activity.
				// Because no fragment is set here, the drawer stays open and selectedPosition does
				// not change.
				MessageDialog dialog = new MessageDialog(this, "Logout", MessageDialog.DialogType.MESSAGE);
				dialog.setMessage("Are you sure you want to logout?");
				dialog.setPositiveButton("Yes", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.clearSession(MainNavigationActivity.this.getApplicationContext());

						MainNavigationActivity.this
								.startActivity(new Intent(MainNavigationActivity.this, SplashScreen.class));
						finish();
					}
				});
				dialog.setNegativeButton("No", null);
				dialog.show();
			}
			// A fragment is set only for a real screen change, and only then do selectedPosition
			// and the checked row move. Each change goes onto the back stack, which onBackPressed
			// depends on.
			if (fragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragment.setArguments(bundle);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.frame_container, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
				selectedPosition = position;

				drawerList.setItemChecked(position, true);
				drawerLayout.closeDrawer(drawerList);
			}
		}
	}

	public class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	class MenuAdapter extends ArrayAdapter<String> {

		/**
		 * Rows are drawn with menu_list_item. The adapter reads the outer selectedPosition to mark
		 * the current row.
		 */
		public MenuAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled views are reused, so every style below is set on each call, never only
			// once.
			if (convertView == null) {
				convertView = ((FragmentActivity) getContext()).getLayoutInflater().inflate(R.layout.menu_list_item,
						null, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.textview);
			title.setText(getItem(position));
			// The current row is drawn in the app colour and all others in gray, so a stale colour
			// cannot survive on a recycled view.
			if (position == selectedPosition) {
				title.setTextColor(getResources().getColor(R.color.app_color));
			} else
				title.setTextColor(getResources().getColor(R.color.gray));

			// sub-items of the two status groups are indented with a dash icon
			if ((position > 3 && position < 8) || (position > 8 && position < 13)) {
				// For example, position 5 gets the dash drawn at 20x20 px with a 60 px left
				// margin, while positions 3 and 8 fall outside both ranges and stay flush left.
				Drawable drawable = getContext().getResources().getDrawable(R.drawable.img_dash);
				drawable.setBounds(0, 0, 20, 20);
				title.setCompoundDrawables(drawable, null, null, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(60, 0, 0, 0);
				title.setLayoutParams(params);
			} else {
				// This branch clears the dash and margin again, since a recycled view may still
				// carry the indented style from an earlier row.
				title.setCompoundDrawables(null, null, null, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				title.setLayoutParams(params);
			}

			return convertView;
		}
	}

	/**
	 * Marks a row as current without replacing the fragment. Later MenuAdapter draws and
	 * onDrawerClosed then treat it as selected.
	 */
	public void highlightItem(int position) {
		selectedPosition = position;
		drawerList.setItemChecked(position, true);
	}

	/**
	 * Shows the rating from the cached vendor info on the rating view, and only when
	 * number_of_customers_rated is greater than 1. A count of 1 or 0 leaves the view unchanged.
	 * Any failure, such as a missing key or cached text that does not parse, is swallowed, so this
	 * is a no-op when no usable info is cached.
	 */
	public void loadPartnerRating() {
		try {
			JSONObject vendorInfo = new JSONObject(AppUtils.getVendorInfo(this));
			if (vendorInfo.has("partner")) {
				JSONObject partnerInfo = vendorInfo.getJSONObject("partner");
				if (partnerInfo.getInt("number_of_customers_rated") > 1) {
					Drawable myRatingIcon = getResources().getDrawable(R.drawable.info_icon_32);
					TextView myRatingText = (TextView) findViewById(R.id.my_current_rating);
					myRatingText.setCompoundDrawablesWithIntrinsicBounds(myRatingIcon, null, null, null);
					myRatingText.setText("Rating: " + partnerInfo.getString("rating_by_customer"));
					myRatingText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the rating opens drawer position 1, the "feedbacks" bookings
							// list.
							selectItem(1);
						}
					});
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Refreshes the cached vendor info from the server unless the cached copy is recent. If
	 * nothing is cached, the timestamp is missing or parsing throws, the check is skipped and the
	 * request goes ahead.
	 */
	public void fetchVendorInfo() {
		try {
			JSONObject vendorInfo = new JSONObject(AppUtils.getVendorInfo(this));
			if (vendorInfo.has("details_fetched_at")) {
				// The timestamp is the one written into the saved response after the last
				// successful fetch.
				long fetched_at = vendorInfo.getLong("details_fetched_at");
				AppUtils.logDebug("Log it Time difference of last fetched at = "
						+ (System.currentTimeMillis() - fetched_at));
				// cached vendor info is reused for three hours
				if (System.currentTimeMillis() - fetched_at < 3 * 60 * 60 * 1000) {
					AppUtils.logDebug("Log it Not fetching vendor info ");
					return;
				}
				AppUtils.logDebug("Log it Fetching vendor info ");

			}

		} catch (Exception e) {

		}

		Bundle params = new Bundle();
		HttpTask task = new HttpTask(MainNavigationActivity.this, AppConfig.BASE_URL + "home-mover/get_partner_info/",
				params, 0, HttpTask.HttpMethod.GET);
		task.setCallback(new HttpTask.ApiCallback() {
			@Override
			public void onStart(int requestCode) {
			}

			@Override
			public void onError(Exception exception, int requestCode) {
			}

			@Override
			public void onSuccess(String responseString, int requestCode) {
				try {
					AppUtils.logDebug("Response RAW= " + responseString);
					JSONObject response = new ResponseParser().parse(responseString);

					// The fetch time is stamped into the saved JSON itself, which is what the age
					// check above reads next time.
					response.put("details_fetched_at", System.currentTimeMillis());
					AppUtils.logDebug("Log it Response = " + response);
					AppUtils.saveVendorInfo(MainNavigationActivity.this.getApplicationContext(), response.toString());
					// Called after saving because loadPartnerRating reads the stored info, not
					// this response object.
					loadPartnerRating();
				} catch (ResponseException e) {
				} catch (Exception e) {
					AppUtils.showToast(MainNavigationActivity.this, e.getMessage());
					e.printStackTrace();
				}

			}

		});
		task.execute();
	}

	public JSONObject getPartnerInfo() {
		return partnerInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.logDebug("Call on activity result");

		city = "mumbai";
	}

	@Override
	public void onBackPressed() {
		// Every screen change adds a back-stack entry, so one entry means the first screen is
		// showing. Finishing here keeps the pop from removing that fragment and leaving the frame
		// container empty.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_activity_layout);

		// Loaded before selectItem runs below, since every branch there and the drawer-close title
		// read this array by position.
		navTitles = getResources().getStringArray(R.array.nav_drawer_items_extended);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);

		TextView appTitle = new TextViewPlus(this);
		appTitle.setText(getString(R.string.app_name));
		appTitle.setTextSize(25);
		appTitle.setBackgroundResource(R.color.app_color);
		appTitle.setTextColor(getResources().getColor(R.color.white));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		appTitle.setGravity(Gravity.CENTER);
		appTitle.setPadding(AppUtils.dpToPx(getResources(), 20), AppUtils.dpToPx(getResources(), 20),
				AppUtils.dpToPx(getResources(), 20), AppUtils.dpToPx(getResources(), 30));
		appTitle.setLayoutParams(params);

		// CHOICE_MODE_SINGLE is what lets setItemChecked keep one row checked at a time.
		drawerList.setAdapter(new MenuAdapter(this, R.layout.menu_list_item, navTitles));
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			// While the drawer is open the title shows the app name; closing it puts back the
			// title of the selected row.
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				setToolbarTitle(getText(R.string.app_name));
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				setToolbarTitle(navTitles[selectedPosition]);
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);

		// The starting screen comes from launch extras. A "type" of "neworders" opens position 4,
		// "underbid" opens position 6, and any other type opens 0. Without "type", a "menuitem"
		// int chooses the position, and with neither the first screen opens.
		if (getIntent().hasExtra("type")) {
			String type = getIntent().getStringExtra("type");
			if (type.equals("neworders")) {
				selectItem(4);
			} else if (type.equals("underbid")) {
				selectItem(6);
			} else {
				selectItem(0);
			}
		} else if (!getIntent().hasExtra("menuitem")) {
			selectItem(0);
		} else {
			selectItem(getIntent().getIntExtra("menuitem", 0));
		}
		// When launched from a notification, the app clears that notification by its id.
		if (getIntent().hasExtra("notificationId")) {
			((VendorApp) getApplication()).clearNotification(getIntent().getIntExtra("notificationId", 0));
		}
		drawerButton = (ImageView) findViewById(R.id.drawerButton);
		drawerButton.setVisibility(View.VISIBLE);
		drawerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (drawerLayout.isDrawerOpen(drawerList)) {
					drawerLayout.closeDrawers();
				} else {
					drawerLayout.openDrawer(drawerList);
				}
			}
		});

		menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_grey);

		// Token registration and the vendor info refresh both run asynchronously through HttpTask.
		// loadPartnerRating first shows whatever is already cached; fetchVendorInfo calls it again
		// after a refresh.
		registerFcmToken();

		loadPartnerRating();

		fetchVendorInfo();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Activate the navigation drawer toggle
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

	}

	/**
	 * Pages through a user list 900 entries at a time. For each user that has lastAccessTime, it
	 * appends one CSV line of two formatted dates of that time to userexport.csv.
	 */
	private Runnable userExportTask = new Runnable() {

		@Override
		public void run() {
			int start = 0;
			int end = 900;
			while (true) {

				String url = "http://203.0.113.10:2403/users/YOUR_APP_KEY"
						+ "?target=all&filter=paginatedall&start=" + start + "&end=" + end;
				AppUtils.logDebug("url = " + url);
				try {
					String responseString = AppUtils.httpGet(url, null, null);
					AppUtils.logDebug("response = " + responseString);
					// Each page's entries are read from the "user_list" array of the response
					// object.
					JSONArray arr = new JSONObject(responseString).getJSONArray("user_list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);

						if (obj.has("lastAccessTime")) {
							long lastAccessTime = obj.getLong("lastAccessTime");

							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(lastAccessTime);

							String line = DateUtils.formatCalendar("MMMM dd yyyy", cal) + ","
									+ DateUtils.formatCalendar("yyyy-MM-dd HH:mm:ss", cal) + "\n";
							AppUtils.appendToFile("userexport.csv", line);

						}

					}
					AppUtils.logDebug("response arr lenght = " + arr.length());
					// A page shorter than 900 is taken as the last one. For example, start 0/end
					// 900 returning 900 users leads to start 900/end 1800; if that page returns
					// 450, the loop stops.
					if (arr.length() < 900)
						break;
					start = end;
					end = end + 900;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	};

}
