/*
 * Describes one category attribute: an id, a label key, a type and either option values or integer
 * bounds. Labels come from Android string resources, falling back to the key, and attributes of
 * type "bool" always expose the shared yes/no values instead of their own. Holder pairs an
 * attribute with a field name and current selections; Taxonomy keeps lists of Holders and finds
 * attributes by that field.
 */
package com.ralmeto.adoosapp.models;

import com.ralmeto.adoosapp.RalmetoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VerticalAttribute implements Serializable {
    /**
     * Shared by every bool attribute; Arrays.asList gives a fixed-size list, so add and remove
     * throw.
     */
    private static final List<VerticalValue> BOOL_VALUES = Arrays.asList(
            new VerticalValue("yes", "Yes*", "Yes", 0),
            new VerticalValue("no", "No*", "No", 0));
    private String id;
    private String locale;
    private String type;
    private String typeFilter;
    private List<VerticalValue> values;
    private List<Integer> rangeValues;

    public VerticalAttribute() {
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the string resource named by locale, or the raw key when getIdentifier finds none
     * and returns 0.
     */
    public String getLocale() {
        int localID = RalmetoApplication.getContext().getResources()
                .getIdentifier(locale, "string", "com.ralmeto.adoosapp");
        return localID == 0 ? locale : RalmetoApplication.getContext().getString(localID);
    }

    public String getType() {
        return type;
    }

    public String getTypeFilter() {
        return typeFilter;
    }

    public List<Integer> getRangeValues() {
        return rangeValues;
    }

    /**
     * type must be non-null; for "bool" the values field is ignored.
     */
    public List<VerticalValue> getValues() {
        return type.equals("bool") ? BOOL_VALUES : values;
    }

    /**
     * Wraps each value in a new, unselected holder on every call, so selection state is never
     * shared between calls.
     */
    public List<VerticalValue.Holder> getValuesHolder() {
        List<VerticalValue> values = getValues();
        List<VerticalValue.Holder> newHolders = new ArrayList<>();
        for (VerticalValue value: values) {
            newHolders.add(new VerticalValue.Holder(value));
        }
        return newHolders;
    }

    /**
     * Empty array when rangeValues is null; e.g. [0, 100] gives {"0", "100"}.
     */
    public String[] getRangeValuesString() {
        List<String> values = new ArrayList<>();
        if (rangeValues != null) {
            for (int value : rangeValues) {
                values.add(String.valueOf(value));
            }

            return values.toArray(new String[0]);
        }
        return new String[0];
    }

    /**
     * Keeps both a single selection and a list of selections, each null until set.
     */
    public static class Holder implements Serializable {

        private VerticalAttribute attribute;
        private String field;

        private VerticalValue selectedValue;
        private List<VerticalValue> selectedValues;

        public Holder(VerticalAttribute attribute, String field) {
            this.attribute = attribute;
            this.field = field;
        }

        public VerticalAttribute getAttribute() {
            return attribute;
        }

        public VerticalValue getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(VerticalValue selectedValue) {
            this.selectedValue = selectedValue;
        }

        public List<VerticalValue> getSelectedValues() {
            return selectedValues;
        }

        public void setSelectedValues(List<VerticalValue> selectedValues) {
            this.selectedValues = selectedValues;
        }

        public String getField() {
            return field;
        }

        /**
         * Capitalizes the first character, e.g. "year" gives "Year"; an empty field throws.
         */
        public String getUppercaseField() {
            return field.substring(0, 1).toUpperCase() + field.substring(1);
        }
    }
}
