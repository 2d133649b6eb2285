// Stand-in for Play services' UiSettings (shrunk setters): which map controls show.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;

    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void b(boolean enabled) {
        compassEnabled = enabled;
    }

    public void c(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
