// Stand-in for Google Maps' OnMapReadyCallback (map service, not rebuilt here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
