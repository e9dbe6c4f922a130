package com.daltetia.sdk.state;

/**
 * Posted (sticky) once the conversation threads have been reloaded from the server; the
 * conversations list redraws on it.
 */
public class ThreadsRefreshedEvent {
}
