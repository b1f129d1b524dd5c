// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.InviteEvent): an event's attributes.
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {

    public InviteEvent putMethod(String method) { return put("method", method); }
}
