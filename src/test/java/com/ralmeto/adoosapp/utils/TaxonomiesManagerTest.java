package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.models.VerticalValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category tree and vertical fields from res/raw, as the pre-search lists and the filters read them. */
@RunWith(RobolectricTestRunner.class)
public class TaxonomiesManagerTest {

    @Test
    public void categoryTreeGivesNamesLevelsAndAncestors() {
        Taxonomy rent = TaxonomiesManager.INSTANCE.findTaxonomy(475);
        // The name is the string resource named "M" and the category's Locale.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.MCAT_PROPERTY_RENT), rent.getNameString());
        assertEquals(2, rent.getLevel());
        assertEquals(4, (int) rent.getRootTaxonomy().getID());
        assertTrue(rent.inheritatesFrom(4));
        assertFalse(rent.inheritatesFrom(2));
        assertNull(TaxonomiesManager.INSTANCE.findTaxonomy(9999));
        // A leaf whose JSON has no children list has no children.
        assertTrue(new Gson().fromJson("{\"CategoryID\":7}", Taxonomy.class).getChildren().isEmpty());
    }

    @Test
    public void verticalFieldsGiveTheAlgoliaFilterParts() {
        Taxonomy motors = TaxonomiesManager.INSTANCE.findTaxonomy(2);
        List<VerticalAttribute.Holder> holders = motors.getVerticalAttributeHolders();
        VerticalAttribute.Holder year = holders.get(0);
        VerticalAttribute.Holder brand = holders.get(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vertical_year), year.getAttribute().getLocale());
        assertEquals("Field1:2000 TO 2010", new VerticalValue.Range(2010, 2000).getAlgoliaQuery(year.getUppercaseField()));
        assertEquals("Field2:Ford", brand.getAttribute().getValues().get(0).getAlgoliaQuery(brand.getUppercaseField()));
        assertEquals(brand.getAttribute(), motors.getVerticalAttributeFromIndex("field2"));

        // Each screen gets its own holders: a selection made in one is not seen by the next.
        holders.get(1).setSelectedValues(new ArrayList<>(brand.getAttribute().getValues()));
        assertNull(motors.getVerticalAttributeHolders().get(1).getSelectedValues());
        assertFalse(TaxonomiesManager.INSTANCE.findTaxonomy(35).hasVerticalAttributes());
    }
}
