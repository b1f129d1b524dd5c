// Stand-in for the Algolia client's com.algolia.search.saas.AlgoliaException: a failed search request.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    public AlgoliaException(String message) {
        super(message);
    }
}
