/*
 * Routes each analytics call to Flurry and Fabric Answers, deriving the event name from the
 * action's constant name and the EventType. EVENT, PAGE_VIEW, ERROR and BTN go to both backends,
 * while TIMED_EVENT goes to Flurry only. On Flurry, PAGE_VIEW and TIMED_EVENT start a timed event
 * that stays open until endTimedEvent or endTimedEventWithParams is called with one of those types
 * and the same action. logError reports a throwable to both services.
 */
package com.daltetia.sdk.analytics;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;

public class AnalyticsTracker
{
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static AnalyticsTracker instance;

    AnalyticsTracker() {}

    public static AnalyticsTracker getInstance()
    {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    /**
     * Log an event via the fabric/flurry framework
     * @param type the event type
     * @param action the action name
     * @param analytics parameters
     */
    public void logEvent(EventType type, AnalyticsAction action, AnalyticsEvent analytics)
    {
        // TIMED_EVENT is kept off Answers, which would otherwise log it under the default name
        // from logAnswersEvent.
        switch (type) {
            case EVENT:
            case PAGE_VIEW:
            case ERROR:
            case BTN:
                logFlurryEvent(type, action, analytics);
                logAnswersEvent(type, action, analytics);
                break;
            case TIMED_EVENT:
                logFlurryEvent(type, action, analytics);
                break;
        }
    }

    /**
     *
     * @param type the event type
     * @param action the action name
     */
    public void logEvent(EventType type, AnalyticsAction action)
    {
        switch(type) {
            case EVENT:
            case PAGE_VIEW:
            case ERROR:
            case BTN:
                // Each backend gets its own empty AnalyticsEvent, so Flurry takes the overloads
                // without a map and Answers gets an event without attributes.
                logFlurryEvent(type, action, new AnalyticsEvent());
                logAnswersEvent(type, action, new AnalyticsEvent());
                break;
            case TIMED_EVENT:
                logFlurryEvent(type, action, new AnalyticsEvent());
                break;
        }
    }

    public void logFlurryEvent(EventType type, AnalyticsAction action, AnalyticsEvent analytics)
    {
        switch (type)
        {
            case EVENT:
                // Empty parameters pick the overloads without a map; for Login the names come out
                // as EVENT "Login", BTN "BTN Login", ERROR "Login error", and PAGE_VIEW or
                // TIMED_EVENT "Login" started as a timed event.
                if (analytics.getParams().size() > 0) {
                    FlurryAgent.logEvent(action.name(), analytics.getParams());
                } else {
                    FlurryAgent.logEvent(action.name());
                }
                break;
            case PAGE_VIEW:
                if (analytics.getParams().size() > 0) {
                    FlurryAgent.logEvent(action.name(), analytics.getParams(), true);
                } else {
                    FlurryAgent.logEvent(action.name(), true);
                }
                break;
            case BTN:
                if (analytics.getParams().size() > 0) {
                    FlurryAgent.logEvent("BTN " + action.name(), analytics.getParams());
                } else {
                    FlurryAgent.logEvent("BTN " + action.name());
                }
                break;
            case ERROR:
                if (analytics.getParams().size() > 0) {
                    FlurryAgent.logEvent(action.name() + " error", analytics.getParams());
                } else {
                    FlurryAgent.logEvent(action.name() + " error");
                }
                break;
            case TIMED_EVENT:
                if (analytics.getParams().size() > 0) {
                    FlurryAgent.logEvent(action.name(), analytics.getParams(), true);
                } else {
                    FlurryAgent.logEvent(action.name(), true);
                }
                break;
        }
    }

    public void logAnswersEvent(EventType type, AnalyticsAction action, AnalyticsEvent analytics)
    {
        CustomEvent answersEvent;
        switch (type) {
            case EVENT:
                // Answers names differ from Flurry for page views: PAGE_VIEW on Login becomes "PV
                // Login" here but plain "Login" on Flurry.
                answersEvent = new CustomEvent(action.name());
                break;
            case PAGE_VIEW:
                answersEvent = new CustomEvent("PV " + action.name());
                break;
            case ERROR:
                answersEvent = new CustomEvent(action.name() + " error");
                break;
            case BTN:
                answersEvent = new CustomEvent("BTN " + action.name());
                break;
            default:
                answersEvent = new CustomEvent("Unkown");
        }
        // Parameters are copied onto the event, with int-looking values sent as numbers, before it
        // is logged.
        answersEvent = analytics.fillEvent(answersEvent);
        Answers.getInstance().logCustom(answersEvent);
    }

    /**
     * end the timed event
     * @param type Event type (Page_view / Timed_event)
     * @param action Event action name
     */
    public void endTimedEvent(EventType type, AnalyticsAction action)
    {
        switch (type)
        {
            case PAGE_VIEW:
            case TIMED_EVENT:
                // Closes the timed event by the same constant name that logFlurryEvent opened it
                // with; EVENT, ERROR and BTN match no case and do nothing.
                FlurryAgent.endTimedEvent(action.name());
        }
    }

    /**
     * end the timed event with params
     * @param type Event type (Page_view / Timed_event)
     * @param action Event action name
     * @param params Event parameters
     */
    public void endTimedEventWithParams(EventType type, AnalyticsAction action, AnalyticsEvent params)
    {
        switch (type)
        {
            case PAGE_VIEW:
            case TIMED_EVENT:
                // Same routing as endTimedEvent, but the parameter map is passed to Flurry as the
                // event ends; other types do nothing.
                FlurryAgent.endTimedEvent(action.name(), params.getParams());
        }
    }

    public void logError(String errorId, String message, Throwable throwable) {
        // The same throwable goes to Flurry under errorId and message, and to Crashlytics as a
        // non-fatal exception.
        FlurryAgent.onError(errorId, message, throwable);
        Crashlytics.logException(throwable);
    }
}
