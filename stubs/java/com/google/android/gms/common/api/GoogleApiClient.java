/*
 * Stand-in for Google Play services' GoogleApiClient, which talks only to the Google Play
 * services app of a device. GmsLocationUtil names the type and is handed null.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
