/*
 * Answer object for any user, filled by Gson. Code reads it through getters or turns it into a
 * local User row with getModelUser.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.User;

import java.util.Date;

/**
 * A user as the server returns it (owner, friend, sender, logged-in user).
 */
public class ResponseUser {
    /**
     * Protected rather than private, so subclasses in other packages can read and set these fields
     * directly.
     */
    @SerializedName("email")
    protected String email = null;
    @SerializedName("first_name")
    protected String firstName = null;
    @SerializedName("last_name")
    protected String lastName = null;
    @SerializedName("gender")
    protected String gender = null;
    @SerializedName("phone_number")
    protected String phoneNumber = null;
    /**
     * No getter reads this field; it reaches the rest of the app only through getModelUser.
     */
    @SerializedName("avatar_url")
    protected String avatarUrl = null;
    @SerializedName("status")
    protected String status = null;
    @SerializedName("creation_date")
    protected Date creationDate = null;
    @SerializedName("update_date")
    protected Date updateDate = null;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Builds a new local user row from this answer; the avatar colour is left to the screens.
     */
    public User getModelUser() {
        // A fresh row on each call. Every field is copied one to one, nulls included, so a value
        // missing from the answer is null on the row too.
        User user = new User();
        user.setEmail(email);
        user.setFirst_name(firstName);
        user.setLast_name(lastName);
        user.setGender(gender);
        user.setPhone_number(phoneNumber);
        user.setAvatar_url(avatarUrl);
        user.setStatus(status);
        user.setCreation_date(creationDate);
        user.setUpdate_date(updateDate);
        return user;
    }
}
