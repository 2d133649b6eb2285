// Stand-in for Play services' LatLng (shrunk fields): a latitude and b longitude, in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }
}
