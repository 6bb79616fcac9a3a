// Stand-in for Google Maps' SupportMapFragment (no registry serves play-services-maps): its view is
// an empty frame that draws nothing; getMapAsync hands over the one GoogleMap on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private FrameLayout mapView;
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) {
            mapView = new FrameLayout(inflater.getContext());
        }
        return mapView;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    if (mapView == null && getContext() != null) {
                        mapView = new FrameLayout(getContext());
                    }
                    map = new GoogleMap(mapView);
                }
                callback.onMapReady(map);
            }
        });
    }
}
