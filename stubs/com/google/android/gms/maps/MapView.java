// Stand-in for Google Maps (com.google.android.gms.maps.MapView): a plain view holding a GoogleMap;
// it draws the map's circles and markers on a blank background and reports taps as map clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, (GoogleMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this, null);
        setWillNotDraw(false);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this, options == null ? null : options.getCamera());
        setWillNotDraw(false);
    }

    /**
     * Empty here; Google Maps' MapView needs onCreate and its other lifecycle calls forwarded
     * before it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every lifted finger counts as a tap at its release point; unlike Google Maps, drags and
        // pinches are not handled as gestures.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onTap((int) event.getX(), (int) event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A flat colour stands in for map tiles, and markers are plain red dots rather than pin
        // icons.
        canvas.drawColor(Color.rgb(229, 227, 223));
        Projection projection = map.getProjection();
        double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(map.getCameraPosition().target.latitude))
                / Projection.scale(map, map.getCameraPosition().zoom);
        for (Circle circle : map.getCircles()) {
            CircleOptions o = circle.getOptions();
            Point c = projection.toScreenLocation(o.getCenter());
            float r = (float) (o.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(o.getStrokeWidth());
            paint.setColor(o.getStrokeColor());
            canvas.drawCircle(c.x, c.y, r, paint);
        }
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(Math.round(255 * marker.getAlpha()), 219, 68, 55));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(14 * density);
                canvas.drawText(marker.getTitle(), p.x - paint.measureText(marker.getTitle()) / 2, p.y - 12 * density, paint);
            }
        }
    }
}
