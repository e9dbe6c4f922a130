/*
 * Holds one tag's stored record as a greenDAO entity: its identity, firmware version, last known
 * position and dates, display settings and its owner's email. __setDaoSession attaches the entity
 * to a session, and delete, update, refresh and getOwner throw DaoException while it is detached.
 * The getters for position, flags, color and address turn nulls into defaults. The helper methods
 * ask DaltetiaManager for the current user's email and shared list, DaltetiaBleManager for the
 * ring state, and DaoManager for the model version used in the firmware check.
 */
package com.daltetia.sdk.dao.model;

import com.daltetia.android.tools.Version;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.ble.RssiTracker;
import com.daltetia.sdk.ble.RingState;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.DaoSession;
import com.daltetia.sdk.dao.UserDao;
import com.daltetia.sdk.dao.DaltetiaDao;

import de.greenrobot.dao.DaoException;

import java.util.Iterator;
import java.util.List;

public class Daltetia implements java.io.Serializable {

	/**
	 * Acts as the key for this entity: DaltetiaHasFriend.getDaltetia loads a Daltetia by this
	 * value through DaltetiaDao.load, and isShared matches tags on it.
	 */
	private Long serial_number;
	private Long msn;
	private String mac_address;
	private String authentication_key;
	private java.util.Date manufacturing_date;
	private java.util.Date activation_date;
	private String last_software_version;
	private java.util.Date last_update_date;
	private Double latitude;
	private Double longitude;
	private Integer accuracy;
	private java.util.Date last_connection_date;
	private java.util.Date last_position_date;
	private String formatted_address;
	private String msn_cipher;
	private String picture_url;
	private java.util.Date ownership_date;
	private String alias;
	private Boolean linkloss;
	private Boolean invertedLinkLoss;
	private Boolean lost;
	private Boolean sync;
	private String icon;
	private String color;
	/**
	 * Foreign key to User: getOwner loads the User with this value, and setOwner rewrites it from
	 * the User's email.
	 */
	private String owner_email;

	/** Used for active entity operations. */
	private transient DaoSession daoSession;
	/**
	 * Both session fields are transient, so a deserialized instance comes back detached and must
	 * go through __setDaoSession before delete, update, refresh or getOwner will work.
	 */
	private transient DaltetiaDao daltetiaDao;

	public Daltetia() {
	}

	public Daltetia(Long serial_number) {
		this.serial_number = serial_number;
	}

	/**
	 * serial_number comes near the end of the parameter list rather than first, so callers must
	 * follow this signature and not the field order. Null flags become false, except sync, which
	 * becomes true. A null color becomes "ORANGE". Every other argument is stored as given.
	 */
	public Daltetia(Long msn, String mac_address, String authentication_key,
			java.util.Date manufacturing_date, java.util.Date activation_date,
			String last_software_version, java.util.Date last_update_date,
			Double latitude, Double longitude, Integer accuracy,
			java.util.Date last_connection_date,
			java.util.Date last_position_date, String formatted_address,
			String msn_cipher, String picture_url,
			java.util.Date ownership_date, String alias, Boolean linkloss,
			Boolean invertedLinkLoss, Boolean lost, Boolean sync, String icon,
			String color, Long serial_number, String owner_email) {
		this.msn = msn;
		this.mac_address = mac_address;
		this.authentication_key = authentication_key;
		this.manufacturing_date = manufacturing_date;
		this.activation_date = activation_date;
		this.last_software_version = last_software_version;
		this.last_update_date = last_update_date;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.last_connection_date = last_connection_date;
		this.last_position_date = last_position_date;
		this.formatted_address = formatted_address;
		this.msn_cipher = msn_cipher;
		this.picture_url = picture_url;
		this.ownership_date = ownership_date;
		this.alias = alias;
		this.linkloss = linkloss != null ? linkloss : false;
		this.invertedLinkLoss = invertedLinkLoss != null ? invertedLinkLoss : false;
		this.lost = lost != null ? lost : false;
		this.sync = sync != null ? sync : true;
		this.icon = icon;
		this.color = color != null ? color : "ORANGE";
		this.serial_number = serial_number;
		this.owner_email = owner_email;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches the entity: daltetiaDao becomes null and the DAO-backed methods
		// then throw.
		daltetiaDao = daoSession != null ? daoSession.getDaltetiaDao() : null;
	}

	public Long getMsn() {
		return msn;
	}

	public void setMsn(Long msn) {
		this.msn = msn;
	}

	public String getMac_address() {
		return mac_address;
	}

	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getAuthentication_key() {
		return authentication_key;
	}

	public void setAuthentication_key(String authentication_key) {
		this.authentication_key = authentication_key;
	}

	public java.util.Date getManufacturing_date() {
		return manufacturing_date;
	}

	public void setManufacturing_date(java.util.Date manufacturing_date) {
		this.manufacturing_date = manufacturing_date;
	}

	public java.util.Date getActivation_date() {
		return activation_date;
	}

	public void setActivation_date(java.util.Date activation_date) {
		this.activation_date = activation_date;
	}

	public String getLast_software_version() {
		return last_software_version;
	}

	public void setLast_software_version(String last_software_version) {
		this.last_software_version = last_software_version;
	}

	public java.util.Date getLast_update_date() {
		return last_update_date;
	}

	public void setLast_update_date(java.util.Date last_update_date) {
		this.last_update_date = last_update_date;
	}

