// Stand-in for Google Play services (stubs/gms): a plain map that keeps what it is told, no renderer.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
