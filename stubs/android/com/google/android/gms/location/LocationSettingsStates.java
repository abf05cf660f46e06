// Stand-in for Google Play services' LocationSettingsStates (device services, not rebuilt here); the app
// reads none of its members.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
