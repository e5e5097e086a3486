// Stand-in for Google Play services' LocationServices (play-services-location needs the Play services app of a
// device): the fused last location is Android's own LocationManager's last known one, gps first, then network.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        /**
         * Answers even before connect(), unlike Play services, which requires a connected client.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }
}
