/*
 * Wraps an Android Bundle, reading its id and timestamp strings once at construction; matchesType
 * compares that id with a MessageType's string by exact equals.
 */
package com.daltetia.sdk.state;

import android.os.Bundle;

public class BundleMessage {

    private final Bundle bundle;
    private final String id;
    private final String timestamp;

    /**
     * The bundle must not be null; a missing id key leaves id null.
     */
    public BundleMessage(Bundle bundle) {
        this.bundle = bundle;
        this.id = bundle.getString("id");
        this.timestamp = bundle.getString("timestamp");
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean matchesType(MessageType type){
        return type.is(id);
    }

    public enum MessageType {
        POS("POS"),
        UNSH("UNSH"),
        SHARE("SHARE"),
        SHARE_UPD("SHARE_UPD"),
        TOWN("TOWN"),
        MESSAGE("MESSAGE"),


        DALTETIA_FOUND("DALTETIA_FOUND"),
        RING_DEVICE("RING_DEVICE"),
        RING_DALTETIA("RING_DALTETIA");


        private String mId;

        MessageType(String mId) {
            this.mId = mId;
        }

        public String getId() {
            return mId;
        }

        /**
         * A null or unknown id matches no type, since equals on the non-null enum string returns
         * false.
         */
        boolean is(String compare){
            return mId.equals(compare);
        }

    }

}
