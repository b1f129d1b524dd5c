package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.models.VerticalValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category tree and vertical fields from res/raw, as the pre-search lists and the filters read them. */
@RunWith(RobolectricTestRunner.class)
public class TaxonomiesManagerTest {

    @Test
    public void categoryTreeIsReadWithNamesAndLevels() {
        List<Taxonomy> top = TaxonomiesManager.INSTANCE.getTaxonomies();
        assertEquals(16, top.size());
        assertEquals("Fashion & Accessories", top.get(0).getNameString());

        Taxonomy rent = TaxonomiesManager.INSTANCE.findTaxonomy(475);
        assertEquals("Property for Rent", rent.getNameString());
        assertEquals(2, rent.getLevel());
        assertEquals(4, (int) rent.getRootTaxonomy().getID());
        assertTrue(rent.inheritatesFrom(4));
        assertFalse(rent.inheritatesFrom(2));
        assertEquals(2, TaxonomiesManager.INSTANCE.findTaxonomy(4).getChildren().size());
        assertEquals(1, TaxonomiesManager.INSTANCE.findTaxonomy(392).getLevel());
        assertNull(TaxonomiesManager.INSTANCE.findTaxonomy(9999));
    }

    @Test
    public void verticalFieldsGiveTheAlgoliaFilterParts() {
        Taxonomy motors = TaxonomiesManager.INSTANCE.findTaxonomy(2);
        List<VerticalAttribute.Holder> holders = motors.getVerticalAttributeHolders();
        assertEquals(2, holders.size());
        VerticalAttribute.Holder year = holders.get(0);
        VerticalAttribute.Holder brand = holders.get(1);
        assertEquals("Year", year.getAttribute().getLocale());
        assertArrayEquals(new String[]{"1980", "1985", "1990", "1995", "2000", "2005", "2010", "2015", "2020"},
                year.getAttribute().getRangeValuesString());
        assertEquals("Field1:2000 TO 2010", new VerticalValue.Range(2010, 2000).getAlgoliaQuery(year.getUppercaseField()));
        assertEquals("Field2:Ford", brand.getAttribute().getValues().get(0).getAlgoliaQuery(brand.getUppercaseField()));
        assertEquals(brand.getAttribute(), motors.getVerticalAttributeFromIndex("field2"));

        // Each screen gets its own holders: a selection made in one is not seen by the next.
        holders.get(1).setSelectedValues(new ArrayList<>(brand.getAttribute().getValues()));
        assertNull(motors.getVerticalAttributeHolders().get(1).getSelectedValues());

        VerticalAttribute furnished = TaxonomiesManager.INSTANCE.findTaxonomy(474).getVerticalAttributeFromIndex("field2");
        assertEquals("Furnished", furnished.getLocale());
        assertEquals("Field2:Yes", furnished.getValues().get(0).getAlgoliaQuery("Field2"));
        assertFalse(TaxonomiesManager.INSTANCE.findTaxonomy(35).hasVerticalAttributes());
    }
}
