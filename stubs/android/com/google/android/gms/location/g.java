// Stand-in for Play services' LocationServices (shrunk to g): a names the location API for GoogleApiClient.Builder.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class g {
    public static final Api a = new Api("LocationServices.API");
}
