/*
 * Wraps one name String, fixed at construction and read through getName.
 */
package com.daltetia.sdk.state;

public class NameHolder {

    private final String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
