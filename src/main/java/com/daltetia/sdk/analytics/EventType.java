/*
 * Event categories; AnalyticsTracker derives each event's name, timing and backends from them.
 */
package com.daltetia.sdk.analytics;

public enum EventType {
    PAGE_VIEW, EVENT, TIMED_EVENT, ERROR, BTN
}
