/*
 * Models a category node whose parent and virtual target are looked up by id through
 * TaxonomiesManager.INSTANCE, while children are held directly. A node with a non-zero VirtualID
 * stands in for another taxonomy: its ID is VirtualID, and its children, name and vertical
 * attributes come from the taxonomy with that id. A node with no vertical attributes of its own
 * uses the nearest ancestor's. Display names come from Android string resources built from Locale.
 */
package com.ralmeto.adoosapp.models;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Taxonomy implements Serializable {

    private Integer CategoryID;
    /**
     * Null or 1 both mean no parent; hasFather, getFather and getRootTaxonomy stop at either.
     */
    @Nullable
    private Integer ParentID;
    private List<Taxonomy> Children;
    @Nullable
    private String Locale;
    /**
     * Null or 0 marks a real node; any other value makes this node an alias for the taxonomy with
     * that id.
     */
    private Integer VirtualID;
    private Integer OrderID;
    private Integer Vertical;

    private List<Integer> ParentIDs;

    private boolean isHeader = false;
    private String headerTitle;

    private List<VerticalAttribute.Holder> verticalAttributtes;

    public Taxonomy() {
    }

    public Taxonomy(Integer categoryID, String locale) {
        CategoryID = categoryID;
        Locale = locale;
    }

    /**
     * Builds a title-only entry for list headers; with no parent or children set, hasFather and
     * hasChildren are false.
     */
    public Taxonomy(String headerTitle) {
        this.headerTitle = headerTitle;
        isHeader = true;
    }

    /**
     * Own non-empty list wins; otherwise the parent's list is used, recursively, and when no
     * ancestor has any, this node's own null or empty list is returned.
     */
    public List<VerticalAttribute.Holder> getVerticalAttributes() {
        if (isVirtual()) {
            return TaxonomiesManager.INSTANCE.findTaxonomy(VirtualID).getVerticalAttributes();
        } else if ((verticalAttributtes == null || verticalAttributtes.isEmpty()) && hasFather() && getFather().hasVerticalAttributes()) {
            return getFather().getVerticalAttributes();
        } else {
            return verticalAttributtes;
        }
    }

    /**
     * Matches by identity (==), searches only this node's own list, not inherited or virtual ones,
     * and returns the first match's field or null.
     */
    private String getIndexFromVertical(VerticalAttribute at) {
        String indx = null;
        for (VerticalAttribute.Holder h : verticalAttributtes) {
            if (h.getAttribute() == at) {
                indx = h.getField();
                break;
            }
        }
        return indx;
    }

    /**
     * Searches the inherited or virtual list from getVerticalAttributes; index must be non-null
     * once attributes exist.
     */
    public VerticalAttribute getVerticalAttributeFromIndex(String index) {
        if (!hasVerticalAttributes()) {
            return null;
        }

        for (VerticalAttribute.Holder h : getVerticalAttributes()) {
            if (index.equals(h.getField())) {
                return h.getAttribute();
            }
        }
        return null;
    }

    /**
     * Copies carry only attribute and field, so they start with no selection and callers can store
     * selections without touching shared lists; call only when hasVerticalAttributes() is true.
     */
    public List<VerticalAttribute.Holder> getVerticalAttributeHolders() {
        List<VerticalAttribute.Holder> holders = getVerticalAttributes();
        List<VerticalAttribute.Holder> newHolders = new ArrayList<>();
        for (VerticalAttribute.Holder holder : holders) {
            newHolders.add(new VerticalAttribute.Holder(holder.getAttribute(), holder.getField()));
        }
        return newHolders;
    }

    public boolean hasVerticalAttributes() {
        return isVirtual() ? TaxonomiesManager.INSTANCE.findTaxonomy(VirtualID).hasVerticalAttributes() :
                !(verticalAttributtes == null || verticalAttributtes.isEmpty()) ||
                        (hasFather() && getFather() != null && getFather().hasVerticalAttributes());
    }

    public Integer getID() {
        return isVirtual() ? VirtualID : CategoryID;
    }

    public boolean isVirtual() {
        return !(VirtualID == null || VirtualID == 0);
    }

    public List<Taxonomy> getChildren() {
        if (isVirtual()) {
            return TaxonomiesManager.INSTANCE.findTaxonomy(VirtualID).getChildren();
        }
        List<Taxonomy> list = new ArrayList<>();
        // A leaf whose JSON has no children list gives an empty list.
        if (Children == null) {
            return list;
        }
        // Drops children that are neither virtual nor have a Locale, so hasChildren can be true
        // while this list is empty.
        for (Taxonomy taxonomy : Children) {
            if (taxonomy.isVirtual() || !TextUtils.isEmpty(taxonomy.Locale)) {
                list.add(taxonomy);
            }
        }
        return list;
    }

    /**
     * Returns a resource id, not text: Locale gets an "M" prefix unless it has one, e.g. "X12"
     * becomes "MX12", and getIdentifier gives 0 when no such resource exists.
     */
    public Integer getName() {
        if (isVirtual()) {
            return TaxonomiesManager.INSTANCE.findTaxonomy(VirtualID).getName();
        }
        String resourceIdutifier;
        if (!TextUtils.isEmpty(Locale) && !Locale.startsWith("M")) {
            resourceIdutifier = "M" + Locale;
        } else {
            resourceIdutifier = Locale;
        }
        return RalmetoApplication.getContext().getResources()
                .getIdentifier(resourceIdutifier, "string", "com.ralmeto.adoosapp");
    }

    public boolean hasChildren() {
        return !(Children == null || Children.size() <= 0);
    }

    public boolean hasFather() {
        return !(ParentID == null || ParentID == 1);
    }

    public Taxonomy getFather() {
        if (!hasFather())
            return null;
        return TaxonomiesManager.INSTANCE.findTaxonomy(ParentID);
    }

    /**
     * Roots are level 1 and each ancestor adds one, e.g. a node whose grandparent is a root is
     * level 3.
     */
    public int getLevel() {
        return (!hasFather()) ? 1 : getFather().getLevel() + 1;
    }

    public Taxonomy getRootTaxonomy() {
        if (ParentID == null || ParentID.equals(1)) {
            return this;
        } else {
            return getFather().getRootTaxonomy();
        }
    }

    /**
     * Compares getID(), so a virtual node matches on its VirtualID.
     */
    public boolean inheritatesFrom(int i) {
        return (this.getID() == i) || (this.hasFather() && this.getFather().inheritatesFrom(i));
    }

    /**
     * Needs hasFather() to be true, since getFather() is null otherwise.
     */
    public Taxonomy getFatherWithoutChildren() {
        return new TaxonomyNoChildren(getFather());
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setVerticalAttributtes(List<VerticalAttribute.Holder> verticalAttributtes) {
        this.verticalAttributtes = verticalAttributtes;
    }

    /**
     * Falls back to the raw Locale when getName() finds no resource.
     */
    public String getNameString() {
        int id = getName();
        if (id == 0)
            return Locale;
        else
            return RalmetoApplication.getContext().getString(id);
    }
}
