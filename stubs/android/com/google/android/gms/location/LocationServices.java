// Stand-in for Play services' LocationServices: API names the location API for GoogleApiClient.Builder.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
}
