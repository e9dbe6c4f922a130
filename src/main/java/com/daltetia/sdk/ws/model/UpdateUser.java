/*
 * A User with one extra avatar string under avatar_base64. The overridden name, phone and email
 * accessors reach the protected fields inherited from User, so both classes share a single copy of
 * each value. equals and hashCode use last name, phone, first name, email and avatar. toString
 * nests User's text and then lists those five fields again.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class UpdateUser extends User {
    /**
     * Null unless it is set. Whether a null avatar is written to JSON depends on the Gson
     * instance's serializeNulls setting.
     */
    @SerializedName("avatar_base64")
    private String avatarBase64 = null;

    @Override
    public String getLastName() {
        return lastName;
    }
    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }
    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }
    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getEmail() {
        return email;
    }
    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarBase64() {
        return avatarBase64;
    }
    public void setAvatarBase64(String avatarBase64) {
        this.avatarBase64 = avatarBase64;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UpdateUser updateUser = (UpdateUser) o;
        // The inherited gender is not among the compared fields, so two UpdateUsers that differ
        // only in gender are equal.
        return Objects.equals(this.lastName, updateUser.lastName) &&
                Objects.equals(this.phoneNumber, updateUser.phoneNumber) &&
                Objects.equals(this.firstName, updateUser.firstName) &&
                Objects.equals(this.email, updateUser.email) &&
                Objects.equals(this.avatarBase64, updateUser.avatarBase64);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lastName, phoneNumber, firstName, email, avatarBase64);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class UpdateUser {\n");

        // User.toString already prints the inherited fields, gender included. indent shifts that
        // block's inner lines four spaces so it nests here.
        sb.append("    ").append(indent(super.toString())).append("\n");
        sb.append("    lastName: ").append(indent(lastName)).append("\n");
        sb.append("    phoneNumber: ").append(indent(phoneNumber)).append("\n");
        sb.append("    firstName: ").append(indent(firstName)).append("\n");
        sb.append("    email: ").append(indent(email)).append("\n");
        sb.append("    avatarBase64: ").append(indent(avatarBase64)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String indent(Object o) {
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }
}
