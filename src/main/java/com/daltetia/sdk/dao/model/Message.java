/*
 * Holds one message with the email of its writer and the id of its thread, and resolves the writer
 * to a User on demand through the DaoSession that the DAO attaches. getUser loads the User by
 * user_email and caches it together with the email it was loaded for, and reloads only when
 * user_email changes. setUser updates the User, the email and that cached email together.
 * getUserType compares user_email with the signed-in email to tell the user's own messages from
 * other people's.
 */
package com.daltetia.sdk.dao.model;

import com.daltetia.android.tools.chat.ChatUserType;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoSession;
import com.daltetia.sdk.dao.UserDao;

import de.greenrobot.dao.DaoException;

/**
 * A message of a thread, written by the user with user_email. Messages still waiting for the
 * server carry a negative local id.
 */
public class Message implements java.io.Serializable {

	private String body;
	private java.util.Date date;
	private String type;
	private Long id;
	private String user_email;
	private Long thread_id;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	public Message() {
	}

	public Message(Long id) {
		this.id = id;
	}

	public Message(String body, java.util.Date date, String type, Long id,
			String user_email, Long thread_id) {
		this.body = body;
		this.date = date;
		this.type = type;
		this.id = id;
		this.user_email = user_email;
		this.thread_id = thread_id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		// Until this is called, the first getUser call throws.
		this.daoSession = daoSession;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public java.util.Date getDate() {
		return date;
	}

	public void setDate(java.util.Date date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public Long getThread_id() {
		return thread_id;
	}

	public void setThread_id(Long thread_id) {
		this.thread_id = thread_id;
	}

	// KEEP FIELDS - put your custom fields here

	private User user;
	/**
	 * The user_email that user was loaded for; a mismatch tells getUser that user is stale.
	 */
	private String userEmailCache;

	// KEEP METHODS - put your custom methods here

	/** To-one relationship, resolved on first access. */
	public User getUser() {
		String __key = this.user_email;
		// With a null user_email the cache never matches, so every call goes back to the DAO.
		if (userEmailCache == null || !userEmailCache.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserDao targetDao = daoSession.getUserDao();
			// The load runs outside the lock; only the two fields are written inside it, so they
			// change together.
			User userNew = targetDao.load(__key);
			synchronized (this) {
				user = userNew;
				userEmailCache = __key;
			}
		}
		return user;
	}

	public void setUser(User user) {
		synchronized (this) {
			this.user = user;
			// A null user also clears the email, so the message is then left with no writer.
			user_email = user == null ? null : user.getEmail();
			userEmailCache = user_email;
		}
	}

	/** SELF for a message of the signed-in user, OTHER for anyone else's. */
	public ChatUserType getUserType() {
		String userEmail = DaltetiaManager.getInstance().getUserEmail();
		// Gives OTHER when either the signed-in email or user_email is null.
		return userEmail != null && userEmail.equals(user_email) ? ChatUserType.SELF : ChatUserType.OTHER;
	}

}
