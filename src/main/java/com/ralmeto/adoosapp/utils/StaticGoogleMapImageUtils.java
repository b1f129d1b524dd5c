/*
 * Loads a static map image for an item into an ImageView, and opens the full map screen when that
 * image is tapped. setStaticMap parses the item's text coordinates, shifts the center by a random
 * offset, encodes a 1 km circle from getCirclePoly as a polyline path and hands the finished
 * static-map URL to the image loader. Items without coordinates, or with coordinates that do not
 * parse, leave the view untouched.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralmeto.adoosapp.activities.GoogleMapActivity;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StaticGoogleMapImageUtils {

    /**
     * Application context, so the helper does not keep an activity alive; it is also the context
     * that starts GoogleMapActivity.
     */
    private Context mContext;

    public StaticGoogleMapImageUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setStaticMap(final Item item, ImageView imageView) {
        // Default image size of 420 by 200 pixels.
        setStaticMap(item, imageView, 420, 200);
    }

    public void setStaticMap(final Item item, ImageView imageView, int width, int height) {
        if (item.getLat() != null && item.getLong() != null) {
            try {
                double lat = Double.parseDouble(item.getLat());
                double lng = Double.parseDouble(item.getLong());

                // Shift the center randomly by up to ~200m so the exact location is not shown
                double diferentialLat = (1 / 111111.0) * 200.0 * new Random().nextDouble();
                // One degree of latitude is about 111111 m, and a degree of longitude shrinks by
                // cos(lat). At latitude 60 cos is 0.5, so the 200 m cap is about 0.0018 degrees
                // north and 0.0036 degrees east. nextDouble is never negative, so the center only
                // moves north and east.
                double diferentialLong = (1 / (111111.0 * Math.cos(Math.toRadians(lat)))) * 200.0 * new Random().nextDouble();
                double correctedLat = lat + diferentialLat;
                double correctedLng = lng + diferentialLong;

                // Radius 1 km with one point every 16 degrees gives bearings 0, 16, up to 352,
                // which is 23 points.
                String polygonStaticMap = PolyUtil.encode(getCirclePoly(correctedLat, correctedLng, 1, 16));
                String dimensions = width + "x" + height;
                String url = RalmetoUrls.INSTANCE.getStaticMapsBaseUrl() + "maps/api/staticmap?center=" + correctedLat + "," + correctedLng + "&zoom=14&size=" + dimensions + "&sensor=false&scale=1&path=fillcolor:0xED3B5133%7Ccolor:0xED3B5100%7Cenc:" + polygonStaticMap + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                // Logs the URL only up to the key parameter.
                Log.d("map", url.substring(0, url.indexOf("&key=")));
                ImageLoader.getInstance().displayImage(url, imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GoogleMapActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("lat", item.getLat());
                        intent.putExtra("long", item.getLong());
                        // Starting an activity from a non-activity context requires
                        // FLAG_ACTIVITY_NEW_TASK; the extras carry the item's unshifted
                        // coordinates.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param lat Latitude of the center of the circle
     * @param lon Longitude of the center of the circle
     * @param radius Radius of the circle, in km
     * @param resolution Step in degrees between consecutive points on the circle
     * @return Points arranged in a circle
     */
    private List<LatLng> getCirclePoly(double lat, double lon, double radius, int resolution) {
        // Each point is where travel from the center along the bearing over the angular distance d
        // ends, by the spherical destination-point formula; for a 1 km radius, d is 1/6371, about
        // 0.000157 radians.
        double radianLatitude = lat * Math.PI / 180;
        double radianLongitude = lon * Math.PI / 180;
        double radiusEarth = 6371;//Km
        double d = radius / radiusEarth;// d = angular distance covered on earth's surface.
        List<LatLng> famousPoints = new ArrayList<>();
        for (int i = 0; i <= 360; i+=resolution) {
            double bearing = i * Math.PI / 180;
            double bearingLatitude = Math.asin(Math.sin(radianLatitude) * Math.cos(d) + Math.cos(radianLatitude) * Math.sin(d) * Math.cos(bearing));
            double bearingLongitude = radianLongitude + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(radianLatitude), Math.cos(d) - Math.sin(radianLatitude) * Math.sin(bearingLatitude));
            LatLng p = new LatLng(bearingLatitude * (180 / Math.PI), bearingLongitude * (180 / Math.PI));
            famousPoints.add(p);
        }
        return famousPoints;
    }



}
