// Stand-in for Answers (com.crashlytics.android.answers.Answers, Fabric analytics, not served by any
// registry): keeps every event it is given, in order, and writes it to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    final List<AnswersEvent<?>> events = Collections.synchronizedList(new ArrayList<AnswersEvent<?>>());

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        // Nothing is sent to the analytics backend, unlike the library.
        events.add(event);
        Log.i("Answers", event.toString());
    }
}
