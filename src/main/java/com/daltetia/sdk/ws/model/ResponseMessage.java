/*
 * Answer object filled by Gson. It holds the sender and the conversation as nested answer objects,
 * which getModelMessage flattens into one local Message.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.Message;

import java.util.Date;

/**
 * A chat message as the server returns it, with its sender and its conversation.
 */
public class ResponseMessage {
    @SerializedName("id")
    private Long id = null;
    @SerializedName("body")
    private String body = null;
    @SerializedName("date")
    private Date date = null;
    @SerializedName("type")
    private String type = null;
    @SerializedName("user")
    private ResponseUser user = null;
    @SerializedName("thread")
    private MessageThread thread = null;

    public Long getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public ResponseUser getUser() {
        return user;
    }

    public MessageThread getThread() {
        return thread;
    }

    /**
     * A new local message; the sender is set on it, so it is at hand before the row is stored.
     */
    public Message getModelMessage() {
        // The conversation is kept only as its id, which is null when the answer had no thread.
        // The fifth argument is always null here.
        Message message = new Message(body, date, type, id, null, thread != null ? thread.getId() : null);
        // Without a sender, the local message simply gets no user instead of failing on a null.
        if (user != null) {
            message.setUser(user.getModelUser());
        }
        return message;
    }
}
