// Stand-in for Google Maps' CameraUpdate (map service, not rebuilt here); the stand-in map has no camera.
package com.google.android.gms.maps;

public class CameraUpdate {
}
