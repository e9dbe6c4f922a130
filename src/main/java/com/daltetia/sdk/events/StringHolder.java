/*
 * Wraps one String, fixed at construction and returned by getValue.
 */
package com.daltetia.sdk.events;

public class StringHolder {

    private final String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
