// Stand-in for the Algolia client's com.algolia.search.saas.CompletionHandler: called on the main
// thread with the answer or the error.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
