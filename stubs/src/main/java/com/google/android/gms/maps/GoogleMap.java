// Stand-in for Google Maps' GoogleMap (play-services-maps needs the Play services app of a device): the map of a
// SupportMapFragment stand-in, which hands it the taps on its view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    OnMapClickListener cliques;

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        cliques = listener;
    }
}
