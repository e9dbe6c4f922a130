/*
 * Answer object filled by Gson that can turn itself into a local Thread row.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.Thread;

/**
 * A conversation about one tag, as the server returns it.
 */
public class MessageThread {
    @SerializedName("id")
    private Long id = null;
    @SerializedName("title")
    private String title = null;
    @SerializedName("creator_email")
    private String creatorEmail = null;
    @SerializedName("last_message_id")
    private Long lastMessageId = null;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Makes a new Thread on every call, passing the title first, then the id, creator email and
     * last message id; any value missing from the answer goes in as null.
     */
    public Thread getModelThread() {
        return new Thread(title, id, creatorEmail, lastMessageId);
    }
}