	public Double getLatitude() {
		// A missing latitude reads as 0.0; getLongitude does the same with 0.0 and getAccuracy
		// with 0.
		return latitude != null ? latitude : 0.0;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude != null ? longitude : 0.0;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Integer getAccuracy() {
		return accuracy != null ? accuracy : 0;
	}

	public void setAccuracy(Integer accuracy) {
		this.accuracy = accuracy;
	}

	public java.util.Date getLast_connection_date() {
		return last_connection_date;
	}

	public void setLast_connection_date(java.util.Date last_connection_date) {
		this.last_connection_date = last_connection_date;
	}

	public java.util.Date getLast_position_date() {
		return last_position_date;
	}

	public void setLast_position_date(java.util.Date last_position_date) {
		this.last_position_date = last_position_date;
	}

	public String getFormatted_address() {
		// A null address reads as an empty string, so callers can display it directly.
		return formatted_address != null ? formatted_address : "";
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public String getMsn_cipher() {
		return msn_cipher;
	}

	public void setMsn_cipher(String msn_cipher) {
		this.msn_cipher = msn_cipher;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public java.util.Date getOwnership_date() {
		return ownership_date;
	}

	public void setOwnership_date(java.util.Date ownership_date) {
		this.ownership_date = ownership_date;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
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

	public Boolean getSync() {
		// Unlike the other flag getters, this returns the stored value unchanged. That value is
		// null for instances built by the no-arg or serial-only constructor until setSync runs.
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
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

	public Long getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(Long serial_number) {
		this.serial_number = serial_number;
	}

	public String getOwner_email() {
		return owner_email;
	}

	public void setOwner_email(String owner_email) {
		this.owner_email = owner_email;
	}

	// KEEP FIELDS - put your custom fields here
	private User owner;
	/**
	 * Holds the email the cached owner was loaded for. getOwner reloads when this is null or is
	 * not the same String reference as owner_email.
	 */
	private String ownerEmailCache;

	// KEEP METHODS - put your custom methods here

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		if (daltetiaDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		daltetiaDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (daltetiaDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		daltetiaDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (daltetiaDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		daltetiaDao.refresh(this);
	}

	public User getOwner() {
		String __key = this.owner_email;
		// The check compares references. After setOwner both fields hold the same String, so the
		// cached User is reused. A value set through setOwner_email is a different reference, so
		// the next call triggers a fresh load.
		if (ownerEmailCache == null || ownerEmailCache != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserDao targetDao = daoSession.getUserDao();
			User ownerNew = targetDao.load(__key);
			// Only the pair of assignments is locked, so owner and ownerEmailCache always change
			// together; the load itself runs outside the lock.
			synchronized (this) {
				owner = ownerNew;
				ownerEmailCache = __key;
			}
		}
		return owner;
	}

	public void setOwner(User owner) {
		synchronized (this) {
			this.owner = owner;
			// Keeps the foreign key and the cache in step with the new User, so the next getOwner
			// returns it without a DAO call. Passing null clears all three fields.
			owner_email = owner == null ? null : owner.getEmail();
			ownerEmailCache = owner_email;
		}
	}

	public boolean isOwned() {
		String userEmail = DaltetiaManager.getInstance().getUserEmail();
		// The tag counts as owned only when a user email is known and exactly equals owner_email;
		// with no email the result is false.
		return (userEmail != null) ? userEmail.equals(getOwner_email()) : false;
	}

	public boolean isShared() {
		boolean shared = false;
		
		// Match is by serial number against the current user's shared list. That list is loaded
		// once and kept until resetSharedDaltetia.
		List<Daltetia> sharedList = DaltetiaManager.getInstance().getCurrentUser().getSharedDaltetia();
		// An empty shared list gives false. Otherwise the loop stops at the first entry whose
		// serial number equals this tag's.
		Iterator<Daltetia> itr = sharedList.iterator();
		while (itr.hasNext()) {
			Daltetia shared_daltetia = itr.next();
			if (shared_daltetia.getSerial_number().equals(this.serial_number)) {
				shared = true;
				break;
			}
		}
		return shared;
	}

	public boolean is(RingState state) {
		// The ring state comes from the RssiTracker stored as app data on this tag's BLE device.
		// With no tracker, every state query returns false.
		RssiTracker tracker = DaltetiaBleManager.getInstance().getDevice(this).appData();
		
		if(tracker != null){
			return state.equals(tracker.getRingState());
		}else{
			return false;
		}
		
	}

	/** Latest of the connection and position dates, 0 when the tag has neither. */
	public long getLastSeenTime() {
		long lastSeen;
		
		// This branch handles a missing connection date, so the max call below runs only when both
		// dates exist. Example: position 1000 ms and connection 5000 ms gives 5000; position 1000
		// alone gives 1000; connection 5000 alone gives 5000.
		if(last_connection_date == null && last_position_date != null){
			lastSeen = last_position_date.getTime();
		}else{
			if(last_position_date != null){
				lastSeen = Math.max(last_position_date.getTime(), last_connection_date.getTime());
			}else{
				lastSeen = last_connection_date != null ? last_connection_date.getTime() : 0;
			}
		}
		
		return lastSeen;
	}
	
	/** True when the known firmware version differs from the model's current version. */
	public boolean doesNeedSuota(){
		
		// The model is chosen from the first digit of the serial number. An unknown model, or a
		// missing or empty version, means no update is reported.
		Model model = DaoManager.getInstance().getModel(BleUtils.firstDigit(serial_number));
		
		// Versions are compared as Version objects, so any inequality reported by Version counts
		// as needing an update; for example, a stored "1.2" against a model version "1.3" returns
		// true.
		return model != null
			    && last_software_version != null 
			    && !"".equals(last_software_version) 
			    &&  new Version(last_software_version).equals(new Version(model.getVersion())) == false; 
	}
}
