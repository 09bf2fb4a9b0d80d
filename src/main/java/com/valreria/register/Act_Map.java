/*
 * Lets the user pick a point on a Google map and returns it to the caller as extras "lat", "lng"
 * and "name_street" with result code 2. Startup runs as a chain. onCreate checks GPS and either
 * shows a settings dialog or asks for the fine-location permission; a granted permission loads the
 * map fragment. onMapReady then builds and connects the location client, and onConnected places
 * the first marker, hooks map taps and the my-location button, and asks for location updates.
 * selectedLatLng is the shared state: it is seeded from incoming extras, the first location fix,
 * taps or the button, and the submit button reads it.
 */
package com.valreria.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.dialog.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Act_Map extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
    Context context;

    /**
     * Built in onConnected and used for the one location-update request made there.
     */
    LocationRequest locationRequest;
    GoogleApiClient apiClient;
    GoogleMap map;
    SupportMapFragment mapFragment;
    /**
     * The single marker on the map; every handler removes it before adding a replacement, so at
     * most one shows at a time.
     */
    Marker marker;
    Typeface textFont, iconFont, materialFont;
    PrefStore prefs;
    AppSettings settings;
    /**
     * Request code matched in onRequestPermissionsResult to tell this activity's location request
     * apart from any other.
     */
    private final int locationRequestCode = 124;
    /**
     * Point returned on submit; stays null until extras, a location fix, a tap or the my-location
     * button set it.
     */
    LatLng selectedLatLng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // Settings below are read through the localized context, while the layout and views still
        // come from the activity itself.
        LocaleHelper localeHelper = new LocaleHelper(context);
        context = localeHelper.getLocalizedContext();
        settings = new AppSettings(context);
        prefs = new PrefStore();

        // The status-bar colour and layout-direction calls exist from Lollipop on, so older
        // devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        setContentView(R.layout.act_map);
        textFont = settings.getTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        materialFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        setupActionBar();
        Button btn_submit = (Button) findViewById(R.id.act_map_btn);
        btn_submit.setTypeface(textFont);
        btn_submit.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        btn_submit.setTextColor(Color.parseColor(settings.getActionTextColor()));
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a point nothing is returned, and a toast is shown instead.
                if (selectedLatLng != null) {
                    // Copies the starting intent, so any extras it carried go back together with
                    // the chosen point.
                    Intent iResult = new Intent(getIntent());
                    iResult.putExtra("lat", selectedLatLng.latitude);
                    iResult.putExtra("lng", selectedLatLng.longitude);
                    // The street text is looked up at submit time from the chosen coordinates
                    // through getAddressName.
                    iResult.putExtra("name_street", getAddressName(Act_Map.this, selectedLatLng.latitude, selectedLatLng.longitude));
                    // Result code 2 is what the caller must test for; onBackPressed then finishes
                    // the activity.
                    setResult(2, iResult);
                    onBackPressed();
                } else
                    Toast.makeText(Act_Map.this, "موقعیت انتخاب نشده است", Toast.LENGTH_SHORT).show();
            }
        });

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the dialog offers the system settings, and its cancel button still goes on
        // to the permission request, so the map can load without GPS.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDialog();
        } else {
            requestLocationPermission();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(viewActionBar);
        // The custom view's parent is the support Toolbar; zeroing its insets lets the custom bar
        // span the full width.
        Toolbar parent = (Toolbar) viewActionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView txt_title = (TextView) viewActionBar.findViewById(R.id.textView_title_actionbar);
        txt_title.setText("عضویت");
        txt_title.setTypeface(textFont);
        txt_title.setTextSize(15);
        // The title text is set but hidden, so only the back button and the map label show.
        txt_title.setVisibility(View.GONE);

        TextView backIcon = (TextView) viewActionBar.findViewById(R.id.textview_menu_right_icon);
        TextView backTitle = (TextView) viewActionBar.findViewById(R.id.textView_menu_right_title);
        backTitle.setText(getResources().getString(R.string.back));
        backTitle.setTypeface(textFont);
        backTitle.setTextColor(Color.parseColor(settings.getActionTextColor()));
        backIcon.setText(getResources().getString(R.string.material2_back));
        backIcon.setTypeface(materialFont);
        backIcon.setTextColor(Color.parseColor(settings.getActionTextColor()));
        LinearLayout backLayout = (LinearLayout) viewActionBar.findViewById(R.id.linearLayout_right_icon);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView mapIcon = (TextView) viewActionBar.findViewById(R.id.textview_menu_left_icon);
        TextView mapTitle = (TextView) viewActionBar.findViewById(R.id.textView_menu_left_title);
        mapTitle.setText(getResources().getString(R.string.register_act_map_title));
        mapTitle.setTypeface(textFont);
        mapTitle.setTextColor(Color.parseColor(settings.getActionTextColor()));
        mapIcon.setText(getResources().getString(R.string.material_map));
        // The map icon uses the Font Awesome face, while the back icon uses the material face, to
        // match the glyph string each one is given.
        mapIcon.setTypeface(iconFont);
        mapIcon.setTextColor(Color.parseColor(settings.getActionTextColor()));

        viewActionBar.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getActionBgColor())));
    }

    private void showGpsDialog() {
        MessageDialog messageDialog = new MessageDialog(this, new MessageDialog.DialogListener() {
            @Override
            public void onPositiveClick() {
                // Opens the general settings screen; a cancelled result from it makes
                // onActivityResult ask for the permission again.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }

            @Override
            public void onNegativeClick() {
                // Declining still goes on to the permission request rather than closing the
                // screen.
                requestLocationPermission();
            }
        }, "موقعیت یاب دستگاه را روشن کنید.", "تنظیمات گوشی", "انصراف");
        messageDialog.show();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // No permission check is made here; this runs only after initMap, which is reached only
        // once the permission request has passed or was not needed.
        this.map.setMyLocationEnabled(true);
        buildApiClient();
        // A point passed in through extras becomes the starting selection; either coordinate equal
        // to 0.0 means no starting point.
        if (getIntent().getExtras().getDouble("lat") != 0.0 && getIntent().getExtras().getDouble("lng") != 0.0)
            selectedLatLng = new LatLng(getIntent().getExtras().getDouble("lat"), getIntent().getExtras().getDouble("lng"));
        // Connecting is asynchronous; onConnected or onConnectionFailed follows.
        apiClient.connect();

    }

    protected synchronized void buildApiClient() {
        if (apiClient != null) apiClient.disconnect(); // the map got ready again: the client made before goes
        // Only the location services API is added, and this activity receives both kinds of
        // connection callback.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        // Can be null when the device has no cached fix; then no marker is placed here, and
        // onLocationChanged places the first one.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            // A selection that already exists, such as one from extras, wins over the current
            // position; only without one does the last fix become the selection, titled as the
            // current location.
            if (selectedLatLng == null) {
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                selectedLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                markerOptions.position(latLng).
                        title("موقعیت جاری")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
            } else {
                markerOptions.position(selectedLatLng).
                        title("")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
            }
            marker = map.addMarker(markerOptions);
        }

        // Each tap replaces the single marker and becomes the selection.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (marker != null) {
                    marker.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                marker = map.addMarker(markerOptions);
                selectedLatLng = latLng;
            }
        });
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (map.getMyLocation() == null) return false; // no fix yet: nothing to mark
                if (marker != null) {
                    marker.remove();
                }
                LatLng latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                marker = map.addMarker(markerOptions);
                selectedLatLng = latLng;
                // Returning false lets the map also run its default action of centring on the
                // user's location.
                return false;
            }
        });

        // Updates come every 5 s, no faster than every 3 s, at balanced power; only the first is
        // used, since onLocationChanged removes the request.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "onConnectionSuspended", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "onConnectionFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The update only redraws the marker: a selection made earlier is kept, so a point the
        // user tapped is not moved by the fix.
        if (marker != null) {
            marker.remove();
        }
        LatLng latLng;
        MarkerOptions markerOptions = new MarkerOptions();
        if (selectedLatLng == null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            markerOptions.position(latLng).
                    title("موقعیت جاری")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        } else {
            markerOptions.position(selectedLatLng).
                    title("")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        }
        marker = map.addMarker(markerOptions);
        // Centres on the selection at zoom 11, whichever source the selection came from.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 11));
        // One-shot: updates stop after the first fix, so the camera does not jump back while the
        // user picks a point.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case locationRequestCode:
                // Pre-filled as granted, so empty result arrays count as granted; any returned
                // entry overwrites it.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    // Denial shows a toast and closes the activity; the request is only made on M
                    // and later, so this branch is where it lands.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "برای استفاده از این بخش نیاز به دسترسی ACCESS_FINE_LOCATION می باشد.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.act_map_map);
        // onMapReady is called back once the map has loaded.
        mapFragment.getMapAsync(this);
    }

    /**
     * Builds "state,city,street" from the first Geocoder match and drops missing parts. With admin
     * area A, locality B and thoroughfare C it returns "A,B,C"; with no locality it returns "A,C";
     * with no admin area it returns "B,C". The literal text "null" is treated like a missing
     * value. An IOException or no match returns the fixed unknown-place text.
     */
    public static String getAddressName(Context context, double latitude, double longitude) {
        String state = "", city = "", addressName = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // no address known for this point
            if (addresses == null || addresses.isEmpty())
                return "نامشخص";
            Address address = addresses.get(0);
            state = address.getAdminArea();
            city = address.getLocality();
            addressName = address.getThoroughfare();
            if (state == null || state.equals("null"))
                state = "";
            if (city == null || city.equals("null"))
                city = state;
            else {
                if (!state.equals(""))
                    city = state + "," + city;
            }
            // Without a street the result is just the city part, which may itself be only the
            // state.
            if (addressName == null || addressName.equals("null"))
                addressName = city;
            else {
                if (!city.equals(""))
                    addressName = city + "," + addressName;
            }
        } catch (IOException e) {
            addressName = "نامشخص";
            e.printStackTrace();
        }
        return addressName;
    }

    /**
     * Below M, permissions are granted at install, so the map loads at once.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("ACCESS_FINE_LOCATION");
            // permissionsList holds the permission only if it is not yet granted; an empty list
            // means it is already granted, and the map loads directly.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), locationRequestCode);
            } else
                initMap();
        } else
            initMap();
    }

    /**
     * Adds permission to permissionsList when it is not granted; returns false only when it is
     * missing and no rationale should be shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Location updates are removed only while the client is still connected; the client is
        // then disconnected in either case.
        if (apiClient != null && apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        if (apiClient != null)
            apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, such as one from the settings screen that the GPS dialog opens,
        // restarts the permission request; the request code is not checked.
        if (resultCode == RESULT_CANCELED)
            requestLocationPermission();

    }
}
