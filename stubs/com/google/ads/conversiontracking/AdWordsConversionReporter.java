// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking.AdWordsConversionReporter):
// records each reported conversion (in REPORTED and the log); nothing is sent.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdWordsConversionReporter {

    /** The conversions reported in this process: "conversionId|label|value|repeatable". */
    public static final List<String> REPORTED = Collections.synchronizedList(new ArrayList<String>());

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        String record = conversionId + "|" + label + "|" + value + "|" + isRepeatable;
        REPORTED.add(record);
        Log.d("AdWordsConversion", record);
    }
}
