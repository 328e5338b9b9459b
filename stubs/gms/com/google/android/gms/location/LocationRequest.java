// Stand-in for Google Play services (stubs/gms): the fragments only name this type.
package com.google.android.gms.location;

public final class LocationRequest {
}
