/*
 * Builds and owns the nine entity DAOs that share one SQLiteDatabase. For each DAO, the
 * constructor takes its config from the master map, clones it and gives the clone an identity
 * scope of the requested type. It then builds the DAO on that clone and registers it under its
 * entity class, so the base session's entity-based calls reach the right DAO. The getters hand out
 * those same instances for the session's whole lifetime.
 */
package com.daltetia.sdk.dao;

import android.database.sqlite.SQLiteDatabase;

import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.dao.model.ConnectedDaltetia;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Thread;
import com.daltetia.sdk.dao.model.MessageStatus;
import com.daltetia.sdk.dao.model.Model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each on its own copy of the master's config with an identity scope
 * of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the master configs: each carries this session's own identity scope, so
     * entities cached here are not shared with other sessions built from the same map.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig daltetiaDaoConfig;
    private final DaoConfig daltetiaHasFriendDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig connectedDaltetiaDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig threadDaoConfig;
    private final DaoConfig messageStatusDaoConfig;
    private final DaoConfig modelDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters below.
     */
    private final UserDao userDao;
    private final DaltetiaDao daltetiaDao;
    private final DaltetiaHasFriendDao daltetiaHasFriendDao;
    private final DeviceDao deviceDao;
    private final ConnectedDaltetiaDao connectedDaltetiaDao;
    private final MessageDao messageDao;
    private final ThreadDao threadDao;
    private final MessageStatusDao messageStatusDao;
    private final ModelDao modelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps this database, and every DAO registered below runs its statements
        // against it.
        super(db);

        // Every DAO class must be present in the map: a missing entry makes get return null, and
        // the clone call then throws NullPointerException. Cloning before initIdentityScope keeps
        // the new scope off the shared master config.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        daltetiaDaoConfig = daoConfigMap.get(DaltetiaDao.class).clone();
        daltetiaDaoConfig.initIdentityScope(type);

        daltetiaHasFriendDaoConfig = daoConfigMap.get(DaltetiaHasFriendDao.class).clone();
        daltetiaHasFriendDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        connectedDaltetiaDaoConfig = daoConfigMap.get(ConnectedDaltetiaDao.class).clone();
        connectedDaltetiaDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        threadDaoConfig = daoConfigMap.get(ThreadDao.class).clone();
        threadDaoConfig.initIdentityScope(type);

        messageStatusDaoConfig = daoConfigMap.get(MessageStatusDao.class).clone();
        messageStatusDaoConfig.initIdentityScope(type);

        modelDaoConfig = daoConfigMap.get(ModelDao.class).clone();
        modelDaoConfig.initIdentityScope(type);

        // The configs must be ready before this point, because each DAO reads its table, columns
        // and identity scope from the config it is given. Passing this lets each DAO reach back to
        // the session.
        userDao = new UserDao(userDaoConfig, this);
        daltetiaDao = new DaltetiaDao(daltetiaDaoConfig, this);
        daltetiaHasFriendDao = new DaltetiaHasFriendDao(daltetiaHasFriendDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        connectedDaltetiaDao = new ConnectedDaltetiaDao(connectedDaltetiaDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        threadDao = new ThreadDao(threadDaoConfig, this);
        messageStatusDao = new MessageStatusDao(messageStatusDaoConfig, this);
        modelDao = new ModelDao(modelDaoConfig, this);

        // Maps each entity class to its DAO; Thread here is the model class imported above, not
        // java.lang.Thread. Each entity class needs one entry, or session calls taking that entity
        // type have no DAO to use.
        registerDao(User.class, userDao);
        registerDao(Daltetia.class, daltetiaDao);
        registerDao(DaltetiaHasFriend.class, daltetiaHasFriendDao);
        registerDao(Device.class, deviceDao);
        registerDao(ConnectedDaltetia.class, connectedDaltetiaDao);
        registerDao(Message.class, messageDao);
        registerDao(Thread.class, threadDao);
        registerDao(MessageStatus.class, messageStatusDao);
        registerDao(Model.class, modelDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public DaltetiaDao getDaltetiaDao() {
        return daltetiaDao;
    }

    public DaltetiaHasFriendDao getDaltetiaHasFriendDao() {
        return daltetiaHasFriendDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public ConnectedDaltetiaDao getConnectedDaltetiaDao() {
        return connectedDaltetiaDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ThreadDao getThreadDao() {
        return threadDao;
    }

    public MessageStatusDao getMessageStatusDao() {
        return messageStatusDao;
    }

    public ModelDao getModelDao() {
        return modelDao;
    }
}
