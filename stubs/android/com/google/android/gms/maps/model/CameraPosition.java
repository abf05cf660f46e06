// Stand-in for Google Maps' CameraPosition (map service, not rebuilt here); the stand-in map has no camera.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public static class Builder {
        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public Builder tilt(float tilt) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
