/*
 * Stand-in for Google Play services' location API, which talks only to the Google Play services
 * app of a device. The client it gives hands on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
