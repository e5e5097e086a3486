// Stand-in for Google Maps' LatLng (play-services-maps needs the Play services app of a device).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given, while Maps clamps latitude to ±90 and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
