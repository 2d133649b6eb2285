/*
 * Lets the user pick a place through an autocomplete box, shows it on a Google Map and then sends
 * a delivery update for the booking with a chosen expected delivery date. onCreate reads the
 * Booking from the arguments, onActivityCreated adds a child SupportMapFragment, and onViewCreated
 * wires the dispatch button and the autocomplete listener, requests location permission and
 * finishes the host activity if Play services is unusable. Picking a place stores it and calls
 * initMap; getMapAsync then leads to onMapReady and setupMap, which centre and mark the place. The
 * button copies the place's address into the order, opens a date picker and, once a date is set,
 * sends status 4 through apiCallback, whose success path parses the reply and finishes the
 * activity.
 */
package com.solritec.homeshiftingsVendor.ui.postconfirm;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.controls.DatePickerBuilder;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.model.address.Address;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.BaseOrderFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;

public class DispatchMapFragment extends BaseOrderFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    /**
     * Kept across onCreateView calls so that an earlier inflation can be detached from its old
     * parent before a new one is made.
     */
    private View rootView = null;
    private Booking order;
    private Activity activity;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private Button statusChangeButton;
    /**
     * Set only by the autocomplete listener. setupMap and the dispatch button both read it, and
     * the button will not go on while it is null.
     */
    private Place place;
    private MessageDialog progressDialog;
    /**
     * Built only after a permission grant and disconnected in onDestroy. Its connection callbacks
     * in this class have empty bodies.
     */
    private GoogleApiClient apiClient;
    /**
     * Shared by both date-picker branches for the status-4 request. The request id is ignored in
     * every callback.
     */
    private HttpTask.ApiCallback apiCallback = new HttpTask.ApiCallback() {
        @Override
        public void onStart(int id) {
            // The progress dialog is created on the first request and reused for later ones.
            if (progressDialog == null)
                progressDialog = new MessageDialog(getActivity(), "", MessageDialog.DialogType.PROGRESS);
            progressDialog.show();
        }

        @Override
        public void onError(Exception result, int id) {
            // On failure the exception message is shown and the activity stays open, so the user
            // can press the button again.
            AppUtils.showToast(getActivity(), result.getMessage());
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String response, int id) {
            // The response is handled before the dialog is dismissed; a parse that does not throw
            // finishes the host activity.
            handleResponse(response);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error also shows the
     * platform's error dialog (request code 0), but still returns false, so the caller finishes
     * the activity either way.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 0).show();
                return false;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs each time the map becomes ready, so clear() removes the previous place's marker before
     * the new one is added. It reads place.getLatLng(), so place must already hold a selection.
     */
    private void setupMap() {
        if (googleMap != null) {
            googleMap.clear();
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            // Proceeds if either fine or coarse location is granted. Otherwise it asks for fine
            // location with code 102; a grant there calls initMap again, which reloads the map and
            // comes back here.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);

            } else {
                // These settings turn off the location layer and controls that onMapReady enabled
                // just before calling this method.
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Two camera animations are started, this one at zoom 13 and then the one in
                // showLocationAnimated at zoom 11.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(place.getLatLng(), 13)));


                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return false;
                    }
                });

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                    }
                });
                showLocationAnimated(place.getLatLng());
            }
        } else {
            Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The booking is stored under "order_details", the same key onCreate reads, so the fragment
     * should be created through this factory.
     */
    public static DispatchMapFragment newInstance(Booking order) {
        DispatchMapFragment fragment = new DispatchMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("order_details", order);
        fragment.setArguments(args);
        return fragment;
    }

    private void showLocationAnimated(LatLng location) {
        showLocation(location, true);
    }

    /**
     * A null location does nothing. The marker is added even when animate is false; only the
     * camera move depends on it.
     */
    private void showLocation(LatLng location, boolean animate) {
        if (location != null) {
            addMarker(location);
            if (googleMap != null && animate)
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(location, 11)));
        }
    }

    /**
     * Assumes googleMap is already set. The 0.5/0.5 anchor places the icon's centre, rather than
     * its bottom edge, on the coordinate.
     */
    private void addMarker(LatLng location) {
        googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                .position(location)
                .anchor(0.5f, 0.5f));
    }

    /**
     * Asynchronous: onMapReady is called later with the map. mapFragment must already have been
     * created in onActivityCreated.
     */
    private void initMap() {
        mapFragment.getMapAsync(this);

    }

    /**
     * Any exception from parsing, JSON or otherwise, becomes a toast and the activity stays open.
     * Only a parse that completes without throwing finishes it.
     */
    private void handleResponse(String response) {
        try {
            ResponseParser parser = new ResponseParser();
            parser.parse(response);
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view from an earlier call is removed from its parent before a fresh one is inflated,
        // so it is never attached twice.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws InflateException, it is swallowed and the earlier rootView is
        // returned, which is null on the first call. statusChangeButton then keeps its old value.
        try {
            rootView = inflater.inflate(R.layout.dispatchmapfragment, container, false);
            statusChangeButton = (Button) rootView.findViewById(R.id.statusChangeButton);
        } catch (InflateException e) {
        }
        return rootView;
    }

    /**
     * Registers this fragment for connection callbacks, adds the location API and connects at
     * once.
     */
    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Code 102 comes from the map's own requests and 99 from checkLocationPermission; both
            // get the same handling.
            case 102:
            case 99: {
                // An empty grantResults array, as when a request is interrupted, is treated like a
                // denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // The client is built only once; later grants only reload the map.
                        if (apiClient == null) {
                            buildGoogleApiClient();
                        }
                        initMap();
                    }
                } else {
                    Toast.makeText(activity, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }


    @Override
    public void onMapReady(GoogleMap map) {
        // The map reference is kept for setupMap and addMarker. Without a location permission the
        // method only asks for it, and the map is set up after a grant.
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);

        } else {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);

            setupMap();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the permission and Play services calls, some of which run from callbacks.
        activity = getActivity();

        // A fragment created without newInstance has no arguments, and this line then fails with a
        // NullPointerException.
        order = (Booking) getArguments().getSerializable("order_details");
    }

    /**
     * Both branches issue the same fine-location request with code 99 through the activity.
     * Returns false when a request was issued and true when the permission is already held; the
     * caller in onViewCreated ignores the result.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            return false;
        } else {
            // Permission has already been granted
            return true;

        }
    }

    @Override
    public void onConnectionSuspended(int id) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new map fragment is added to mapContainer through the child fragment manager. It must
        // exist before initMap runs, which happens only after a place is chosen or a permission is
        // granted.
        mapFragment = SupportMapFragment.newInstance();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapContainer, mapFragment, "map");
        fragmentTransaction.commit();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (place != null) {
                    // An address that is only whitespace is rejected, as is a null place.
                    if (place.getAddress().toString().trim().equals("")) {
                        showWarning("Kindly select a valid address.");
                    } else {
                        // The same address text fills all eight Address constructor arguments.
                        order.setLocation(new Address(place.getAddress().toString(), place.getAddress().toString(), place.getAddress().toString(), place.getAddress().toString(), place.getAddress().toString(), place.getAddress().toString(), place.getAddress().toString(), place.getAddress().toString()));

                        try {
                            Calendar minDate;
                            // The promised delivery date is parsed as yyyy-MM-dd and kept in
                            // minDate. If that moment has already passed, the picker opens on it
                            // and gets it as the minimum; otherwise it opens on today with the
                            // builder's default bounds. A parse failure shows its message and no
                            // picker.
                            if (System.currentTimeMillis() > (minDate = DateUtils.parseCalendar(order.getPromisedDeliveryDate(), "yyyy-MM-dd")).getTimeInMillis()) {
                                DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity(), minDate);
                                datePickerBuilder.setDate(minDate.getTimeInMillis());
                                datePickerBuilder.setTitle("Please select an expected delivery date");
                                datePickerBuilder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        // DatePicker months are zero-based, so month 2 is sent as
                                        // 3. Month and day are not zero-padded: the 5th of the
                                        // third month gives year-3-5.
                                        order.setDeliveryDate(year + "-" + (month + 1) + "-" + dayOfMonth);
                                        Intent intent = new Intent();
                                        intent.putExtra("order_details", order);
                                        // Sends status 4 with the updated order; apiCallback
                                        // drives the progress dialog and finishes the activity on
                                        // a parsed reply.
                                        sendDeliveryUpdate(4, intent, apiCallback, true);
                                    }
                                });
                                datePickerBuilder.show(getActivity().getSupportFragmentManager(), "Date Picker");
                            } else {
                                DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity());
                                datePickerBuilder.setDate(System.currentTimeMillis());
                                datePickerBuilder.setTitle("Please select an expected delivery date");
                                datePickerBuilder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        order.setDeliveryDate(year + "-" + (month + 1) + "-" + dayOfMonth);
                                        Intent intent = new Intent();
                                        intent.putExtra("order_details", order);
                                        sendDeliveryUpdate(4, intent, apiCallback, true);
                                    }
                                });
                                datePickerBuilder.show(getActivity().getSupportFragmentManager(), "Date Picker");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(getActivity(), e.getMessage());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            AppUtils.showToast(getActivity(), e.getMessage());
                        }
                    }
                } else {
                    showWarning("Please select a valid locations.");
                }
            }
        });

        // Looked up in the activity's framework fragment manager, not this fragment's child
        // manager. Removing it again in onDestroyView depends on that.
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // TYPE_FILTER_REGIONS limits suggestions to region-type results.
        final AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS)

                .build();
        autocompleteFragment.setFilter(typeFilter);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place p) {
                // Each selection replaces the previous place and reloads the map, which clears the
                // old marker.
                place = p;
                initMap();
            }

            @Override
            public void onError(Status status) {
                // Autocomplete errors are only shown as a toast, and place keeps its previous
                // value.
                Toast.makeText(activity, status.getStatusMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });

        // Runtime permission requests exist only from API 23 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }


        // Without usable Play services the host activity is finished rather than showing a map.
        if (!isPlayServicesAvailable()) {
            Log.d("onCreate", "Finishing test case since Google Play Services are not available");
            getActivity().finish();
        } else {
            Log.d("onCreate", "Google Play Services available.");
        }
    }


    @Override
    public void onDestroyView() {
        // The autocomplete fragment lives in the activity's manager, so it would outlive this view
        // unless removed here. The root view is then detached so onCreateView can reuse or replace
        // it.
        PlaceAutocompleteFragment f = (PlaceAutocompleteFragment) getActivity().getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        if (f != null)
            getActivity().getFragmentManager().beginTransaction().remove(f).commit();
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Disconnects only if the client was built, which happens only after a permission grant.
        if (apiClient != null)
            apiClient.disconnect();
        super.onDestroy();
    }
}
