/*
 * Maps each subscriber class to the event handler methods EventBus should call on it, so the bus
 * can read handler metadata from this table instead of scanning classes itself. A static
 * initializer builds one SimpleSubscriberInfo per class and hands it to register, which stores it
 * in a shared map keyed by the exact class. getSubscriberInfo later answers each lookup from that
 * map. Each SubscriberMethodInfo names a method and the event type it takes, and may add a thread
 * mode, priority and sticky flag. Together these decide which handlers an event reaches, on which
 * thread, in what order, and whether an earlier sticky event is replayed on registration.
 */
package com.daltetia.android.subscriber;

import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleManager;
import com.daltetia.android.activities.BondingActivity;
import com.daltetia.android.fragments.MyAccountFragment;
import com.daltetia.sdk.ble.FoundDeviceEvent;
import com.daltetia.sdk.ble.NearbyDeviceEvent;
import com.daltetia.sdk.events.ConnectResult;
import com.daltetia.sdk.events.ConnectResultHolder;
import com.daltetia.sdk.events.DeviceConnectionEvent;
import com.daltetia.sdk.events.DeviceEvent;
import com.daltetia.sdk.events.DeviceHolder;
import com.daltetia.sdk.events.DeviceSignalEvent;
import com.daltetia.sdk.events.RssiUpdateEvent;
import com.daltetia.sdk.events.SerialRequest;
import com.daltetia.sdk.events.StringHolder;
import com.daltetia.sdk.events.SuotaFailEvent;
import com.daltetia.sdk.events.DaltetiaEvent;
import com.daltetia.sdk.events.DaltetiaRef;
import com.daltetia.sdk.dao.events.MessagesListRefreshCompleteEvent;
import com.daltetia.sdk.dao.events.ThreadsListRefreshCompleteEvent;
import com.daltetia.sdk.dao.events.DaltetiaListRefreshCompleteEvent;
import com.daltetia.sdk.dao.events.DaltetiaModelListRefreshCompleteEvent;
import com.daltetia.sdk.holders.LocationAddresses;
import com.daltetia.sdk.holders.DaltetiaHolder;
import com.daltetia.sdk.holders.DaltetiaSummary;
import com.daltetia.sdk.service.DaltetiaService;
import com.daltetia.sdk.state.BackupTask;
import com.daltetia.sdk.state.BundleMessage;
import com.daltetia.sdk.state.Marker;
import com.daltetia.sdk.state.NameHolder;
import com.daltetia.sdk.state.PermissionEvent;
import com.daltetia.sdk.state.StatusHolder;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.request.CreateAccountRequest;
import com.daltetia.sdk.ws.request.CreateDaltetiaOwnershipRequest;
import com.daltetia.sdk.ws.request.DeclareDaltetiaFoundRequest;
import com.daltetia.sdk.ws.request.GetDevicesRequest;
import com.daltetia.sdk.ws.request.GetMessagesRequest;
import com.daltetia.sdk.ws.request.GetModelsRequest;
import com.daltetia.sdk.ws.request.GetThreadsRequest;
import com.daltetia.sdk.ws.request.GetDaltetiaListRequest;
import com.daltetia.sdk.ws.request.LoginRequest;
import com.daltetia.sdk.ws.request.NewMessageRequest;
import com.daltetia.sdk.ws.request.ResetPasswordRequest;
import com.daltetia.sdk.ws.request.ShareDaltetiaRequest;
import com.daltetia.sdk.ws.request.ShareDaltetiaStringRequest;
import com.daltetia.sdk.ws.request.TransferOwnerRequest;
import com.daltetia.sdk.ws.request.MessageThreadUpdateRequest;
import com.daltetia.sdk.ws.request.UpdateUserRequest;
import com.daltetia.sdk.ws.request.UpdateDaltetiaInfoRequest;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Index of subscriber classes and the event handler methods each one registers. */
public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class, with one entry per class. It is written only by
     * register during the static initializer, which the JVM completes before getSubscriberInfo can
     * run, and is only read after that.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberByClass = new HashMap<>();

    static {
        // SimpleSubscriberInfo finds each named method with getDeclaredMethod on this exact class,
        // taking the listed event type as its single parameter. Renaming or retyping a handler
        // without editing its entry makes registration throw. The three SUOTA handlers are sticky,
        // so progress, success or failure posted with postSticky before the activity registers is
        // delivered as soon as it does. The two state listeners get only events posted after
        // registration.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.FirmwareUpdateActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceStateEvent", BleDevice.StateListener.StateEvent.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onSUOTAProgress", DeviceSignalEvent.class, ThreadMode.MAIN, 1, true),
            new SubscriberMethodInfo("onSuotaSuccess", DeviceHolder.class, ThreadMode.MAIN, 1, true),
            new SubscriberMethodInfo("onSuotaFail", SuotaFailEvent.class, ThreadMode.MAIN, 1, true),
            new SubscriberMethodInfo("onBleManagerState", BleManager.StateListener.StateEvent.class, ThreadMode.MAIN, 1, false),
        }));

        // Posted from the main thread, BACKGROUND handlers run one after another on EventBus's
        // single background thread; posted from any other thread, they run on that thread.
        // LoginRequest reaches five handlers in this table: here, DaltetiaManager, DaoManager,
        // SocketManager and LoginActivity, spread over four thread modes.
        register(new SimpleSubscriberInfo(com.daltetia.sdk.device.DeviceManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginEvent", LoginRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onNewGCMToken", NameHolder.class, ThreadMode.BACKGROUND),
        }));

        // Entries that give only a thread mode default to priority 0 and not sticky. So on the
        // main thread, BondingActivity's onOwnershipCompleteEvent at priority 10 receives a
        // DaltetiaHolder before this class's handler and DaltetiaListFragment's, both at 0.
        register(new SimpleSubscriberInfo(com.daltetia.sdk.ble.DaltetiaBleManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogoutEvent", Marker.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onOwnershipCompleteEvent", com.daltetia.sdk.events.DaltetiaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRingDaltetiaEvent", DaltetiaEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRssiUpdateEvent", RssiUpdateEvent.class, ThreadMode.MAIN),
        }));

        // onNewMessageReceived and onNewMessageFeteched both take NewMessageRequest, so each such
        // event calls both methods on this activity. DaoManager's POSTING onNewMessage at priority
        // 99 sorts ahead of every MAIN handler of that type, so it has already returned before
        // either of these starts.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.ChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewMessageReceived", NewMessageRequest.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onThreadUpdated", MessageThreadUpdateRequest.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onMessagesUpdated", MessagesListRefreshCompleteEvent.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onNewMessageFeteched", NewMessageRequest.class, ThreadMode.MAIN, 1, false),
        }));

        // The last two entries give only a name and a type, so they default to POSTING, priority 0
        // and not sticky. They run on whatever thread posts the RequestInfo or FailedResult, which
        // may be a worker thread, unlike the MAIN share handlers above them.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.ShareActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDaltetiaUnsharedEvent", ShareDaltetiaStringRequest.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onDaltetiaShareEvent", ShareDaltetiaRequest.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onDaltetiaTransfered", TransferOwnerRequest.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class),
            new SubscriberMethodInfo("onUnhandledNetworkError", FailedResult.class),
        }));

        // Unlike ShareActivity's, both error handlers here are MAIN. A RequestInfo or FailedResult
        // posted from a worker thread is therefore queued to the main thread before it reaches
        // this activity. The name UnexpectedError is matched verbatim against the declared method.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.ForgotPasswordActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPasswordResetEvent", ResetPasswordRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("UnexpectedError", FailedResult.class, ThreadMode.MAIN),
        }));

        // IdEvent is written out in full because it is not imported. onOwnershipCompleted takes
        // the events package DaltetiaHolder, not the imported holders.DaltetiaHolder. EventBus
        // routes by parameter class, so an event of one of these types does not reach handlers
        // declared for the other unless one extends the other.
        register(new SimpleSubscriberInfo(com.daltetia.android.fragments.DaltetiaListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDaltetiaUnsharePushEvent", com.daltetia.sdk.state.IdEvent.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onBleStateEvent", BleManager.StateListener.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDaltetiaListRefreshed", DaltetiaListRefreshCompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeviceListRefreshed", GetDevicesRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOwnershipCompleted", com.daltetia.sdk.events.DaltetiaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class),
            new SubscriberMethodInfo("onUnhandledNetworkError", FailedResult.class),
        }));

        // A DaltetiaUpdateRequest reaches several handlers. DaltetiaManager's is BACKGROUND at 99
        // and DaoManager's is POSTING at 99. This one and those of DaltetiaViewHolder and
        // DetailsActivity are all MAIN at priority 0, so the three UI handlers run only after
        // DaoManager's POSTING one.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.CustomiseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDaltetiaUpdateEvent", DaltetiaUpdateRequest.class, ThreadMode.MAIN),
        }));

        // Uses the same MAIN error pair as ForgotPasswordActivity. CreateAccountRequest has no
        // handler anywhere else in this table.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.CreateAccountActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccountCreatedEvent", CreateAccountRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("UnexpectedError", FailedResult.class, ThreadMode.MAIN),
        }));

        // Priority orders delivery only among subscribers with the same thread mode.
        // onOwnershipEvent at 99 on MAIN runs before lower-priority main-thread ConnectResult
        // handlers. A GetDevicesRequest, by contrast, goes to this BACKGROUND handler,
        // DaoManager's POSTING one and DaltetiaListFragment's MAIN one, and their priorities impose
        // no order across those threads. ASYNC handlers each run on a pool thread, so onEvent and
        // onLoginEvent can overlap with other handlers.
        register(new SimpleSubscriberInfo(com.daltetia.sdk.DaltetiaManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", NameHolder.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onLoginEvent", LoginRequest.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onOwnershipEvent", ConnectResult.class, ThreadMode.MAIN, 99, false),
            new SubscriberMethodInfo("onDaltetiaUpdateEvent", DaltetiaUpdateRequest.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onUserUpdateEvent", UpdateUserRequest.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onDeviceListRefreshed", GetDevicesRequest.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onNewPosition", LocationAddresses.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onDaltetiaGeolocationEvent", DaltetiaSummary.class, ThreadMode.ASYNC, 99, false),
            new SubscriberMethodInfo("onNotificationReceived", BundleMessage.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onBleManagerEvent", BleManager.StateListener.StateEvent.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onDeviceStateEvent", BleDevice.StateListener.StateEvent.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onUnShareDaltetiaEvent", ShareDaltetiaStringRequest.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onDaltetiaModelListRefreshComplete", DaltetiaModelListRefreshCompleteEvent.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onWistback", StringHolder.class),
        }));

        // onRingStateChange is sticky at priority 0, so a holder that registers late still gets
        // the most recent sticky DaltetiaRef. onSuotaSuccess is sticky at priority 1, matching
        // FirmwareUpdateActivity's entry.
        register(new SimpleSubscriberInfo(com.daltetia.android.adapters.holders.DaltetiaViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDaltetiaStatusUpdate", com.daltetia.sdk.state.ConnectedDaltetiaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRingFailed", DeviceConnectionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRssiUpdateEvent", RssiUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBleDeviceStateEvent", BleDevice.StateListener.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDaltetiaGeoLocationEvent", DaltetiaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRingStateChange", DaltetiaRef.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onNewDaltetiaCreatedEvent", CreateDaltetiaOwnershipRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDaltetiaUpdateEvent", DaltetiaUpdateRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSuotaNeeded", DeviceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSuotaSuccess", DeviceHolder.class, ThreadMode.MAIN, 1, true),
        }));

        // POSTING handlers run inside the post call itself, so whoever posts these requests waits
        // for them to return. The BACKGROUND and ASYNC ones do not hold up the poster.
        // onDaltetiaListRefreshed is the one MAIN handler here.
        register(new SimpleSubscriberInfo(com.daltetia.sdk.dao.DaoManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginEvent", LoginRequest.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onUserUpdateEvent", UpdateUserRequest.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onNewDaltetiaCreatedEvent", CreateDaltetiaOwnershipRequest.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onMessagesListRefreshed", GetMessagesRequest.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onThreadsListRefreshed", GetThreadsRequest.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onDaltetiaListRefreshed", GetDaltetiaListRequest.class, ThreadMode.MAIN, 99, false),
            new SubscriberMethodInfo("onDaltetiaModelsListRefreshed", GetModelsRequest.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onDeviceListRefreshed", GetDevicesRequest.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onDaltetiaUpdateEvent", DaltetiaUpdateRequest.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onShareDaltetiaEvent", ShareDaltetiaRequest.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onTransferDaltetiaEvent", TransferOwnerRequest.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onNewConversationEvent", DeclareDaltetiaFoundRequest.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onNewMessage", NewMessageRequest.class, ThreadMode.POSTING, 99, false),
            new SubscriberMethodInfo("onDaltetiaInfoUpdateEvent", UpdateDaltetiaInfoRequest.class, ThreadMode.POSTING, 99, false),
        }));

        // BACKGROUND hands an event posted on the main thread to the background thread. When
        // posted elsewhere it runs on the posting thread, so this handler never runs on the main
        // thread. LoginActivity also takes ThreadsListRefreshCompleteEvent, on ASYNC.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onThreadsListRefreshed", ThreadsListRefreshCompleteEvent.class, ThreadMode.BACKGROUND),
        }));

        // PermissionEvent also goes to RequestPermissionBaseActivity's MAIN handler at priority 1.
        // This BACKGROUND one is at priority 0, but because the two run on different threads,
        // priority does not fix which finishes first.
        register(new SimpleSubscriberInfo(com.daltetia.sdk.location.LocationService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPermissionGaranted", PermissionEvent.class, ThreadMode.BACKGROUND),
        }));

        // onStorgePermissionRequested is bound to BackupTask events, not to a permission type, and
        // its name must stay exactly as the method is declared. onLogoutEvent shares Marker, MAIN
        // and priority 1 with DaltetiaBleManager's handler, so for those two registration order
        // decides which is called first.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.RequestPermissionBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLocationPermissionRequested", PermissionEvent.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onStorgePermissionRequested", BackupTask.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onLogoutEvent", Marker.class, ThreadMode.MAIN, 1, false),
        }));

        // Repeats most of DaltetiaViewHolder's MAIN handlers, including the sticky
        // onRingStateChange at priority 0. While both are registered, each DaltetiaRef,
        // ConnectedDaltetiaHolder or RssiUpdateEvent reaches both. onDaltetiaListUpdatedEvent
        // shares DaltetiaListRefreshCompleteEvent with DaltetiaListFragment's
        // onDaltetiaListRefreshed.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.DetailsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDaltetiaStatusUpdate", com.daltetia.sdk.state.ConnectedDaltetiaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBleDeviceStateEvent", BleDevice.StateListener.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRingFailed", DeviceConnectionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRingStateChange", DaltetiaRef.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onDaltetiaGeoLocationEvent", DaltetiaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRssiUpdateEvent", RssiUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDaltetiaUpdateEvent", DaltetiaUpdateRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDaltetiaListUpdatedEvent", DaltetiaListRefreshCompleteEvent.class, ThreadMode.MAIN),
        }));

        // updateConversationsList takes com.daltetia.sdk.state.ThreadsRefreshedEvent, a type
        // distinct from the ThreadsListRefreshCompleteEvent handled by MainActivity and
        // LoginActivity. Only the first two entries set priority 1. The message-list and error
        // handlers stay at 0.
        register(new SimpleSubscriberInfo(com.daltetia.android.fragments.CommunityFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateConversationsList", com.daltetia.sdk.state.ThreadsRefreshedEvent.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onNewMessageFeteched", NewMessageRequest.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onMessagesListRefreshed", MessagesListRefreshCompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("UnexpectedError", FailedResult.class, ThreadMode.MAIN),
        }));

        // A DeclareDaltetiaFoundRequest reaches DaoManager's POSTING onNewConversationEvent at 99
        // and this MAIN handler at 0. Posted from a worker thread, DaoManager's handler runs
        // inside the post call, while this one is queued to the main thread.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.ReturnBackADaltetiaActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLostDaltetiaDiscoveredEvent", NearbyDeviceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewConversation", DeclareDaltetiaFoundRequest.class, ThreadMode.MAIN),
        }));

        // Both ownership handlers are sticky. A sticky event stays on the bus until it is removed,
        // so a DaltetiaHolder or ConnectResultHolder posted before this activity registered is
        // delivered as soon as it registers.
        register(new SimpleSubscriberInfo(BondingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOwnershipCompleteEvent", com.daltetia.sdk.events.DaltetiaHolder.class, ThreadMode.MAIN, 10, true),
            new SubscriberMethodInfo("onOwnershipFailEvent", ConnectResultHolder.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onBleStateEvent", BleManager.StateListener.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeviceBleStateEvent", BleDevice.StateListener.StateEvent.class, ThreadMode.MAIN),
        }));

        // This class and DaltetiaManager both handle BundleMessage on BACKGROUND at priority 99.
        // Equal priority leaves their order to registration order, not to this table. The
        // remaining three handlers are POSTING at priority 0.
        register(new SimpleSubscriberInfo(DaltetiaService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWistback", StringHolder.class),
            new SubscriberMethodInfo("onNotificationReceived", BundleMessage.class, ThreadMode.BACKGROUND, 99, false),
            new SubscriberMethodInfo("onLocationServicesStateChange", StatusHolder.class),
            new SubscriberMethodInfo("onBleStateEvent", BleManager.StateListener.StateEvent.class),
            new SubscriberMethodInfo("onDeviceStateEvent", BleDevice.StateListener.StateEvent.class),
        }));

        // BleManager state events reach this activity on MAIN. Its two error handlers default to
        // POSTING, as ShareActivity's do.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.LocationSettingsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBleStateEvent", BleManager.StateListener.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class),
            new SubscriberMethodInfo("onUnhandledNetworkError", FailedResult.class),
        }));

        // The two list-refresh handlers are ASYNC, so each call runs on a pool thread, never the
        // main thread, unlike the rest of this activity's handlers. onDaltetiaListRefreshed takes
        // GetDaltetiaListRequest itself, the same type that DaoManager handles on MAIN at 99, so
        // DaoManager's handler is called first.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("UnexpectedError", FailedResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoginEvent", LoginRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onThreadsListRefreshed", ThreadsListRefreshCompleteEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onMessagesListRefreshed", MessagesListRefreshCompleteEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onDaltetiaListRefreshed", GetDaltetiaListRequest.class, ThreadMode.MAIN),
        }));

        // Two handlers take BleDevice.StateListener.StateEvent, and both are called for each such
        // event on the posting thread. onLogoutEvent here is BACKGROUND. DaltetiaBleManager and
        // RequestPermissionBaseActivity handle Marker on MAIN at priority 1.
        register(new SimpleSubscriberInfo(com.daltetia.sdk.socket.SocketManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginEvent", LoginRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onWistbackEvent", StringHolder.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onLogoutEvent", Marker.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", BleDevice.StateListener.StateEvent.class),
            new SubscriberMethodInfo("onRingStateChange", DaltetiaRef.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onDaltetiaResetComplete", SerialRequest.class),
            new SubscriberMethodInfo("onBleDeviceStateEvent", BleDevice.StateListener.StateEvent.class),
        }));

        // UpdateUserRequest is also handled by DaltetiaManager on BACKGROUND at 99 and by
        // DaoManager on ASYNC. Of the three, only this fragment's handler runs on the main thread.
        register(new SimpleSubscriberInfo(MyAccountFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserUpdateEvent", UpdateUserRequest.class, ThreadMode.MAIN),
        }));

        // TransferOwnerRequest reaches this handler and ShareActivity's, both MAIN at priority 1.
        // DaoManager's POSTING handler at 99 sorts ahead of both, so it has returned before they
        // run.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.UserProfileActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDaltetiaTransfered", TransferOwnerRequest.class, ThreadMode.MAIN, 1, false),
            new SubscriberMethodInfo("onNetworkError", RequestInfo.class),
            new SubscriberMethodInfo("onUnhandledNetworkError", FailedResult.class),
        }));

        // FoundDeviceEvent is handled only here. NearbyDeviceEvent goes to
        // ReturnBackADaltetiaActivity instead.
        register(new SimpleSubscriberInfo(com.daltetia.android.activities.ScanActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFreeDaltetiaDiscoveredEvent", FoundDeviceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBleStateEvent", BleManager.StateListener.StateEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Private and called only from the static initializer above, so the map is complete before any
     * lookup. Each class is registered there once.
     */
    private static void register(SubscriberInfo info) {
        // The key comes from the info itself, so a second info for the same class would replace
        // the first, and the earlier one would be lost.
        subscriberByClass.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this for each class it inspects while finding a registering subscriber's
     * handlers. The key is the exact class, so a subclass of a listed class gets null for itself.
     * On null, EventBus finds that class's handlers by reflection instead.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // HashMap.get yields null for any class not in the table, and also for a null argument,
        // since no entry is stored under a null key.
        SubscriberInfo info = subscriberByClass.get(subscriberClass);
        // Both branches return exactly what get produced.
        if(info != null) {
            // A hit returns the shared SimpleSubscriberInfo built in the initializer, not a new
            // instance.
            return info;
        } else {
            // No entry: EventBus treats the class as absent from this index.
            return null;
        }
    }
}
