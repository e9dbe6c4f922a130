/*
 * Holds a person's email, first name, last name, gender and phone number as Gson-mapped fields,
 * with gender limited to the GenderEnum constants. The fields are protected, so subclasses such as
 * UpdateUser read and write them directly. equals and hashCode cover all five fields, and toString
 * prints each one through indent.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class User {
    public enum GenderEnum {
        @SerializedName("M")
        M("M"),

        @SerializedName("F")
        F("F");

        private String value;
        GenderEnum(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            // Returns the same letter that is used in JSON, so text such as "gender: F" matches
            // the wire value.
            return value;
        }
    }
    @SerializedName("email")
    protected String email = null;
    @SerializedName("first_name")
    protected String firstName = null;
    @SerializedName("last_name")
    protected String lastName = null;
    @SerializedName("gender")
    protected GenderEnum gender = null;
    @SerializedName("phone_number")
    protected String phoneNumber = null;

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public GenderEnum getGender() {
        return gender;
    }
    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact getClass comparison means a User never equals an UpdateUser, even when every
        // field is identical.
        if (o == null || getClass() != o.getClass())
            return false;
        User user = (User) o;
        return Objects.equals(this.email, user.email) &&
                Objects.equals(this.firstName, user.firstName) &&
                Objects.equals(this.lastName, user.lastName) &&
                Objects.equals(this.gender, user.gender) &&
                Objects.equals(this.phoneNumber, user.phoneNumber);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares.
        return Objects.hash(email, firstName, lastName, gender, phoneNumber);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class User {\n");

        sb.append("    email: ").append(indent(email)).append("\n");
        sb.append("    firstName: ").append(indent(firstName)).append("\n");
        sb.append("    lastName: ").append(indent(lastName)).append("\n");
        // gender prints through GenderEnum.toString as M or F. An unset gender prints as null.
        sb.append("    gender: ").append(indent(gender)).append("\n");
        sb.append("    phoneNumber: ").append(indent(phoneNumber)).append("\n");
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
