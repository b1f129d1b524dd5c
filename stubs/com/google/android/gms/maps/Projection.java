// Stand-in for Google Maps (com.google.android.gms.maps.Projection): Web Mercator between the
// map view's pixels and LatLng, for the map's camera, padding and size (256 dp tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /**
     * Camera tilt and bearing are ignored here, unlike Google Maps, whose projection follows both.
     */
    public Point toScreenLocation(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(map, camera.zoom);
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        return new Point((int) Math.round(centerX(map) + dx * scale),
                (int) Math.round(centerY(map) + (worldY(point.latitude) - worldY(camera.target.latitude)) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(map, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - centerX(map)) / scale;
        double y = worldY(camera.target.latitude) + (point.y - centerY(map)) / scale;
        return new LatLng(latitude(y), x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        int w = map.getView().getWidth(), h = map.getView().getHeight();
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, h)), fromScreenLocation(new Point(w, 0))));
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double phi = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2);
    }

    /** Pixels per world width at this zoom. */
    static double scale(GoogleMap map, float zoom) {
        return 256.0 * map.getView().getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    static double centerX(GoogleMap map) {
        int[] p = map.getPadding();
        return p[0] + (map.getView().getWidth() - p[0] - p[2]) / 2.0;
    }

    static double centerY(GoogleMap map) {
        int[] p = map.getPadding();
        return p[1] + (map.getView().getHeight() - p[1] - p[3]) / 2.0;
    }
}
