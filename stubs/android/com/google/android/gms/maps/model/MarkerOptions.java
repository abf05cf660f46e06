// Stand-in for Google Maps' MarkerOptions (map service, not rebuilt here): the stand-in map keeps a marker's
// title and snippet; it draws no icon and places nothing by position.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    String title, snippet;

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
