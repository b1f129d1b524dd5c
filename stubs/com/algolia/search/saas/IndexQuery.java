// Stand-in for the Algolia client's com.algolia.search.saas.IndexQuery: one query of a multiple-queries request.
package com.algolia.search.saas;

public class IndexQuery {
    final String indexName;
    final Query query;

    public IndexQuery(Index index, Query query) {
        this.indexName = index.indexName;
        this.query = query;
    }
}
