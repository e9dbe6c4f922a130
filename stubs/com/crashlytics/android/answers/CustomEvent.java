// Stand-in for Answers' CustomEvent (Fabric analytics, not served by any registry): a named event.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        // The name is not checked, unlike the library.
        this.eventName = eventName;
    }

    @Override
    String name() {
        return eventName;
    }
}
