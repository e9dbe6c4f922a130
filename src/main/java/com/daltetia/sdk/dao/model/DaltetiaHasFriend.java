/*
 * Records that a tag, identified by serial_number, is shared with a friend identified by email,
 * along with that friend's alias, picture, share start date and display settings for the tag. It
 * is a greenDAO entity attached through __setDaoSession; delete, update, refresh and both relation
 * getters throw DaoException while it is detached. getUser and getDaltetia load the related User
 * and Daltetia lazily and cache each one against the key it was loaded for. setUser and
 * setDaltetia set the object, the key and the cache together.
 */
package com.daltetia.sdk.dao.model;

import com.daltetia.sdk.dao.DaoSession;
import com.daltetia.sdk.dao.UserDao;
import com.daltetia.sdk.dao.DaltetiaDao;
import com.daltetia.sdk.dao.DaltetiaHasFriendDao;

import de.greenrobot.dao.DaoException;

public class DaltetiaHasFriend implements java.io.Serializable {

	private String id;
	private String alias;
	private String picture_url;
	private java.util.Date share_start_date;
	private Boolean linkloss;
	private Boolean invertedLinkLoss;
	private Boolean lost;
	private String icon;
	/**
	 * The field is initialised here so that no-arg and id-only instances also start as "ORANGE";
	 * getColor still guards against a later null.
	 */
	private String color = "ORANGE";
	private String email;
	private Long serial_number;

	/** Used for active entity operations. */
	private transient DaoSession daoSession;
	private transient DaltetiaHasFriendDao daltetiaHasFriendDao;

	public DaltetiaHasFriend() {
	}

	public DaltetiaHasFriend(String id) {
		this.id = id;
	}

	/**
	 * A null alias becomes "Voilà!", null flags become false and a null color becomes "ORANGE";
	 * id, email and serial_number are stored as given.
	 */
	public DaltetiaHasFriend(String id, String alias, String picture_url,
			java.util.Date share_start_date, Boolean linkloss, Boolean invertedLinkLoss,Boolean lost, 
			String icon, String color, String email, Long serial_number) {
		this.id = id;
		this.alias = alias != null ? alias : "Voilà!";
		this.picture_url = picture_url;
		this.share_start_date = share_start_date;
		this.linkloss = linkloss != null ? linkloss : false;
		this.invertedLinkLoss = invertedLinkLoss != null ? invertedLinkLoss : false;
		this.lost = lost != null ? lost : false;
		this.icon = icon;
		this.color = color != null ? color : "ORANGE";
		this.email = email;
		this.serial_number = serial_number;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches the entity, so delete, update and refresh then throw.
		daltetiaHasFriendDao = daoSession != null ? daoSession
				.getDaltetiaHasFriendDao() : null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public java.util.Date getShare_start_date() {
		return share_start_date;
	}

	public void setShare_start_date(java.util.Date share_start_date) {
		this.share_start_date = share_start_date;
	}

	public Boolean getLinkloss() {
		return linkloss != null ? linkloss : false;
	}

	public void setLinkloss(Boolean linkloss) {
		this.linkloss = linkloss;
	}
	
	public Boolean getInvertedLinkLoss() {
		return invertedLinkLoss != null ? invertedLinkLoss : false;
	}

	public void setInvertedLinkLoss(Boolean invertedLinkLoss) {
		this.invertedLinkLoss = invertedLinkLoss;
	}

	public Boolean getLost() {
		return lost != null ? lost : false;
	}

	public void setLost(Boolean lost) {
		this.lost = lost;
	}
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getColor() {
		return color != null ? color : "ORANGE";
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(Long serial_number) {
		this.serial_number = serial_number;
	}

	// KEEP FIELDS - put your custom fields here
	private User user;
	/**
	 * Holds the email the cached user was loaded for; getUser compares it to email by reference,
	 * so a newly set email string forces a reload.
	 */
	private String userEmailCache;

	private Daltetia daltetia;
	/**
	 * Holds the serial number the cached tag was loaded for; getDaltetia compares it to
	 * serial_number with equals, so an equal value never triggers a reload.
	 */
	private Long daltetiaSerialCache;

	// KEEP METHODS - put your custom methods here

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		if (daltetiaHasFriendDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		daltetiaHasFriendDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (daltetiaHasFriendDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		daltetiaHasFriendDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (daltetiaHasFriendDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		daltetiaHasFriendDao.refresh(this);
	}

	public User getUser() {
		String __key = this.email;
		if (userEmailCache == null || userEmailCache != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserDao targetDao = daoSession.getUserDao();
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
			// The email and its cache follow the new User, so the next getUser reuses it without a
			// DAO call; null clears all three.
			email = user == null ? null : user.getEmail();
			userEmailCache = email;
		}
	}

	public Daltetia getDaltetia() {
		Long __key = this.serial_number;
		// Example: after a load for serial 42, setSerial_number(43) makes the cache differ and the
		// next call loads tag 43. Calling setSerial_number(42) with a new Long object keeps the
		// cached tag.
		if (daltetiaSerialCache == null || !daltetiaSerialCache.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			DaltetiaDao targetDao = daoSession.getDaltetiaDao();
			Daltetia daltetiaNew = targetDao.load(__key);
			synchronized (this) {
				daltetia = daltetiaNew;
				daltetiaSerialCache = __key;
			}
		}
		return daltetia;
	}

	public void setDaltetia(Daltetia daltetia) {
		synchronized (this) {
			this.daltetia = daltetia;
			// Copies the tag's serial number into both the key and the cache, so a following
			// getDaltetia returns this object without a DAO call; null clears all three.
			serial_number = daltetia == null ? null : daltetia.getSerial_number();
			daltetiaSerialCache = serial_number;
		}
	}

}
