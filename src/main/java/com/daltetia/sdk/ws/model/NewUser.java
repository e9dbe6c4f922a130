/*
 * Immutable request body. The constructor stores all six values as given, and the getters read
 * them back, except the password.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an account creation. Null phone number and avatar are left out of the JSON.
 */
public class NewUser {
    @SerializedName("first_name")
    private String firstName = null;
    @SerializedName("last_name")
    private String lastName = null;
    @SerializedName("email")
    private String email = null;
    /**
     * There is no getter, so the password is read only when Gson serialises the body.
     */
    @SerializedName("password")
    private String password = null;
    @SerializedName("phone_number")
    private String phoneNumber = null;
    @SerializedName("avatar_base64")
    private String avatarBase64 = null;

    /**
     * Nothing is checked here: any value, null included, is stored as passed, so the caller must
     * validate. The argument order is first name, last name, email, password, phone number,
     * avatar.
     */
    public NewUser(String firstName, String lastName, String email, String password, String phoneNumber, String avatarBase64) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.avatarBase64 = avatarBase64;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAvatarBase64() {
        return avatarBase64;
    }
}
