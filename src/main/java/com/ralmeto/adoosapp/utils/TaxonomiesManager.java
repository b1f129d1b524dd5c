/*
 * Loads three bundled JSON raw resources once, when the enum singleton is first used: a category
 * tree, a list of vertical attributes, and a list linking categories to attributes. Field
 * initializers parse the tree and the attribute list before the constructor body runs. The
 * constructor can then resolve each link by attribute id and category id and attach the resulting
 * holders to the matching tree node. Lookups walk the tree depth first or scan the attribute list
 * in file order, and a parsing method whose read fails prints the error and returns null.
 */
package com.ralmeto.adoosapp.utils;

import android.support.annotation.Nullable;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum TaxonomiesManager {

    INSTANCE;

    /**
     * Field initializers run in declaration order before the constructor body, so both values
     * already exist when setVerticalsToCategories looks attributes and categories up.
     */
    private Taxonomy rootTaxonomy = parseCategoriesJSON();
    private List<VerticalAttribute> verticalAttributes = parseVerticalsJSON();

    public List<VerticalAttribute> getVerticalAttributes() {
        return verticalAttributes;
    }

    TaxonomiesManager() {
        setVerticalsToCategories();
    }

    private void setVerticalsToCategories() {
        List<Map<String, Object>> verticalRefs = parseCategoriesExtensionJSON();
        for (Map<String, Object> verticalRef : verticalRefs) {
            // Gson turns every JSON number inside an untyped Object map into a Double, so the id
            // has to be cast to Double and narrowed: a value of 12 in the file arrives as 12.0 and
            // becomes 12.
            Integer catId = ((Double) verticalRef.get("cat-id")).intValue();
            List<Map<String, String>> fields = (List<Map<String, String>>) verticalRef.get("fields");
            List<VerticalAttribute.Holder> verticalAttributeHolders = new ArrayList<>();
            // Holders are built in the order the fields appear in the file, each pairing the
            // looked-up attribute with the entry's index string.
            for (Map<String, String> field : fields) {
                String id = field.get("id");
                VerticalAttribute verticalAttribute = findVerticalAttribute(id);
                verticalAttributeHolders.add(new VerticalAttribute.Holder(verticalAttribute, field.get("index")));
            }
            // Only a non-virtual node can match here, because findTaxonomy skips virtual nodes.
            Taxonomy taxonomy = findTaxonomy(catId);
            taxonomy.setVerticalAttributtes(verticalAttributeHolders);
        }
    }

    private List<Map<String, Object>> parseCategoriesExtensionJSON() {
        String json = null;
        try {
            json = readLocalJSONResource(R.raw.categories_extension);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Type listType = new TypeToken<List<Map<String, Object>>>() {}.getType();
        return new Gson().fromJson(json, listType);
    }

    private List<VerticalAttribute> parseVerticalsJSON() {
        String json = null;
        try {
            json = readLocalJSONResource(R.raw.verticals);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Type listType = new TypeToken<List<VerticalAttribute>>() {}.getType();
        return new Gson().fromJson(json, listType);
    }

    public Taxonomy parseCategoriesJSON() {
        String json = null;
        try {
            json = readLocalJSONResource(R.raw.categories);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Type taxonomyType = new TypeToken<Taxonomy>() {}.getType();
        return new Gson().fromJson(json, taxonomyType);
    }

    /**
     * Reads the resource as UTF-8 text, 1024 chars at a time, into a StringWriter. An exception
     * while reading is printed, and the text gathered so far is returned. The declared IOException
     * can come from closing the stream, which the finally block does whether reading succeeds or
     * fails.
     */
    private String readLocalJSONResource(int resId) throws IOException {
        // save file in-memory and parse as text
        InputStream inputStream = RalmetoApplication.getContext().getResources().openRawResource(resId);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            inputStream.close();
        }

        return writer.toString();
    }

    public List<Taxonomy> getTaxonomies() {
        // The root node itself is not part of this list; callers get only its direct children.
        return rootTaxonomy.getChildren();
    }

    @Nullable
    public VerticalAttribute findVerticalAttribute(String id) {
        // Linear scan in file order; the first attribute whose id equals the argument is returned.
        for (VerticalAttribute attribute : verticalAttributes) {
            if (attribute.getId().equals(id)) {
                return attribute;
            }
        }
        return null;
    }

    @Nullable
    public Taxonomy findTaxonomy(int searchId) {
        return findTaxonomy(searchId, rootTaxonomy.getChildren());
    }

    /**
     * Depth-first pre-order search: each child is tested before its subtree, and the first
     * non-virtual node with the id is returned. A virtual node with a matching id is not returned,
     * but its children are still searched, so a real node with the same id below it can be found.
     */
    public Taxonomy findTaxonomy(int searchId, List<Taxonomy> children) {
        Taxonomy taxonomy;
        for (Taxonomy child : children) {
            if (child.getID() == searchId && !child.isVirtual()) {
                return child;
            } else {
                if (!child.hasChildren()) {
                    continue;
                }
                taxonomy = findTaxonomy(searchId, child.getChildren());
                if (taxonomy == null) {
                    continue;
                }
                return taxonomy;
            }
        }
        return null;
    }

    public Taxonomy getRootTaxonomy() {
        return rootTaxonomy;
    }
}
