// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.SearchEvent): an event's attributes.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String query) { return put("query", query); }
}
