/*
 * An ErrorResponse read from JSON, with name, code, message and errors fields. The overridden
 * accessors read and write the fields declared in this class, so the values Gson fills in here are
 * what callers see through the ErrorResponse getters. equals and hashCode use only these four
 * fields. toString nests ErrorResponse's own text before them.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class UnauthorizedErrorResponse extends ErrorResponse {

    @SerializedName("name")
    private String name = null;
    @SerializedName("code")
    private String code = null;
    @SerializedName("message")
    private String message = null;
    /**
     * Typed as Object, so Gson fills it with whatever shape the JSON has, such as a map, list,
     * string or number. equals then compares those values.
     */
    @SerializedName("errors")
    private Object errors = null;

    @Override
    public String getName() {
        return name;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getCode() {
        return code;
    }
    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }
    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public Object getErrors() {
        return errors;
    }
    public void setErrors(Object errors) {
        this.errors = errors;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UnauthorizedErrorResponse unauthorizedError = (UnauthorizedErrorResponse) o;
        // Only the four fields declared here are compared. Nothing from ErrorResponse takes part
        // in equality.
        return Objects.equals(this.name, unauthorizedError.name) &&
                Objects.equals(this.code, unauthorizedError.code) &&
                Objects.equals(this.message, unauthorizedError.message) &&
                Objects.equals(this.errors, unauthorizedError.errors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, code, message, errors);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class UnauthorizedError {\n");

        // super.toString() is ErrorResponse's text. indentLines shifts its later lines so it sits
        // inside this block; for example, "a\nb" becomes "a\n    b".
        sb.append("    ").append(indentLines(super.toString())).append("\n");
        sb.append("    name: ").append(indentLines(name)).append("\n");
        sb.append("    code: ").append(indentLines(code)).append("\n");
        sb.append("    message: ").append(indentLines(message)).append("\n");
        sb.append("    errors: ").append(indentLines(errors)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String  indentLines(Object o) {
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

}
