// Stand-in for Google Play services' ConnectionResult (play-services-base needs the Play services app of a
// device): the stand-in GoogleApiClient's connection never fails, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
