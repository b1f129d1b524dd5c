// Stand-in for the Algolia client's com.algolia.search.saas.Query: the search parameters the app sets.
package com.algolia.search.saas;

public class Query extends AbstractQuery {
    /**
     * Only FALSE is defined here, while the library's enum also has TRUE, MIN and STRICT.
     */
    public enum TypoTolerance {FALSE}

    public Query setQuery(String query) {
        return (Query) set("query", query);
    }

    public String getQuery() {
        return get("query");
    }

    public Query setHitsPerPage(Integer hitsPerPage) {
        return (Query) set("hitsPerPage", hitsPerPage);
    }

    public Query setPage(Integer page) {
        return (Query) set("page", page);
    }

    public Query setFacets(String... facets) {
        return (Query) set("facets", array(facets));
    }

    public Query setRestrictSearchableAttributes(String... attributes) {
        return (Query) set("restrictSearchableAttributes", array(attributes));
    }

    public Query setFilters(String filters) {
        return (Query) set("filters", filters);
    }

    public String getFilters() {
        return get("filters");
    }

    public Query setAroundLatLng(LatLng location) {
        return (Query) set("aroundLatLng", location == null ? null : location.lat + "," + location.lng);
    }

    public Query setAroundLatLngViaIP(Boolean enabled) {
        return (Query) set("aroundLatLngViaIP", enabled);
    }

    public Query setAroundRadius(Integer radius) {
        return (Query) set("aroundRadius", radius);
    }

    public Integer getAroundRadius() {
        String radius = get("aroundRadius");
        return radius == null ? null : Integer.valueOf(radius);
    }

    public Query setAroundPrecision(Integer precision) {
        return (Query) set("aroundPrecision", precision);
    }

    public Query setTypoTolerance(TypoTolerance typoTolerance) {
        return (Query) set("typoTolerance", typoTolerance == null ? null : typoTolerance.name().toLowerCase());
    }
}
