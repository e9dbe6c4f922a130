package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.Daltetia;

/**
 * Body of a tag registration: the tag's identity and key, and its owner's first settings.
 */
public class OwnershipDaltetia {
    @SerializedName("serial_number")
    private Long serialNumber = null;
    @SerializedName("authentication_key")
    private String authenticationKey = null;
    @SerializedName("msn_cipher")
    private String msnCipher = null;
    @SerializedName("last_software_version")
    private String lastSoftwareVersion = null;
    @SerializedName("daltetia_alias")
    private String daltetiaAlias = null;
    @SerializedName("daltetia_picture_base64")
    private String daltetiaPictureBase64 = null;
    @SerializedName("link_loss")
    private Boolean linkLoss = null;
    @SerializedName("inverted_link_loss")
    private Boolean invertedLinkLoss = null;
    @SerializedName("is_lost")
    private Boolean lost = null;
    @SerializedName("icon")
    private String icon = null;
    @SerializedName("color")
    private String color = null;

    public OwnershipDaltetia(Daltetia daltetia) {
        this.serialNumber = daltetia.getSerial_number();
        this.authenticationKey = daltetia.getAuthentication_key();
        this.msnCipher = daltetia.getMsn_cipher();
        this.lastSoftwareVersion = daltetia.getLast_software_version();
        this.daltetiaAlias = daltetia.getAlias();
        this.linkLoss = daltetia.getLinkloss();
        this.invertedLinkLoss = daltetia.getInvertedLinkLoss();
        this.lost = daltetia.getLost();
        this.icon = daltetia.getIcon();
        this.color = daltetia.getColor();
    }

    public void setDaltetiaPictureBase64(String daltetiaPictureBase64) {
        this.daltetiaPictureBase64 = daltetiaPictureBase64;
    }
}
