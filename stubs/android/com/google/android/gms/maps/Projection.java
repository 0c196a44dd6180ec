// Stand-in for Google Play services' maps (com.google.android.gms.maps.Projection): a plain linear
// mapping around the camera target at the view's centre, 256 * 2^zoom pixels for 360 degrees on
// both axes (no Mercator stretch), so fromScreenLocation(toScreenLocation(x)) gives x back to
// within a pixel.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng target;
    private final double degreesPerPixel;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.degreesPerPixel = degreesPerPixel(zoom);
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2 + (location.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(height / 2 - (location.latitude - target.latitude) / degreesPerPixel));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2) * degreesPerPixel,
                target.longitude + (point.x - width / 2) * degreesPerPixel);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
    }
}
