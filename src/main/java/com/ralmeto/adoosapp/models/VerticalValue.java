/*
 * One option of an attribute, with a label key, a raw value and a sort order; getAlgoliaQuery
 * turns it into a key:value filter string. Holder adds a selection flag, and Range stores two
 * integer bounds and builds a key:low TO high filter instead.
 */
package com.ralmeto.adoosapp.models;

import com.ralmeto.adoosapp.RalmetoApplication;

import java.io.Serializable;

public class VerticalValue implements Serializable {

    private String id;
    private String locale;
    private String value;
    private int order;

    public VerticalValue(String id, String locale, String value, int order) {
        this.id = id;
        this.locale = locale;
        this.value = value;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    /**
     * An empty locale shows the raw value; otherwise the string resource it names, or the key
     * itself when none exists. locale must be non-null.
     */
    public String getLocale() {
        String output = value;
        if (!locale.isEmpty()) {
            int localID = RalmetoApplication.getContext().getResources()
                    .getIdentifier(locale, "string", "com.ralmeto.adoosapp");
            output = localID == 0 ? locale : RalmetoApplication.getContext().getString(localID);
        }
        return output;
    }

    public String getValue() {
        return value;
    }

    /**
     * E.g. key "color" with value "red" gives "color:red".
     */
    public String getAlgoliaQuery(String key) {
        return key + ":" + getValue();
    }

    public int getOrder() {
        return order;
    }

    public static class Holder {

        private VerticalValue value;
        private boolean selected = false;

        public Holder(VerticalValue value) {
            this.value = value;
        }

        public VerticalValue getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class Range extends VerticalValue {
        private int value1, value2;

        /**
         * The label becomes "low - high" and the value the first bound, e.g. Range(10, 50) has
         * label "10 - 50" and value "10".
         */
        public Range(int value1, int value2) {
            super("range", value1 + " - " + value2, String.valueOf(value1), 0);
            this.value1 = value1;
            this.value2 = value2;
        }

        public int getValue1() {
            return value1;
        }

        public int getValue2() {
            return value2;
        }

        @Override
        public String getAlgoliaQuery(String key) {
            // Keeps the stored bounds ordered
            if (value1 > value2) {
                // E.g. Range(50, 10) with key "price" gives "price:10 TO 50", and afterwards
                // getValue1() returns 10.
                int min = value2;
                value2 = value1;
                value1 = min;
            }
            return key + ":" + value1 + " TO " + value2;
        }
    }
}
