package com.daltetia.sdk.dao.model;

import com.daltetia.sdk.dao.DaoSession;
import com.daltetia.sdk.dao.MessageStatusDao;
import com.daltetia.sdk.dao.UserDao;
import com.daltetia.sdk.dao.DaltetiaDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * User entity keyed by email. The owned, shared and message-status lists are queried by email on
 * first access and kept until the matching reset call.
 */
public class User implements java.io.Serializable {

	private String first_name;
	private String last_name;
	private String gender;
	private String status;
	private String avatar_url;
	private java.util.Date creation_date;
	private java.util.Date update_date;
	private Integer user_avatar_color;
	private String phone_number;
	private String email;

	/** Used for active entity operations. */
	private transient DaoSession daoSession;
	private transient UserDao userDao;

	public User() {
	}

	public User(String email) {
		this.email = email;
	}

	public User(String first_name, String last_name, String gender,
			String status, String avatar_url,
			java.util.Date creation_date, java.util.Date update_date,
			Integer user_avatar_color, String phone_number, String email) {
		this.first_name = first_name;
		this.last_name = last_name;
		this.gender = gender;
		this.status = status;
		this.avatar_url = avatar_url;
		this.creation_date = creation_date;
		this.update_date = update_date;
		this.user_avatar_color = user_avatar_color;
		this.phone_number = phone_number;
		this.email = email;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches the user, so delete, update and refresh then throw DaoException.
		userDao = daoSession != null ? daoSession.getUserDao() : null;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public java.util.Date getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(java.util.Date creation_date) {
		this.creation_date = creation_date;
	}

	public java.util.Date getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(java.util.Date update_date) {
		this.update_date = update_date;
	}

	public Integer getUser_avatar_color() {
		return user_avatar_color;
	}

	public void setUser_avatar_color(Integer user_avatar_color) {
		this.user_avatar_color = user_avatar_color;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	// KEEP FIELDS - put your custom fields here

	// KEEP METHODS - put your custom methods here

	/** To-many relationship, resolved on first access (and after reset). */
	public List<Daltetia> getOwnedDaltetia() {
		if (ownedDaltetia == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			DaltetiaDao targetDao = daoSession.getDaltetiaDao();
			// The query uses the email at first access. Changing the email later keeps the old
			// list until resetOwnedDaltetia.
			List<Daltetia> ownedDaltetiaNew = targetDao.findByOwnerEmail(email);
			synchronized (this) {
				// Checked again under the lock so a list published meanwhile by another thread is
				// kept.
				if (ownedDaltetia == null) {
					ownedDaltetia = ownedDaltetiaNew;
				}
			}
		}
		return ownedDaltetia;
	}

	/** Resets a to-many relationship, making the next get call to query for a new result list. */
	public synchronized void resetOwnedDaltetia() {
		ownedDaltetia = null;
	}

	/** To-many relationship, resolved on first access (and after reset). */
	public List<Daltetia> getSharedDaltetia() {
		if (sharedDaltetia == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			DaltetiaDao targetDao = daoSession.getDaltetiaDao();
			// As with owned tags, the list follows the email at first access until
			// resetSharedDaltetia.
			List<Daltetia> sharedDaltetiaNew = targetDao.findByFriendEmail(email);
			synchronized (this) {
				if (sharedDaltetia == null) {
					sharedDaltetia = sharedDaltetiaNew;
				}
			}
		}
		return sharedDaltetia;
	}

	/** Resets a to-many relationship, making the next get call to query for a new result list. */
	public synchronized void resetSharedDaltetia() {
		sharedDaltetia = null;
	}

	/** To-many relationship, resolved on first access (and after reset). */
	public List<MessageStatus> getMessageStatusList() {
		if (messageStatusList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			MessageStatusDao targetDao = daoSession.getMessageStatusDao();
			List<MessageStatus> messageStatusListNew = targetDao.findByUserEmail(email);
			synchronized (this) {
				if (messageStatusList == null) {
					messageStatusList = messageStatusListNew;
				}
			}
		}
		return messageStatusList;
	}

	/** Resets a to-many relationship, making the next get call to query for a new result list. */
	public synchronized void resetMessageStatusList() {
		messageStatusList = null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		// Goes through the DAO set by __setDaoSession. A detached user throws rather than doing
		// nothing.
		if (userDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		userDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (userDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		userDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (userDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		userDao.refresh(this);
	}

	/**
	 * All three lists start null, so each getter queries on its first call.
	 */
	private List<Daltetia> ownedDaltetia;

	private List<Daltetia> sharedDaltetia;

	private List<MessageStatus> messageStatusList;

	@Override
	public String toString() {
		// Null parts print as "null", e.g. first name "Jo" with no last name gives "Jo null".
		return first_name + " " + last_name;
	}

}
