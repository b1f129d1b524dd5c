package com.ralmeto.adoosapp.constants;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.DistanceOption;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The search radius options. An option's id ("rangeID") is also its index in getOptions(), which
 * the distance seekbars use as their progress.
 */
public class DistanceConstants {

    private static final List<DistanceOption> OPTIONS = Collections.unmodifiableList(Arrays.asList(
            option(R.string.distance_option_5_km, 5000, 0),
            option(R.string.distance_option_10_km, 10000, 1),
            option(R.string.distance_option_20_km, 20000, 2),
            option(R.string.distance_option_50_km, 50000, 3),
            option(R.string.distance_option_100_km, 100000, 4),
            option(R.string.distance_option_1000_km, 1000000, 5)));

    private static final int DEFAULT_ID = 2;

    /**
     * An option whose getString() gives its label text.
     */
    private static DistanceOption option(final int stringRes, int distanceInMeters, int id) {
        return new DistanceOption(stringRes, distanceInMeters, id) {
            @Override
            public String getString() {
                return RalmetoApplication.getContext().getString(stringRes);
            }
        };
    }

    public static List<DistanceOption> getOptions() {
        return OPTIONS;
    }

    /**
     * The option with this id, or null.
     */
    public static DistanceOption findById(int id) {
        for (DistanceOption option : OPTIONS) {
            if (option.getId() == id) {
                return option;
            }
        }
        return null;
    }

    /**
     * The filter value callers hold is either a rangeID or a distance in meters: an option id
     * gives that option, any other value is taken as meters; null gives the default option.
     */
    public static DistanceOption find(Integer value) {
        if (value == null) {
            return findById(DEFAULT_ID);
        }
        DistanceOption option = findById(value);
        return option != null ? option : new DistanceOption((String) null, value, -1);
    }
}
