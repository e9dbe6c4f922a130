/*
 * Request body that flattens a local Daltetia row into the DaltetiaDetails fields plus four
 * identity fields of its own. Gson writes all of them as one JSON object, as
 * WistikisApi.usersEmailWistikisPost sends it.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.Daltetia;

/**
 * Body of a tag registration: the tag's identity and key, and its owner's first settings.
 */
public class OwnershipDaltetia extends DaltetiaDetails {
    @SerializedName("serial_number")
    private Long serialNumber = null;
    @SerializedName("authentication_key")
    private String authenticationKey = null;
    @SerializedName("msn_cipher")
    private String msnCipher = null;
    @SerializedName("last_software_version")
    private String lastSoftwareVersion = null;

    /**
     * The row must not be null. Identity fields are copied straight in, while the settings go
     * through the inherited setters, since those fields belong to DaltetiaDetails.
     */
    public OwnershipDaltetia(Daltetia daltetia) {
        this.serialNumber = daltetia.getSerial_number();
        this.authenticationKey = daltetia.getAuthentication_key();
        this.msnCipher = daltetia.getMsn_cipher();
        this.lastSoftwareVersion = daltetia.getLast_software_version();
        setDaltetiaAlias(daltetia.getAlias());
        setLinkLoss(daltetia.getLinkloss());
        setInvertedLinkLoss(daltetia.getInvertedLinkLoss());
        setLost(daltetia.getLost());
        setIcon(daltetia.getIcon());
        setColor(daltetia.getColor());
    }
}
