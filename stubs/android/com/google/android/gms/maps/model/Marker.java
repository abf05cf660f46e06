// Stand-in for Google Maps' Marker (map service, not rebuilt here): what GoogleMap.addMarker placed.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title, snippet;

    public Marker(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void hideInfoWindow() {
    }
}
