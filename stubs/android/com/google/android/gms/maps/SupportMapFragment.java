// Stand-in for Google Maps' SupportMapFragment (map service, not rebuilt here): no map tiles; its view is a
// list in which the GoogleMap shows each marker as a tappable view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout markers = new LinearLayout(inflater.getContext());
        markers.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(markers);
        if (pending != null) pending.onMapReady(map);
        pending = null;
        return markers;
    }

    /** Calls back at once when the view exists, else when it is made. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) callback.onMapReady(map);
        else pending = callback;
    }
}
