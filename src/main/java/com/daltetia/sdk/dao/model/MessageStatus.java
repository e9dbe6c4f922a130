/*
 * Serializable record pairing a message status id with a user's email; both fields may be null,
 * and nothing is checked.
 */
package com.daltetia.sdk.dao.model;

/**
 * Per-user status row of a message, listed for a user by email.
 */
public class MessageStatus implements java.io.Serializable {

	private Long id;
	private String user_email;

	public MessageStatus() {
	}

	/**
	 * Sets only the id and leaves the email null.
	 */
	public MessageStatus(Long id) {
		this.id = id;
	}

	public MessageStatus(Long id, String user_email) {
		this.id = id;
		this.user_email = user_email;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

}
