// Stand-in for Google Maps' GoogleMap (map service, not rebuilt here): each added marker is a view (its title)
// in the SupportMapFragment's view; a tap on it calls onMarkerClick with that marker; clear() removes them.
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final ViewGroup markers;
    private OnMarkerClickListener listener;

    GoogleMap(ViewGroup markers) {
        this.markers = markers;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.listener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        TextView view = new TextView(markers.getContext());
        view.setText(marker.getTitle());
        view.setOnClickListener(v -> {
            if (listener != null) listener.onMarkerClick(marker);
        });
        markers.addView(view);
        return marker;
    }

    public void clear() {
        markers.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
    }
}
