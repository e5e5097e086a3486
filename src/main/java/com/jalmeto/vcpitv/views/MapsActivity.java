/*
 * The map loads asynchronously, and its click listener is set only in onMapReady. A tap looks up
 * its address and returns at once with the result, so a single tap ends the screen.
 */
package com.jalmeto.vcpitv.views;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Local;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Map for picking a tip's place: a tap returns a Local in the extra "local", described by the
 * address Geocoder finds for it, else by its coordinates.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called on the main thread once the map is usable. Until then, taps do
        // nothing.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Starts from the coordinates, for example "-3.1, -60.0", so there is a
                // description even if no address is found.
                String descricao = latLng.latitude + ", " + latLng.longitude;
                try {
                    // Runs synchronously inside the click and asks for at most one result.
                    List<Address> enderecos = new Geocoder(MapsActivity.this)
                            .getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (enderecos != null && !enderecos.isEmpty()) {
                        // Only the first line of the address is kept as the description.
                        descricao = enderecos.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    // On a lookup error, the coordinate text set above is used.
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                // Local is Serializable, so it fits an extra; the caller reads it back under the
                // key "local".
                intent.putExtra("local", new Local(descricao, latLng.latitude, latLng.longitude));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
