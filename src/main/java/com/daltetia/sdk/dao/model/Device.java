/*
 * Serializable record of one phone or tablet, keyed by its string id. It holds the name,
 * manufacturer, model, operating system and version, the app version as a number, and a formatted
 * address with the date of the last position. Nothing is checked or derived, so each field is what
 * was last set and may be null.
 */
package com.daltetia.sdk.dao.model;

/**
 * A phone or tablet of the user, keyed by its device id, with the info sent to the server and
 * its last known place.
 */
public class Device implements java.io.Serializable {

	/**
	 * The key. Device(String) sets only this field and leaves the rest null.
	 */
	private String id;
	private String name;
	private String manufacturer;
	private String model;
	private String os;
	private String version;
	/**
	 * The app version is an Integer, unlike version, which is text, so null here means unset
	 * rather than 0.
	 */
	private Integer app_version;
	private String formatted_address;
	private java.util.Date last_position_date;

	public Device() {
	}

	public Device(String id) {
		this.id = id;
	}

	/**
	 * Arguments follow field order. Most of them are Strings, so values passed in the wrong slot
	 * raise no error.
	 */
	public Device(String id, String name, String manufacturer, String model,
			String os, String version, Integer app_version,
			String formatted_address, java.util.Date last_position_date) {
		this.id = id;
		this.name = name;
		this.manufacturer = manufacturer;
		this.model = model;
		this.os = os;
		this.version = version;
		this.app_version = app_version;
		this.formatted_address = formatted_address;
		this.last_position_date = last_position_date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getApp_version() {
		return app_version;
	}

	public void setApp_version(Integer app_version) {
		this.app_version = app_version;
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public java.util.Date getLast_position_date() {
		return last_position_date;
	}

	public void setLast_position_date(java.util.Date last_position_date) {
		this.last_position_date = last_position_date;
	}

}
