/*
 * Opens the map picker with a point already set and checks what confirming returns: that point,
 * the field name sent in and a street text built from the geocoder. A shadow geocoder answers
 * every lookup with one fixed address, so the street is predictable. Fine location is granted
 * before the activity starts. The main looper is drained after setup so the map exists before the
 * confirm button is pressed.
 */
package com.valreria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import com.mivanix.wp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The map picker as the register screen opens it again for a field that already has a point.
 * Play services' GoogleApiClient never connects under Robolectric, so onConnected (which sets the
 * map's tap and my-location listeners) never runs: a fresh pick by tap cannot be reached here.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.DeviceGeocoder.class)
public class MapTest {
    /** The device's geocoder: one known street for any point. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Ignores the point and the max count and always returns one address. The expected street
         * "Tehran,Tehran,Valiasr" is its admin area, locality and thoroughfare joined by commas.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAdminArea("Tehran");
            a.setLocality("Tehran");
            a.setThoroughfare("Valiasr");
            return Collections.singletonList(a);
        }
    }

    @Test
    public void confirmReturnsThePointAndItsAddress() {
        // Granted before the activity is built, so the permission is already held when the picker
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_Map.class)
                .putExtra("lat", 35.7).putExtra("lng", 51.4).putExtra("name_meta", "location");
        Act_Map act = Robolectric.buildActivity(Act_Map.class, open).setup().get();
        // Runs the tasks posted during startup. act.map is asserted right after, so the map must
        // be ready by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(act.map);
        SiteTestBase.assertDrawn((TextView) act.findViewById(R.id.textview_menu_left_icon));

        act.findViewById(R.id.act_map_btn).performClick();
        assertTrue(act.isFinishing());
        // Confirming finishes with code 2. The result carries back the name_meta sent in, the
        // unchanged point and the geocoded street.
        assertEquals(2, shadowOf(act).getResultCode());
        Intent result = shadowOf(act).getResultIntent();
        assertEquals("location", result.getStringExtra("name_meta"));
        // A delta of 0 means the point must come back exactly as sent, with no rounding.
        assertEquals(35.7, result.getDoubleExtra("lat", 0), 0);
        assertEquals(51.4, result.getDoubleExtra("lng", 0), 0);
        assertEquals("Tehran,Tehran,Valiasr", result.getStringExtra("name_street"));
    }
}
