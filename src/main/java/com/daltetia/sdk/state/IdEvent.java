/*
 * Carries one Long id, final and set only in the constructor.
 */
package com.daltetia.sdk.state;

public class IdEvent {

    private final Long id;

    public IdEvent(Long id) {
        this.id = id;
    }
}
