// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers): logs each event it is
// given to the Android log and keeps nothing else. Record-only.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    private void log(AnswersEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) { log(event); }

    public void logSearch(SearchEvent event) { log(event); }

    public void logInvite(InviteEvent event) { log(event); }

    public void logLogin(LoginEvent event) { log(event); }

    public void logSignUp(SignUpEvent event) { log(event); }

    public void logShare(ShareEvent event) { log(event); }
}
