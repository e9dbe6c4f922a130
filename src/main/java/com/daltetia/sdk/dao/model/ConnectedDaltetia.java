/*
 * Serializable record of one tag's last reported ring and connection state, with the device name
 * and the email of the connected user. Any field may be null, and no setter checks its value.
 */
package com.daltetia.sdk.dao.model;

/**
 * Connection and ring state of a tag as last reported, keyed by the tag's serial number.
 */
public class ConnectedDaltetia implements java.io.Serializable {

	/**
	 * The key. The one-argument constructor sets only this field and leaves every other field
	 * null.
	 */
	private Long serial_number;
	private String ring_state;
	private String connection_state;
	/**
	 * The Date reference is stored as given, so a caller who later changes that Date changes this
	 * field too.
	 */
	private java.util.Date connection_state_date;
	private String device_name;
	private String connected_user_email;

	public ConnectedDaltetia() {
	}

	public ConnectedDaltetia(Long serial_number) {
		this.serial_number = serial_number;
	}

	/**
	 * Arguments follow field order, with the serial number first.
	 */
	public ConnectedDaltetia(Long serial_number, String ring_state,
			String connection_state, java.util.Date connection_state_date,
			String device_name, String connected_user_email) {
		this.serial_number = serial_number;
		this.ring_state = ring_state;
		this.connection_state = connection_state;
		this.connection_state_date = connection_state_date;
		this.device_name = device_name;
		this.connected_user_email = connected_user_email;
	}

	public Long getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(Long serial_number) {
		this.serial_number = serial_number;
	}

	public String getRing_state() {
		return ring_state;
	}

	public void setRing_state(String ring_state) {
		this.ring_state = ring_state;
	}

	public String getConnection_state() {
		return connection_state;
	}

	public void setConnection_state(String connection_state) {
		this.connection_state = connection_state;
	}

	public java.util.Date getConnection_state_date() {
		return connection_state_date;
	}

	public void setConnection_state_date(java.util.Date connection_state_date) {
		this.connection_state_date = connection_state_date;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getConnected_user_email() {
		return connected_user_email;
	}

	public void setConnected_user_email(String connected_user_email) {
		this.connected_user_email = connected_user_email;
	}

}
