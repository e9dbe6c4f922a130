/*
 * Keeps a local SQLite copy of server data in step with web-service results and offers load, save
 * and delete calls over one greenDAO session. A single instance, created by init and returned by
 * getInstance, opens the database, takes every DAO from the session and registers on the shared
 * event bus. Request objects posted on that bus reach the @Subscribe handlers, which on success
 * turn response bodies into entities and write them, often deleting old rows first so that items
 * removed on the server disappear. Four handlers then post a completion event. saveUserDaltetia is
 * the shared path for ownership, update, transfer and list results, rebuilding one daltetia with
 * its owner, friends and relation rows.
 */
package com.daltetia.sdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.idevicesinc.sweetblue.BleDevice;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.events.MessagesListRefreshCompleteEvent;
import com.daltetia.sdk.dao.events.ThreadsListRefreshCompleteEvent;
import com.daltetia.sdk.dao.events.DaltetiaListRefreshCompleteEvent;
import com.daltetia.sdk.dao.events.DaltetiaModelListRefreshCompleteEvent;
import com.daltetia.sdk.dao.model.ConnectedDaltetia;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Model;
import com.daltetia.sdk.dao.model.Thread;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.location.LocationService;
import com.daltetia.sdk.ws.model.MessageThread;
import com.daltetia.sdk.ws.model.ResponseDevice;
import com.daltetia.sdk.ws.model.ResponseMessage;
import com.daltetia.sdk.ws.model.ResponseUser;
import com.daltetia.sdk.ws.model.UserDaltetia;
import com.daltetia.sdk.ws.model.DaltetiaFriend;
import com.daltetia.sdk.ws.model.DaltetiaOwner;
import com.daltetia.sdk.ws.request.CreateDaltetiaOwnershipRequest;
import com.daltetia.sdk.ws.request.DeclareDaltetiaFoundRequest;
import com.daltetia.sdk.ws.request.GetDevicesRequest;
import com.daltetia.sdk.ws.request.GetMessagesRequest;
import com.daltetia.sdk.ws.request.GetModelsRequest;
import com.daltetia.sdk.ws.request.GetThreadsRequest;
import com.daltetia.sdk.ws.request.GetDaltetiaListRequest;
import com.daltetia.sdk.ws.request.LoginRequest;
import com.daltetia.sdk.ws.request.NewMessageRequest;
import com.daltetia.sdk.ws.request.ShareDaltetiaRequest;
import com.daltetia.sdk.ws.request.TransferOwnerRequest;
import com.daltetia.sdk.ws.request.UpdateUserRequest;
import com.daltetia.sdk.ws.request.UpdateDaltetiaInfoRequest;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DaoManager {

  /**
   * The one writable database shared by the master, the session and every DAO below.
   */
  final private SQLiteDatabase database;
  final private DaoMaster daoMaster;
  /**
   * Session identity scope: loads of the same key through these DAOs return the same cached object
   * while the session lives.
   */
  final private DaoSession daoSession;
  private final Context context;
  private final UserDao userDao;
  private final DaltetiaDao daltetiaDao;
  private final DeviceDao deviceDao;
  private final DaltetiaHasFriendDao daltetiaHasFriendDao;
  private final MessageDao messageDao;
  private final ThreadDao threadDao;
  private final ModelDao modelDao;
  private final ConnectedDaltetiaDao connectedDaltetiaDao;
  private final MessageStatusDao messageStatusDao;

  /**
   * Tag for Logger output, taken from the canonical class name.
   */
  static String TAG = DaoManager.class.getCanonicalName();

  /**
   * Opens the "daltetia" database with DevOpenHelper, so any schema version change wipes every
   * table. The session and all DAOs share this one database.
   */
  DaoManager(Context context) {
    this.context = context;

    DaoMaster.DevOpenHelper helper =
        new DaoMaster.DevOpenHelper(context, "daltetia", null);
    // getWritableDatabase runs onCreate or onUpgrade when needed, so the tables exist before the
    // DAOs are taken from the session.
    database = helper.getWritableDatabase();

    daoMaster = new DaoMaster(database);
    daoSession = daoMaster.newSession();
    userDao = daoSession.getUserDao();
    daltetiaDao = daoSession.getDaltetiaDao();
    deviceDao = daoSession.getDeviceDao();
    daltetiaHasFriendDao = daoSession.getDaltetiaHasFriendDao();
    messageDao = daoSession.getMessageDao();
    messageStatusDao = daoSession.getMessageStatusDao();
    threadDao = daoSession.getThreadDao();
    connectedDaltetiaDao = daoSession.getConnectedDaltetiaDao();
    modelDao = daoSession.getModelDao();

    // Registration comes last, so no handler can run before every DAO field is set.
    DaltetiaManager.eventBus.register(this);
  }

  // Public instance holder.
  public static DaoManager getInstance() {
    // Returns null until init has run; createDaltetia dereferences it directly, so init must come
    // first.
    return instance;
  }

  static DaoManager instance;

  public static void init(Context context) {
    // Only the first call creates the instance, and later calls are ignored whatever context they
    // pass.
    if (instance == null) {
      instance = new DaoManager(context);
    }
  }

  public void insertDevice(Device device) {
    // Same insertOrReplace as saveDevice: a row with the same key is overwritten instead of
    // raising a constraint error.
    deviceDao.insertOrReplace(device);
  }

  public void updateUser(User user) {
    // update writes by key and never inserts, so the user must already have a row.
    userDao.update(user);
  }

  public void updateDaltetia(Daltetia daltetia) {
    daltetiaDao.update(daltetia);
  }

  public void updateFriend(DaltetiaHasFriend friend) {
    daltetiaHasFriendDao.update(friend);
  }

  public long addUser(User user) {
    Logger.t(TAG).v("add user to db: %s", user);
    // Returns the row id of the inserted or replaced row.
    return userDao.insertOrReplace(user);
  }

  public void saveDevice(Device device) {
    deviceDao.insertOrReplace(device);
  }

  public void insertDaltetia(Daltetia daltetia) {
    daltetiaDao.insertOrReplace(daltetia);
  }

  public void insertThread(Thread thread) {
    threadDao.insertOrReplace(thread);
  }

  public void deleteConnectedDaltetia(ConnectedDaltetia connectedDaltetia) {
    connectedDaltetiaDao.delete(connectedDaltetia);
  }

  public void deleteThread(Thread thread) {
    threadDao.delete(thread);
  }

  public long insertMessage(Message message) {
    return messageDao.insertOrReplace(message);
  }

  public void deleteMessage(Message message) {
    messageDao.delete(message);
  }

  public void deleteDevice(Device device) {
    deviceDao.delete(device);
  }

  public void deleteDaltetia(Daltetia daltetia) {
    daltetiaDao.delete(daltetia);
  }

  public void saveUsers(List<User> users) {
    userDao.insertOrReplaceInTx(users);
  }

  public void saveFriends(List<DaltetiaHasFriend> friends) {
    daltetiaHasFriendDao.insertOrReplaceInTx(friends);
  }

  public User getUser(String email) {
    // User rows are keyed by the email string.
    return userDao.load(email);
  }

  public Thread getThread(Long daltetiaId) {
    // Thread rows are loaded by daltetia id as the key, so each daltetia has at most one thread
    // row.
    return threadDao.load(daltetiaId);
  }

  /**
   * The composite id is email, "_", serial. Example: "x" and 42 give "x_42". A null daltetiaId
   * yields "x_null". saveUserDaltetia and onShareDaltetiaEvent build ids the same way, and all three
   * must stay in step.
   */
  public DaltetiaHasFriend getFriend(String email, Long daltetiaId) {
    return daltetiaHasFriendDao.load(email + "_" + daltetiaId);
  }

  public void deleteFriend(String email, Long daltetiaId) {
    // The key is built as in getFriend, and a key with no row deletes nothing.
    daltetiaHasFriendDao.deleteByKey(email + "_" + daltetiaId);
  }

  public void deleteFriendsOfDaltetia(Long daltetiaId) {
    QueryBuilder<DaltetiaHasFriend> deleteQuery = daltetiaHasFriendDao.queryBuilder();
    deleteQuery.where(DaltetiaHasFriendDao.Properties.Serial_number.eq(daltetiaId));
    // This is a bulk SQL delete by serial number, and objects already cached in the session's
    // identity scope stay there.
    deleteQuery.buildDelete().executeDeleteWithoutDetachingEntities();
  }

  /**
   * Each relation contributes its getUser() result in query order. A daltetia with no friend rows
   * gives an empty list.
   */
  public List<User> getDaltetiaFriends(Long serialNumber) {
    QueryBuilder<DaltetiaHasFriend> query = daltetiaHasFriendDao.queryBuilder();
    query.where(DaltetiaHasFriendDao.Properties.Serial_number.eq(serialNumber));
    List<DaltetiaHasFriend> relations = query.build().list();
    List<User> userList = new ArrayList<>();
    for (DaltetiaHasFriend daltetiaHasFriend : relations) {
      userList.add(daltetiaHasFriend.getUser());
    }
    return userList;
  }

  /**
   * Builds and stores a daltetia from a scanned BLE device, taking its position from the last
   * known location and its owner from the current user.
   */
  public Daltetia createDaltetia(BleDevice bleDevice, String authenticationKey) {
    Daltetia daltetia = new Daltetia();
    Location lastLocation = LocationService.getInstance().getLastLocation();
    // If there is no last location, latitude, longitude and accuracy all fall back to 0.
    daltetia.setLatitude(lastLocation != null ? lastLocation.getLatitude() : 0);
    daltetia.setLongitude(lastLocation != null ? lastLocation.getLongitude() : 0);
    // Accuracy is cast to whole meters, so 12.7 becomes 12.
    daltetia.setAccuracy(lastLocation != null ? (int) lastLocation.getAccuracy() : 0);
    daltetia.setAlias("Voilà!");
    daltetia.setSerial_number(BleUtils.getMacAsLong(bleDevice));
    daltetia.setAuthentication_key(authenticationKey);
    daltetia.setMac_address(bleDevice.getMacAddress());
    daltetia.setMsn_cipher(BleUtils.getManufacturerMac(bleDevice));
    daltetia.setActivation_date(new Date());
    daltetia.setOwner_email(DaltetiaManager.getInstance().getUserEmail());
    daltetia.setOwnership_date(new Date());
    // Marked false here, while saveUserDaltetia marks server-supplied entries true. The refresh
    // handler builds its query on this Sync flag.
    daltetia.setSync(false);
    // insertOrReplace means that pairing a device again with the same MAC-derived serial replaces
    // the earlier row.
    DaoManager.getInstance().insertDaltetia(daltetia);
    return daltetia;
  }

  public Model getModel(int modelId) {
    // The int goes through its decimal string to a Long, so 7 loads key 7L.
    return modelDao.load(Long.parseLong(modelId + ""));
  }

  public ConnectedDaltetia getConnectedDaltetia(Long daltetiaId) {
    return connectedDaltetiaDao.load(daltetiaId);
  }

  public void clearConnectedWistikis() {
    // Removes every connected-state row and leaves the other tables as they are.
    connectedDaltetiaDao.deleteAll();
  }

  public Daltetia getDaltetia(Long serialNumber) {
    return daltetiaDao.load(serialNumber);
  }

  public List<Daltetia> getWistikis() {
    return daltetiaDao.loadAll();
  }

  public List<Device> getDevices() {
    return deviceDao.loadAll();
  }

  public Device getDevice(String macAddress) {
    return deviceDao.load(macAddress);
  }

  public List<Thread> getThreads() {
    return threadDao.loadAll();
  }

  public DaltetiaHasFriend getFriendSettings(Long daltetiaId) {
    // Loads the signed-in user's relation row for this daltetia with the same email_serial key.
    return getFriend(DaltetiaManager.getInstance().getUserEmail(), daltetiaId);
  }

  public void clearAll() {
    daltetiaDao.deleteAll();
    userDao.deleteAll();
    daltetiaHasFriendDao.deleteAll();
    threadDao.deleteAll();
    messageDao.deleteAll();
    deviceDao.deleteAll();
    modelDao.deleteAll();
    connectedDaltetiaDao.deleteAll();
  }

  /**
   * ASYNC delivery runs this on a background thread apart from the poster, so the database write
   * does not block the caller.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onLoginEvent(LoginRequest loginRequest) {
    if (loginRequest.isSuccess()) {
      // The user is stored with insertOrReplace, so a returning user's row is overwritten.
      User userModel = loginRequest.getResponse().body().getUserModel();
      addUser(userModel);
    }
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onUserUpdateEvent(UpdateUserRequest updateUserWs) {
    if (updateUserWs.isSuccess()) {
      updateUser(updateUserWs.getResponse().body().getModelUser());
    }
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onNewDaltetiaCreatedEvent(CreateDaltetiaOwnershipRequest aDaltetiaCreated) {
    if (aDaltetiaCreated.isSuccess()) {
      UserDaltetia body = aDaltetiaCreated.getResponse().body();
      saveUserDaltetia(body);
    }
  }

  /**
   * The local copy of a sent message is deleted before the server's version is inserted, then its
   * thread is stored with participants, and its author last.
   */
  private void saveIncomingMessage(ResponseMessage message, Message localMessage) {
    Message aMessage = message.getModelMessage();
    if (localMessage != null) {
      deleteMessage(localMessage);
    }
    saveThread(message.getThread());
    insertMessage(aMessage);
    addUser(aMessage.getUser());
  }

  /**
   * Unlike saveIncomingMessage, the thread row is written directly without its participants, and
   * no local message is removed.
   */
  private void saveMessage(ResponseMessage message) {
    Message aMessage = message.getModelMessage();
    threadDao.insertOrReplace(message.getThread().getModelThread());
    messageDao.insertOrReplace(aMessage);
    addUser(aMessage.getUser());
  }

  /**
   * The same Thread object is passed to deleteThread and then to insertThread. Participants are
   * written after the thread.
   */
  private void saveThread(MessageThread thread) {
    Thread aThread = thread.getModelThread();
    // Deleting first clears the old row by key, and insertThread then writes the fresh copy.
    deleteThread(aThread);
    insertThread(aThread);
    saveUsers(aThread.getParticipants());
  }

  private void saveModelResponse(com.daltetia.sdk.ws.model.Model modelServiceBody) {
    Model modelResponseModelObject = modelServiceBody.getModel();
    saveModel(modelResponseModelObject);
  }

  public void saveModel(Model modelResponseModelObject) {
    modelDao.insertOrReplace(modelResponseModelObject);
  }

  /**
   * getFriends() must not return null, or the loop throws. An empty list still writes the owner
   * and the daltetia.
   */
  private void saveUserDaltetia(UserDaltetia aUserDaltetia) {
    List<User> users = new ArrayList<>();
    List<DaltetiaHasFriend> friends = new ArrayList<>();
    Daltetia daltetia = aUserDaltetia.getModelDaltetia();
    // Marks the row as coming from the server, so the next full list refresh deletes it before
    // saving again.
    daltetia.setSync(true);
    DaltetiaOwner owner = aUserDaltetia.getOwner();
    List<DaltetiaFriend> aFriends = aUserDaltetia.getFriends();
    // The old daltetia and all its relation rows go first, so friends dropped on the server do not
    // stay behind locally.
    deleteDaltetia(daltetia);
    deleteFriendsOfDaltetia(daltetia.getSerial_number());
    // The owner is saved as a user row along with the friends, but only friends get relation rows.
    users.add(owner.getModelUser());
    for (DaltetiaFriend aFriend : aFriends) {
      users.add(aFriend.getModelUser());
      DaltetiaHasFriend modelDaltetiaFriendSettings =
          aFriend.getDaltetiaHasFriend().getModelDaltetiaFriendSettings();
      // The key is email, "_", serial: "a@b" with serial 42 gives "a@b_42", which matches
      // getFriend.
      modelDaltetiaFriendSettings.setId(aFriend.getEmail() + "_" + daltetia.getSerial_number());
      modelDaltetiaFriendSettings.setSerial_number(daltetia.getSerial_number());
      modelDaltetiaFriendSettings.setEmail(aFriend.getEmail());
      friends.add(modelDaltetiaFriendSettings);
    }
    // Users are written before the daltetia and the relation rows that refer to them by email.
    saveUsers(users);
    insertDaltetia(daltetia);
    saveFriends(friends);
    // Runs last, after the users, the daltetia and the friends have been written.
    DaltetiaManager.getInstance().deleteBackup(daltetia.getSerial_number());
  }

  private void saveDeviceResponse(ResponseDevice responseBody) {
    Device device = responseBody.getModelDevice();
    // Deleting and then saving by the device key replaces any existing row.
    deleteDevice(device);
    saveDevice(device);
  }

  public List<Model> getModels() {
    return modelDao.loadAll();
  }

  /**
   * BACKGROUND delivery keeps these writes off the main thread, and priority 99 puts this ahead of
   * lower-priority subscribers in the same thread mode.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
  public void onMessagesListRefreshed(GetMessagesRequest getMessagesWs) {
    if (getMessagesWs.isSuccess()) {
      List<ResponseMessage> body = getMessagesWs.getResponse().body();
      for (ResponseMessage it : body) {
        saveMessage(it);
      }
    }
    // Posted whether or not the request succeeded; the event carries the raw response for
    // listeners to check.
    DaltetiaManager.eventBus.post(new MessagesListRefreshCompleteEvent(getMessagesWs.getResponse()));
  }

  @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
  public void onThreadsListRefreshed(GetThreadsRequest getThreadsWs) {
    if (getThreadsWs.isSuccess()) {
      List<MessageThread> body = getThreadsWs.getResponse().body();
      for (MessageThread it : body) {
        // Threads are only inserted or replaced, so local threads missing from the response are
        // kept.
        threadDao.insertOrReplace(it.getModelThread());
      }
    }
    DaltetiaManager.eventBus.post(new ThreadsListRefreshCompleteEvent(getThreadsWs.getResponse()));
  }

  /**
   * MAIN delivery runs these database writes and the BLE refresh on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, priority = 99)
  public void onDaltetiaListRefreshed(GetDaltetiaListRequest getDaltetiaListWs) {
    if (getDaltetiaListWs.isSuccess()) {
      List<UserDaltetia> userWistikis = getDaltetiaListWs.getResponse().body();
      // The query is keyed on Sync true, the flag that saveUserDaltetia sets. Entries from
      // createDaltetia carry false.
      QueryBuilder<Daltetia> deleteQuery = daltetiaDao.queryBuilder();
      deleteQuery.where(DaltetiaDao.Properties.Sync.eq(true));
      // Daltetia missing from the response are removed here, while a locally created row is
      // replaced through insertOrReplace once the server returns the same serial.
      deleteQuery.buildDelete().executeDeleteWithoutDetachingEntities();
      // Friend rows are handled for the whole table before any daltetia is re-saved, so each
      // saveUserDaltetia starts from the server's friend list.
      daltetiaHasFriendDao.deleteAll();
      for (UserDaltetia aUserDaltetia : userWistikis) {
        saveUserDaltetia(aUserDaltetia);
      }
      // Reached only after every daltetia in the response is saved.
      DaltetiaBleManager.getInstance().refresh();
    }
    DaltetiaManager.eventBus.post(new DaltetiaListRefreshCompleteEvent(getDaltetiaListWs.getResponse()));
  }

  @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
  public void onDaltetiaModelsListRefreshed(GetModelsRequest getModelsWs) {
    if (getModelsWs.isSuccess()) {
      List<com.daltetia.sdk.ws.model.Model> models = getModelsWs.getResponse().body();
      // The table is cleared only on success, so a failed request keeps the previous model list.
      modelDao.deleteAll();
      for (com.daltetia.sdk.ws.model.Model aModel : models) {
        saveModelResponse(aModel);
      }
      // Unlike the message, thread and daltetia list handlers, this completion event is posted
      // only on success.
      DaltetiaManager.eventBus.post(new DaltetiaModelListRefreshCompleteEvent(getModelsWs.getResponse()));
    }
  }

  /**
   * No thread mode is given, so EventBus's default delivers this on the posting thread, and no
   * completion event follows.
   */
  @Subscribe(priority = 99)
  public void onDeviceListRefreshed(GetDevicesRequest getDevicesWs) {
    if (getDevicesWs.isSuccess()) {
      List<ResponseDevice> devices = getDevicesWs.getResponse().body();
      deviceDao.deleteAll();
      for (ResponseDevice aDevice : devices) {
        // Calling equals on the constant first keeps a null OS from throwing, and devices with any
        // other OS are left out of the table that was just cleared.
        if ("Android".equals(aDevice.getOs()) || "iOS".equals(aDevice.getOs()) || "iPhone OS".equals(aDevice.getOs())) {
          saveDeviceResponse(aDevice);
        }
      }
    }
  }

  @Subscribe(priority = 99)
  public void onDaltetiaUpdateEvent(DaltetiaUpdateRequest aDaltetiaUpdateReq) {
    if (aDaltetiaUpdateReq.isSuccess()) {
      saveUserDaltetia(aDaltetiaUpdateReq.getResponse().body());
    }
  }

  @Subscribe(priority = 99)
  public void onShareDaltetiaEvent(ShareDaltetiaRequest aShareDaltetiaRequest) {
    if (aShareDaltetiaRequest.isSuccess()) {
      ResponseUser responseUser = aShareDaltetiaRequest.getResponse().body();
      User user = responseUser.getModelUser();
      addUser(user);
      DaltetiaHasFriend daltetiaHasFriend = new DaltetiaHasFriend();
      // The key follows getFriend: email, "_", daltetia id.
      daltetiaHasFriend.setId(responseUser.getEmail() + "_" + aShareDaltetiaRequest.getDaltetiaId());
      daltetiaHasFriend.setEmail(responseUser.getEmail());
      daltetiaHasFriend.setSerial_number(aShareDaltetiaRequest.getDaltetiaId());
      // The new relation sets only id, email and serial, and its other fields are not set here.
      daltetiaHasFriendDao.insertOrReplace(daltetiaHasFriend);
    }
  }

  @Subscribe(priority = 99)
  public void onTransferDaltetiaEvent(TransferOwnerRequest aTransferOwnerRequest) {
    if (aTransferOwnerRequest.isSuccess()) {
      saveUserDaltetia(aTransferOwnerRequest.getResponse().body());
    }
  }

  @Subscribe(priority = 99)
  public void onNewConversationEvent(DeclareDaltetiaFoundRequest request) {
    if (request.isSuccess()) {
      ResponseMessage responseMessage = request.getResponse().body();
      saveMessage(responseMessage);
    }
  }

  @Subscribe(priority = 99)
  public void onNewMessage(NewMessageRequest request) {
    if (request.isSuccess()) {
      ResponseMessage responseMessage = request.getResponse().body();
      Message localMessage = request.getMessage();
      // getMessage() is the locally stored copy, which saveIncomingMessage deletes when it is
      // non-null.
      saveIncomingMessage(responseMessage, localMessage);
    }
  }

  @Subscribe(priority = 99)
  public void onDaltetiaInfoUpdateEvent(UpdateDaltetiaInfoRequest updateDaltetiaInfoRequest) {
    if (updateDaltetiaInfoRequest.isSuccess()) {
      com.daltetia.sdk.ws.model.Daltetia responseDaltetia =
          updateDaltetiaInfoRequest.getResponse().body();
      // Assumes the daltetia already exists locally. A null here throws on the next line.
      Daltetia daltetia = getDaltetia(responseDaltetia.getSerialNumber());
      // Only the version and update-date fields change, and updateDaltetia writes the whole entity
      // back by serial number.
      daltetia.setLast_software_version(responseDaltetia.getLastSoftwareVersion());
      daltetia.setLast_update_date(responseDaltetia.getLastSoftwareUpdate());
      updateDaltetia(daltetia);
    }
  }
}
