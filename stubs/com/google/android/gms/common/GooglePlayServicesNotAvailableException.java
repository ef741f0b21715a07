// Stand-in for Google Play services (ads, iid): play-services-iid is not served; members this project calls.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
