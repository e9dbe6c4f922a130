/*
 * Error body that Gson fills from the server's JSON; the setters also let code build one itself.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed call: the HTTP code as text (e.g. "400"), a machine-readable message
 * (e.g. "BAD_CREDENTIALS_ERROR") and the error's name.
 */
public class ErrorResponse {
    @SerializedName("name")
    private String name = null;
    /**
     * Kept as text, so it is compared with strings such as "400", not with numbers.
     */
    @SerializedName("code")
    private String code = null;
    @SerializedName("message")
    private String message = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Writes one field per line, and a missing field prints as the word null. For example, a
        // body with only code "400" gives name: null, code: 400, message: null.
        StringBuilder sb = new StringBuilder();
        sb.append("class ErrorResponse {\n");
        sb.append("    name: ").append(name).append("\n");
        sb.append("    code: ").append(code).append("\n");
        sb.append("    message: ").append(message).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
