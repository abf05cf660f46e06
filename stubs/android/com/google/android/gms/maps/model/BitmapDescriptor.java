// Stand-in for Google Maps' BitmapDescriptor (map service, not rebuilt here): marker views show no icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
