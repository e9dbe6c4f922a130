/*
 * Immutable body whose one field, set in the constructor, is written under the JSON key "body".
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a chat message sent to a conversation.
 */
public class NewMessage {
    @SerializedName("body")
    private String body = null;

    public NewMessage(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
