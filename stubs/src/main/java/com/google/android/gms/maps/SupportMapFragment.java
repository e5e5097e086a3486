// Stand-in for Google Maps' SupportMapFragment (play-services-maps needs the Play services app of a device): its
// view is a plain world map, one sea-blue area with longitude -180..180 across and latitude 90..-90 down; a tap
// there (ACTION_UP) gives the map's click listener that point. The map is ready once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();
    private final List<OnMapReadyCallback> espera = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFF3A7BBF);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP && mapa.cliques != null) {
                    // A linear mapping, not Maps' Mercator projection: a tap at the view's centre
                    // gives (0, 0), and at its top-left corner gives (90, -180).
                    mapa.cliques.onMapClick(new LatLng(90 - 180.0 * e.getY() / v.getHeight(), -180 + 360.0 * e.getX() / v.getWidth()));
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        avisar();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        espera.add(callback);
        if (getView() != null) avisar();
    }

    private void avisar() {
        new Handler(Looper.getMainLooper()).post(() -> {
            while (!espera.isEmpty()) espera.remove(0).onMapReady(mapa);
        });
    }
}
