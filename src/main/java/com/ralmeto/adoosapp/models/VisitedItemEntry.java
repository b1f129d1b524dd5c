/*
 * Records one visit to an item: its short id, the time, any search query, its taxonomy id, a
 * search radius and, under a mock location, the item's coordinates. asQuery rebuilds an Algolia
 * search Query from these stored values.
 */
package com.ralmeto.adoosapp.models;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.Query;

import java.io.Serializable;
import java.util.Date;

public class VisitedItemEntry implements Serializable {

    private Long itemId;
    private Long timestamp;
    private String query;
    private Boolean isFromQuery;
    private Integer taxonomy;
    private int count;
    private Float latitude;
    private Float longitude;
    private Integer radiusInMeters;

    public VisitedItemEntry(Item item, Integer radiusInMeters, @Nullable String query) {
        itemId = item.getShortID();
        // Milliseconds since the epoch at construction.
        timestamp = new Date().getTime();

        this.query = query;
        // A null or empty query marks the visit as not coming from a search.
        isFromQuery = !TextUtils.isEmpty(query);

        if (item.getTaxonomyObj() != null) {
            taxonomy = item.getTaxonomyObj().getID();
        } else {
            // Items without a taxonomy object are recorded under id 1.
            taxonomy = 1;
        }

        this.radiusInMeters = radiusInMeters;

        // Coordinates are captured only when a mock location is enabled and present; otherwise
        // latitude and longitude stay null.
        if (isMockLocation()) {
            latitude = Float.valueOf(item.getLat());
            longitude = Float.valueOf(item.getLong());
        }
    }

    private boolean isMockLocation() {
        return PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false) &&
                GeolocationManager.INSTANCE.getMockLocation() != null;
    }

    public boolean isFromQuery() {
        return isFromQuery;
    }

    public String getQuery() {
        return query;
    }

    public Integer getTaxonomyID() {
        return taxonomy;
    }

    public int getCount() {
        return count;
    }

    public Query asQuery() {
        Query q = new Query().setQuery(query).setAroundRadius(radiusInMeters);
        // The location constraint is added only when both coordinates were captured.
        if (latitude != null && longitude != null) {
            q.setAroundLatLng(new AbstractQuery.LatLng(latitude, longitude));
        }
        return q;
    }
}
