// Stand-in for Play services' BitmapDescriptor: a marker icon, here the default pin in a hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
