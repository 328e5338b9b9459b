// Stand-in for Google Play services (stubs/gms): a plain map that keeps what it is told, no renderer.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /** The box around the camera's target: 360 by 180 degrees at zoom 0, halved at each zoom step. */
    public VisibleRegion getVisibleRegion() {
        double scale = Math.pow(2, camera.zoom);
        double lat = 90 / scale, lng = 180 / scale;
        LatLng target = camera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - lat, target.longitude - lng),
                new LatLng(target.latitude + lat, target.longitude + lng)));
    }
}
