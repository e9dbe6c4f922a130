package com.daltetia.sdk.dao.model;

import com.daltetia.sdk.dao.DaoSession;
import com.daltetia.sdk.dao.MessageDao;
import com.daltetia.sdk.dao.ThreadDao;
import com.daltetia.sdk.dao.UserDao;

import de.greenrobot.dao.DaoException;

import java.util.Iterator;
import java.util.List;

/**
 * Persisted thread entity. The to-one links (creator, last message) are cached together with the
 * key they were loaded for. The to-many lists stay cached until their reset method is called.
 */
public class Thread implements java.io.Serializable {

	private String title;
	private Long id;
	private String creator_email;
	private Long last_message_id;

	/** Used for active entity operations. */
	private transient DaoSession daoSession;
	private transient ThreadDao threadDao;

	public Thread() {
	}

	public Thread(Long id) {
		this.id = id;
	}

	public Thread(String title, Long id, String creator_email,
			Long last_message_id) {
		this.title = title;
		this.id = id;
		this.creator_email = creator_email;
		this.last_message_id = last_message_id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches the entity: the DAO is cleared too, so delete, update and refresh
		// then throw DaoException.
		threadDao = daoSession != null ? daoSession.getThreadDao() : null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCreator_email() {
		return creator_email;
	}

	public void setCreator_email(String creator_email) {
		this.creator_email = creator_email;
	}

	public Long getLast_message_id() {
		return last_message_id;
	}

	public void setLast_message_id(Long last_message_id) {
		this.last_message_id = last_message_id;
	}

	// KEEP FIELDS - put your custom fields here

	private User creator;
	private String creatorEmailCache;

	private Message last_message;
	private Long lastMessageIdCache;

	private List<User> participants;

	private List<Message> messagesList;

	// KEEP METHODS - put your custom methods here

	public User getCreator() {
		String __key = this.creator_email;
		if (creatorEmailCache == null || creatorEmailCache != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserDao targetDao = daoSession.getUserDao();
			User creatorNew = targetDao.load(__key);
			// The load runs outside the lock. Only the object and its key are published under it,
			// so the pair always changes together.
			synchronized (this) {
				creator = creatorNew;
				creatorEmailCache = __key;
			}
		}
		return creator;
	}

	public void setCreator(User creator) {
		synchronized (this) {
			this.creator = creator;
			// This also rewrites the foreign key and the cache key, so the next getCreator returns
			// this object without a load. Null clears all three.
			creator_email = creator == null ? null : creator.getEmail();
			creatorEmailCache = creator_email;
		}
	}

	public Message getLast_message() {
		Long __key = this.last_message_id;
		// A null cache key always forces a load, even when last_message_id is null as well.
		if (lastMessageIdCache == null || !lastMessageIdCache.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			MessageDao targetDao = daoSession.getMessageDao();
			Message last_messageNew = targetDao.load(__key);
			synchronized (this) {
				last_message = last_messageNew;
				lastMessageIdCache = __key;
			}
		}
		return last_message;
	}

	public void setLast_message(Message last_message) {
		synchronized (this) {
			this.last_message = last_message;
			last_message_id = last_message == null ? null : last_message
					.getId();
			lastMessageIdCache = last_message_id;
		}
	}

	/** To-many relationship, resolved on first access (and after reset). */
	public List<User> getParticipants() {
		if (participants == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserDao targetDao = daoSession.getUserDao();
			List<User> participantsNew = targetDao.findByEmail(id);
			synchronized (this) {
				// Checked again under the lock so a list published by another thread in the
				// meantime wins, and this freshly queried one is dropped.
				if (participants == null) {
					participants = participantsNew;
				}
			}
		}
		return participants;
	}

	/** Resets a to-many relationship, making the next get call to query for a new result list. */
	public synchronized void resetParticipants() {
		participants = null;
	}

	/** To-many relationship, resolved on first access (and after reset). */
	public List<Message> getMessagesList() {
		if (messagesList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			MessageDao targetDao = daoSession.getMessageDao();
			List<Message> messagesListNew = targetDao.findByThreadId(id);
			synchronized (this) {
				if (messagesList == null) {
					messagesList = messagesListNew;
				}
			}
		}
		return messagesList;
	}

	/** Resets a to-many relationship, making the next get call to query for a new result list. */
	public synchronized void resetMessagesList() {
		messagesList = null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		if (threadDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		threadDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (threadDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		threadDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (threadDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		threadDao.refresh(this);
	}

	private Message firstMessage;
	public Message getFirstMessage() {
		
		// Only a found message is cached. With no "NOTIFICATION" message, every call rescans the
		// list and returns null. resetMessagesList does not clear this cache.
		if(firstMessage == null){
			// Throws DaoException when detached and the list was never loaded.
			Iterator<Message> itr = getMessagesList().iterator();
			while(itr.hasNext()){
				Message message = itr.next();
				// Every scanned message needs a non-null type.
				if(message.getType().equals("NOTIFICATION")){
					firstMessage = message;
					break;
				}
			}	
		}
		return firstMessage;
	}

	/**
	 * Returns the epoch milliseconds of the listed message whose id equals last_message_id.
	 * Returns 0 when none matches, including for an empty list or a null last_message_id.
	 */
	public long getLastMessageDate() {
		Iterator<Message> itr = getMessagesList().iterator();
		while(itr.hasNext()){
			Message message = itr.next();
			if(message.getId().equals(getLast_message_id())){
				return message.getDate().getTime();
			}
		}
		return 0;
	}

}
