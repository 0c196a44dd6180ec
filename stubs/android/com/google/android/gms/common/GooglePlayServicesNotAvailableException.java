// Stand-in for Google Play services (com.google.android.gms.common): declared by the places
// stand-in like the real one; never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
