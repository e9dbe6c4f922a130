/*
 * Extends ResponseUser with the per-friend settings that a tag shares with that user, read from
 * daltetia_has_friend. Equality and hashing use the inherited email plus those settings. toString
 * nests the ResponseUser text above the settings.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DaltetiaFriend extends ResponseUser {


    /**
     * Null until it is set or read from JSON. equals, hashCode and toString all handle a null
     * value here.
     */
    @SerializedName("daltetia_has_friend")
    private DaltetiaFriendDetails daltetiaHasFriend = null;

    public DaltetiaFriendDetails getDaltetiaHasFriend() {
        return daltetiaHasFriend;
    }

    public void setDaltetiaHasFriend(DaltetiaFriendDetails daltetiaHasFriend) {
        this.daltetiaHasFriend = daltetiaHasFriend;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DaltetiaFriend daltetiaFriend = (DaltetiaFriend) o;
        // The friend's email and the sharing settings are compared.
        return Objects.equals(this.email, daltetiaFriend.email) &&
                Objects.equals(this.daltetiaHasFriend, daltetiaFriend.daltetiaHasFriend);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two values that equals compares, so equal friends always hash alike.
        return Objects.hash(email, daltetiaHasFriend);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class DaltetiaFriend {\n");

        // super.toString() is ResponseUser's text. Passing it through indent shifts its inner
        // lines four spaces so it nests inside this block.
        sb.append("    ").append(indent(super.toString())).append("\n");
        sb.append("    daltetiaHasFriend: ").append(indent(daltetiaHasFriend)).append("\n");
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
