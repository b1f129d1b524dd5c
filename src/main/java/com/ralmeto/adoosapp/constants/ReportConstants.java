package com.ralmeto.adoosapp.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The report reasons sent to the backend as "reason". The report dialogs index these lists by the
 * position of the option picked, so each list keeps the order and length of its options: seven
 * user options (LayerChatActivity, PublicProfileActivity) and the entries of
 * R.array.report_item_option_array for items.
 */
public class ReportConstants {

    private static final List<String> REPORT_USER_TYPES = Collections.unmodifiableList(
            Arrays.asList("user_reason_1", "user_reason_2", "user_reason_3", "user_reason_4",
                    "user_reason_5", "user_reason_6", "user_reason_7"));

    private static final List<String> REPORT_ITEMS_TYPES = Collections.unmodifiableList(
            Arrays.asList("item_reason_1", "item_reason_2", "item_reason_3", "item_reason_4",
                    "item_reason_5", "item_reason_6"));

    public static List<String> getReportUserTypes() {
        return REPORT_USER_TYPES;
    }

    public static List<String> getReportItemsTypes() {
        return REPORT_ITEMS_TYPES;
    }
}
