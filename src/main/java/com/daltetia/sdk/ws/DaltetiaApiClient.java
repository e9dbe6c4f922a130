/*
 * Wraps the Daltetia REST API behind one lazily created client that builds a single OkHttp client
 * and Retrofit instance, then derives eight service interfaces from it. Most public methods read
 * the bearer token and device values from DeviceManager and the user email from DaltetiaManager,
 * then enqueue the call. When a response arrives, they post a request-specific event on
 * DaltetiaManager.eventBus and pass the response to handleResponse; transport failures go to
 * handleError. Every request passes through a header interceptor, and a 401 reaches the
 * authenticator, which may call refreshToken synchronously or log the user out before the retry.
 * The static instance, lastPositionSavedAt and the tokenRefreshInProgress flag are shared by all
 * callers.
 */
package com.daltetia.sdk.ws;

import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.InputValidator;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.ws.request.CreateAccountRequest;
import com.daltetia.sdk.ws.request.DeclareDaltetiaFoundRequest;
import com.daltetia.sdk.ws.request.GetDevicesRequest;
import com.daltetia.sdk.ws.request.GetMessagesRequest;
import com.daltetia.sdk.ws.request.GetThreadsRequest;
import com.daltetia.sdk.ws.request.LoginRequest;
import com.daltetia.sdk.ws.request.NewMessageRequest;
import com.daltetia.sdk.ws.request.ResetPasswordRequest;
import com.daltetia.sdk.ws.request.UpdateUserRequest;
import com.daltetia.sdk.ws.request.UpdateDaltetiaInfoRequest;
import com.daltetia.sdk.ws.request.GetDaltetiaListRequest;
import com.daltetia.sdk.ws.request.GetModelsRequest;
import com.daltetia.sdk.ws.request.ShareDaltetiaRequest;
import com.daltetia.sdk.ws.request.TransferOwnerRequest;
import com.daltetia.sdk.ws.request.ShareDaltetiaStringRequest;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;
import com.daltetia.sdk.ws.api.ChatApi;
import com.daltetia.sdk.ws.api.DevicesApi;
import com.daltetia.sdk.ws.api.LoginApi;
import com.daltetia.sdk.ws.api.PasswordApi;
import com.daltetia.sdk.ws.api.PositionsApi;
import com.daltetia.sdk.ws.api.SharesApi;
import com.daltetia.sdk.ws.api.UsersApi;
import com.daltetia.sdk.ws.api.WistikisApi;
import com.daltetia.sdk.ws.model.BasicDevice;
import com.daltetia.sdk.ws.model.Credentials;
import com.daltetia.sdk.ws.model.ForgotPasswordRequest;
import com.daltetia.sdk.ws.model.Friend;
import com.daltetia.sdk.ws.model.Geolocation;
import com.daltetia.sdk.ws.model.Info;
import com.daltetia.sdk.ws.model.LoginResponse;
import com.daltetia.sdk.ws.model.MessageThread;
import com.daltetia.sdk.ws.model.Model;
import com.daltetia.sdk.ws.model.NewMessage;
import com.daltetia.sdk.ws.model.NewUser;
import com.daltetia.sdk.ws.model.Owner;
import com.daltetia.sdk.ws.model.OwnershipDaltetia;
import com.daltetia.sdk.ws.model.RecoveryCipher;
import com.daltetia.sdk.ws.model.ResponseDevice;
import com.daltetia.sdk.ws.model.ResponseMessage;
import com.daltetia.sdk.ws.model.ResponseUser;
import com.daltetia.sdk.ws.model.UpdateUser;
import com.daltetia.sdk.ws.model.UserDaltetia;
import com.daltetia.sdk.ws.model.DaltetiaDetails;
import com.daltetia.sdk.ws.model.DaltetiaFound;
import com.daltetia.sdk.ws.model.DaltetiaRecovery;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared client for the Daltetia REST API. Async methods post one event-bus result per call;
 * methods that return a Response block and must run off the Android main thread.
 */
public class DaltetiaApiClient {
    private static final String TAG = DaltetiaApiClient.class.getSimpleName();
    /**
     * Stays null until getInstance first runs. Package visibility lets code in this package read
     * or replace it directly.
     */
    static DaltetiaApiClient instance;
    /**
     * Starts at class-load time and is replaced only in savePosition's success branch. Subtracting
     * it from the current time gives how long ago the last position was accepted.
     */
    public static Date lastPositionSavedAt = new Date();

    /**
     * Exposed through getRetrofit so other code can create further service interfaces that share
     * this client, converter and call adapter.
     */
    private final Retrofit retrofit;
    private final LoginApi loginApi;
    private final UsersApi usersApi;
    private final PasswordApi passwordApi;
    private final WistikisApi wistikisApi;
    private final DevicesApi devicesApi;
    private final PositionsApi positionsApi;
    private final ChatApi chatApi;
    private final SharesApi sharesApi;

    /**
     * Guards the authenticator so a 401 that arrives while a refresh is already running does not
     * start a second refresh. Only the call that set it sets it back to false before returning.
     */
    private final AtomicBoolean tokenRefreshInProgress = new AtomicBoolean(false);

    /**
     * One client serves all eight service interfaces, so the interceptors, the timeout and the
     * authenticator apply to every call this class makes, including refreshToken's own request.
     */
    private final OkHttpClient httpClient;

    /**
     * Package-private, so outside code goes through getInstance. The order matters: Gson and the
     * HTTP client must exist before Retrofit is built, and Retrofit must exist before any service
     * interface is created.
     */
    DaltetiaApiClient() {
        // This Gson instance is handed to the converter factory below, so every request and
        // response body in this class is mapped through it, including Date fields.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(Date.class, new OptionalMillisDateDeserializer())
                .create();

        // The agent string is read once, at construction, and passed to UserAgentInterceptor for
        // all later requests.
        String userAgent = System.getProperty("http.agent");

        // HTTP body logger; it is not attached to the client below
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

            @Override
            public void log(String message) {
                // The parsed value is unused. Only whether parsing succeeds matters: text that
                // parses is pretty-printed through Logger.json, and anything that throws
                // JsonSyntaxException is logged raw at verbose level.
                Gson gson = new Gson();
                try {
                    Object jsonParsed = gson.fromJson(message, Object.class);
                    Logger.t(TAG).json(message);
                } catch (JsonSyntaxException ex) {
                    Logger.t(TAG).v(message);
                }
            }
        });

        // BODY level makes the logger emit request and response lines, headers and bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Only the connect timeout is changed. Read and write timeouts keep OkHttp's defaults.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        // addHeader appends, so an Accept or Content-Type already set on the call
                        // is sent twice, while header replaces, so Connection is always exactly
                        // "close". Accept-Language joins language and country with a dash: a
                        // default locale of en_US gives "en-US".
                        Request request = chain.request().newBuilder()
                                .addHeader("Accept", "application/json")
                                .header("Connection", "close")
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())
                                .build();

                        // Hands the rebuilt request on to the next interceptor or to the network.
                        // The original request object is left unchanged.
                        return chain.proceed(request);
                    }
                })
                .authenticator(new Authenticator() {

                    // OkHttp calls this after a 401. A returned request is sent as a retry, and
                    // every path here returns one. When another thread already holds the flag,
                    // this call skips the refresh entirely and retries at once with whatever token
                    // DeviceManager holds at that moment.
                    @Override
                    public Request authenticate(Route route, okhttp3.Response response) throws IOException {
                        Request request = null;
                        // The atomic compare-and-set lets exactly one thread into the refresh
                        // branch. If refreshToken's own request gets a 401, this method is
                        // re-entered while the flag is still true, so it does not recurse into
                        // another refresh.
                        if (tokenRefreshInProgress.compareAndSet(false, true)) {
                            // Reading the 401 body consumes it, since a response body can be read
                            // only once. The error code is taken from this text.
                            String bodyString = response.body().string();

                            try {
                                JSONObject json = new JSONObject(bodyString);
                                // getString throws JSONException when the body is not a JSON
                                // object or has no "message" key. That case is handled by the
                                // catch below, which logs the user out.
                                String messageCode = json.getString("message");
                                Logger.t(TAG).d("messageCode=" + messageCode);

                                // Only three codes are acted on. Any other code leaves the session
                                // alone and falls through to the retry with the stored token.
                                if (messageCode.equals("TOKEN_EXPIRED")) {
                                    // Runs the blocking refresh on the OkHttp thread that received
                                    // the 401. The value returned already carries the "Bearer "
                                    // prefix.
                                    String newAuthToken = refreshToken();
                                    if (newAuthToken != null) {
                                        // header("Authorization", ...) replaces the expired value
                                        // on the copied request rather than adding a second one.
                                        request = response.request().newBuilder()
                                                .addHeader("Accept", "application/json")
                                                .addHeader("Content-Type", "application/json")
                                                .header("Connection", "close")
                                                .addHeader("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())
                                                .header("Authorization", newAuthToken)
                                                .build();

                                        // This path returns early and would skip the reset further
                                        // down, so the flag is cleared here first.
                                        tokenRefreshInProgress.set(false);
                                        return request;
                                    } else {
                                        // A null token means refreshToken failed or had already
                                        // logged out. Control then continues to the retry built
                                        // from the stored token.
                                        DaltetiaManager.getInstance().logout();
                                        tokenRefreshInProgress.set(false);
                                    }
                                } else if (messageCode.equals("USER_NOT_FOUND")) {
                                    // The session is dropped because the server reports the user
                                    // as unknown. The code then falls through to the retry built
                                    // from the stored token.
                                    DaltetiaManager.getInstance().logout();
                                    tokenRefreshInProgress.set(false);
                                } else if (messageCode.equals("DEVICE_NOT_ASSOCIATED")) {
                                    // Same handling as an unknown user: log out, then retry with
                                    // the stored token.
                                    DaltetiaManager.getInstance().logout();
                                    tokenRefreshInProgress.set(false);
                                }
                            } catch (JSONException ex) {
                                // An unreadable 401 body is logged, reported to Crashlytics and
                                // treated like an invalid session.
                                Logger.t(TAG).e(ex.getMessage());
                                Crashlytics.logException(ex);
                                DaltetiaManager.getInstance().logout();
                                tokenRefreshInProgress.set(false);
                            }
                            // Clears the flag for every path that did not return early, including
                            // unrecognised codes and the catch block.
                            tokenRefreshInProgress.set(false);
                        }

                        // Rebuilds the retry from the token DeviceManager holds now. After a
                        // logout, the request carries whatever that call returns.
                        request = response.request().newBuilder()
                                .addHeader("Accept", "application/json")
                                .addHeader("Content-Type", "application/json")
                                .header("Connection", "close")
                                .addHeader("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())
                                .header("Authorization", "Bearer " + DeviceManager.getInstance().getAuthToken())
                                .build();

                        return request;
                    }
                })
                .build();


        // The base URL comes from the system property "daltetia.api.url" and falls back to a
        // built-in default. Retrofit's baseUrl rejects a URL whose path does not end in "/", so a
        // value set in that property must end that way.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("daltetia.api.url", "https://api.example"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(new CallWrapperFactory())
                .build();

        // Each create call returns a proxy backed by the same Retrofit instance, so all services
        // share the client, converter and call adapter.
        loginApi = retrofit.create(LoginApi.class);
        usersApi = retrofit.create(UsersApi.class);
        passwordApi = retrofit.create(PasswordApi.class);
        wistikisApi = retrofit.create(WistikisApi.class);
        devicesApi = retrofit.create(DevicesApi.class);
        positionsApi = retrofit.create(PositionsApi.class);
        chatApi = retrofit.create(ChatApi.class);
        sharesApi = retrofit.create(SharesApi.class);
    }

    /**
     * Builds the client on first use and returns the cached object after that. Headers, base URL
     * and authenticator are therefore fixed at that first call, and the URL property must be set
     * before it.
     */
    public static DaltetiaApiClient getInstance() {
        if (instance == null) {
            instance = new DaltetiaApiClient();
        }
        return instance;
    }

    /**
     * Returns the instance built in the constructor, with the header interceptor and authenticator
     * already attached.
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Retrofit calls onResponse for any HTTP status, including 4xx and 5xx, so the LoginRequest
     * event carries the raw response and listeners must check its status themselves. onFailure
     * fires only when no usable response was produced.
     */
    public void login(final String email, final String password) {
        DeviceManager deviceManager = DeviceManager.getInstance();

        Credentials credentials = new Credentials(email, password);

        // The device UUID is loaded and passed for the first two parameters; the GCM token and the
        // credentials body follow.
        loginApi.login(deviceManager.loadDeviceUuid(), deviceManager.loadDeviceUuid(), deviceManager.getGcmToken(), credentials).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                DaltetiaManager.eventBus.post(new LoginRequest(credentials, response));
                // String.valueOf turns a missing body into the text "null" instead of throwing.
                Log.e("reponse", String.valueOf(response.body()));
                handleResponse(ApiMethod.LOGIN, response);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Log.e("failure", String.valueOf(t.getLocalizedMessage()));
                // A failure posts no LoginRequest; listeners hear only what handleError posts for
                // LOGIN.
                handleError(ApiMethod.LOGIN, t);
            }
        });
    }

    /**
     * Blocking; call it only off the main thread, as the authenticator does. It returns the full
     * Authorization value "Bearer <token>" on success, or null otherwise. A missing or invalid
     * stored email logs out and returns null without any network call.
     */
    public String refreshToken() {
        DeviceManager deviceManager = DeviceManager.getInstance();

        String email = DaltetiaManager.getInstance().getUserEmail();
        if (email == null || !InputValidator.isValidEmail(email)) {
            DaltetiaManager.getInstance().logout();
            return null;
        }

        // The email is read from DaltetiaManager again here; the value was already checked above.
        Call<LoginResponse> call = loginApi.refreshToken(deviceManager.loadDeviceUuid(), deviceManager.getRefreshToken(), DaltetiaManager.getInstance().getUserEmail());

        try {
            // execute throws IOException on network failure, which lands in the catch below. In
            // that case no event is posted and null is returned.
            retrofit2.Response<LoginResponse> response = call.execute();
            LoginResponse responseObject = response.body();

            // Sent to handleResponse before the body is checked, so it sees both successful and
            // failed refreshes.
            handleResponse(ApiMethod.REFRESH_TOKEN, response);

            if (responseObject != null) {
                // Persisting the response first means the retry built from DeviceManager's stored
                // token, and all later requests, use the new values.
                DeviceManager.getInstance().saveLoginResponse(responseObject);

                // new authorization header value
                return "Bearer " + responseObject.getAuthToken();

            } else {
                Logger.t(TAG).d("error code=" + response.code());
                // A non-2xx reply has no body here. Wrapping it in a new IOException routes it to
                // handleError's network branch, so listeners get RequestInfo for REFRESH_TOKEN.
                handleError(ApiMethod.REFRESH_TOKEN, new IOException());
            }
        } catch (IOException e) {
            Logger.t(TAG).d(e.getMessage());
            Crashlytics.logException(e);
        }

        return null;
    }

    /**
     * Informs the server only; local session state is not touched here. No event is posted, and a
     * network failure is ignored.
     */
    public void logout() {
        loginApi.logout("Bearer " + DeviceManager.getInstance().getAuthToken(), DaltetiaManager.getInstance().getUserEmail()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                handleResponse(ApiMethod.LOGOUT, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Blocking; the caller must catch IOException and check the status itself. The push token sent
     * is DeviceManager's current GCM token, not a value stored on the Device row, and the
     * environment argument is fixed to "production".
     */
    public Response<ResponseDevice> updateDevice(Device device) throws IOException {
        BasicDevice basicDevice = new BasicDevice();
        basicDevice.setName(device.getName());
        basicDevice.setManufacturer(device.getManufacturer());
        basicDevice.setModel(device.getModel());
        basicDevice.setOs(device.getOs());
        basicDevice.setVersion(device.getVersion());
        basicDevice.setToken(DeviceManager.getInstance().getGcmToken());
        basicDevice.setAppVersion(device.getApp_version());

        Call<ResponseDevice> call = devicesApi.updateUserDevice("Bearer " + DeviceManager.getInstance().getAuthToken(),
                DaltetiaManager.getInstance().getUserEmail(),
                DeviceManager.getInstance().loadDeviceUuid(),
                "production",
                basicDevice);

        return call.execute();
    }

    public void createAccount(String firstName, String lastName, String email, String password) {
        // Delegates with no phone number and no avatar.
        createAccount(firstName, lastName, email, password, null, null);
    }

    /**
     * Sent without an Authorization header, since no account exists yet. Email and password may be
     * null, for example when the account is created with a phone number.
     */
    public void createAccount(String firstName, String lastName, @Nullable String email, @Nullable String password,  @Nullable String phoneNumber,   @Nullable String avatarBase64) {
        final NewUser newUser = new NewUser(firstName, lastName, email, password, phoneNumber, avatarBase64);
        usersApi.createUserAccount(newUser).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                DaltetiaManager.eventBus.post(new CreateAccountRequest(newUser, response));
                handleResponse(ApiMethod.CREATE_ACCOUNT, response);
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                handleError(ApiMethod.CREATE_ACCOUNT, t);
            }
        });
    }

    /**
     * Unauthenticated call. The posted ResetPasswordRequest carries the request object, so
     * listeners can read back which email was used.
     */
    public void requestPasswordReset(String email) {
        final ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(email);
        passwordApi.resetPassword(forgotPasswordRequest).enqueue(new Callback<Response<Void>>() {
            @Override
            public void onResponse(Call<Response<Void>> call, Response<Response<Void>> response) {
                DaltetiaManager.eventBus.post(new ResetPasswordRequest(forgotPasswordRequest, response));
                handleResponse(ApiMethod.RESET_PASSWORD, response);
            }

            @Override
            public void onFailure(Call<Response<Void>> call, Throwable t) {
                handleError(ApiMethod.RESET_PASSWORD, t);
            }
        });
    }

    /**
     * The path uses the email stored on the User argument, not the logged-in email, while the
     * token is the current session's. Passing another user's object sends the update to that
     * user's path.
     */
    public void updateUserInfo(User user, @Nullable String avatarBase64) {
        final UpdateUser updateUser = new UpdateUser();
        updateUser.setFirstName(user.getFirst_name());
        updateUser.setLastName(user.getLast_name());
        updateUser.setPhoneNumber(user.getPhone_number());
        // With a null avatar the field is left at UpdateUser's default, so only non-null images
        // are added.
        if (avatarBase64 != null) {
            updateUser.setAvatarBase64(avatarBase64);
        }

        usersApi.usersEmailPut(user.getEmail(), "Bearer " + DeviceManager.getInstance().getAuthToken(), updateUser).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                DaltetiaManager.eventBus.post(new UpdateUserRequest(ApiMethod.UPDATE_USER_INFO, updateUser, response));
                handleResponse(ApiMethod.UPDATE_USER_INFO, response);
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                handleError(ApiMethod.UPDATE_USER_INFO, t);
            }
        });
    }

    /**
     * Builds the PUT for a Daltetia's settings. The owner's values come from the Daltetia row. A
     * shared user's values come from their own friend settings, so each user keeps a separate
     * alias, colour and alerts.
     */
    private Call<UserDaltetia> buildDaltetiaCall(Daltetia daltetia, @Nullable String wpb64) {
        // A null logged-in email throws NullPointerException at the equals call below.
        String userEmail = DaltetiaManager.getInstance().getUserEmail();
        String daltetiaOwnerEmail = daltetia.getOwner_email();
        DaltetiaDetails details = new DaltetiaDetails();

        //Determine if the user is daltetia owner or friend
        if (userEmail.equals(daltetiaOwnerEmail)) {
            details.setDaltetiaAlias(daltetia.getAlias());
            details.setLinkLoss(daltetia.getLinkloss());
            details.setInvertedLinkLoss(daltetia.getInvertedLinkLoss());
            details.setLost(daltetia.getLost());
            details.setColor(daltetia.getColor());
            details.setIcon(daltetia.getIcon());
        } else {
            // The friend branch relies on a friend-settings row being present for this serial
            // number; every field below is read from it.
            DaltetiaHasFriend friendSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            details.setDaltetiaAlias(friendSettings.getAlias());
            details.setLinkLoss(friendSettings.getLinkloss());
            details.setInvertedLinkLoss(friendSettings.getInvertedLinkLoss());
            details.setLost(friendSettings.getLost());
            details.setColor(friendSettings.getColor());
            details.setIcon(friendSettings.getIcon());
        }

        if (wpb64 != null) {
            // The picture is sent only when one is given.
            details.setDaltetiaPictureBase64(wpb64);
        }

        // The path always uses the logged-in user's email, even for a friend, so the server stores
        // the settings per user.
        return wistikisApi.usersEmailWistikisSerialNumberPut("Bearer " + DeviceManager.getInstance().getAuthToken(), userEmail, daltetia.getSerial_number(), details);
    }

    /**
     * Blocking variant of updateDaltetiaAsync. It posts no event, and the caller handles the
     * response.
     */
    public Response<UserDaltetia> updateDaltetia(final Daltetia daltetia, @Nullable String wpb64) throws IOException {
        Call<UserDaltetia> call = buildDaltetiaCall(daltetia, wpb64);
        return call.execute();
    }

    /**
     * The call, including the DAO lookup in buildDaltetiaCall, is built on the calling thread;
     * only the network exchange runs asynchronously.
     */
    public void updateDaltetiaAsync(final Daltetia daltetia, @Nullable String wpb64) {
        Call<UserDaltetia> call = buildDaltetiaCall(daltetia, wpb64);
        call.enqueue(new Callback<UserDaltetia>() {
            @Override
            public void onResponse(Call<UserDaltetia> call, Response<UserDaltetia> response) {
                // The event carries the local Daltetia passed in, not an object built from the
                // response body, so listeners get both.
                DaltetiaManager.eventBus.post(new DaltetiaUpdateRequest(ApiMethod.UPDATE_DALTETIA_INFO, daltetia, response));
                handleResponse(ApiMethod.UPDATE_DALTETIA_INFO, response);
            }

            @Override
            public void onFailure(Call<UserDaltetia> call, Throwable t) {
                handleError(ApiMethod.UPDATE_DALTETIA_INFO, t);
            }
        });
    }

    /**
     * Fetches the server copy by serial number. The event pairs it with the local object so
     * listeners can merge the two.
     */
    public void reloadDaltetia(final Daltetia daltetia) {
        wistikisApi.wistikisSerialNumberGet("Bearer " + DeviceManager.getInstance().getAuthToken(), daltetia.getSerial_number()).enqueue(new Callback<UserDaltetia>() {
            @Override
            public void onResponse(Call<UserDaltetia> call, Response<UserDaltetia> response) {
                DaltetiaManager.eventBus.post(new DaltetiaUpdateRequest(ApiMethod.RELOAD_DALTETIA_INFO, daltetia, response));
                handleResponse(ApiMethod.RELOAD_DALTETIA_INFO, response);
            }

            @Override
            public void onFailure(Call<UserDaltetia> call, Throwable t) {
                handleError(ApiMethod.RELOAD_DALTETIA_INFO, t);
            }
        });
    }

    /**
     * Blocking POST that attaches the Daltetia to the current user. The picture is added only when
     * non-null.
     */
    public Response<UserDaltetia> registerDaltetia(Daltetia daltetia, @Nullable String wpb64) throws IOException {
        // The POST body is built from the local entity, with the picture added only when given.
        OwnershipDaltetia ownershipDaltetia = new OwnershipDaltetia(daltetia);
        if (wpb64 != null) {
            ownershipDaltetia.setDaltetiaPictureBase64(wpb64);
        }
        Call<UserDaltetia> call = wistikisApi.usersEmailWistikisPost("Bearer " + DeviceManager.getInstance().getAuthToken(), DaltetiaManager.getInstance().getUserEmail(), ownershipDaltetia);
        return call.execute();
    }

    /**
     * The returned model list reaches listeners only through the GetModelsRequest event.
     */
    public void loadModels() {
        Call<List<Model>> call = wistikisApi.getAllModels("Bearer " + DeviceManager.getInstance().getAuthToken());
        call.enqueue(new Callback<List<Model>>() {
            @Override
            public void onResponse(Call<List<Model>> call, Response<List<Model>> response) {
                DaltetiaManager.eventBus.post(new GetModelsRequest(response));
                handleResponse(ApiMethod.GET_MODELS_LIST, response);
            }

            @Override
            public void onFailure(Call<List<Model>> call, Throwable t) {
                handleError(ApiMethod.GET_MODELS_LIST, t);
            }
        });
    }

    public void loadDaltetiaList() {
        // The email is read once and used as the path parameter for the list request.
        String userEmail = DaltetiaManager.getInstance().getUserEmail();

        Call<List<UserDaltetia>> call = wistikisApi.usersEmailWistikisGet("Bearer " + DeviceManager.getInstance().getAuthToken(), userEmail);
        call.enqueue(new Callback<List<UserDaltetia>>() {
            @Override
            public void onResponse(Call<List<UserDaltetia>> call, Response<List<UserDaltetia>> response) {
                DaltetiaManager.eventBus.post(new GetDaltetiaListRequest(response));
                // Reported under GET_WISTKI_LIST; the constant is used as declared.
                handleResponse(ApiMethod.GET_WISTKI_LIST, response);
            }

            @Override
            public void onFailure(Call<List<UserDaltetia>> call, Throwable t) {
                handleError(ApiMethod.GET_WISTKI_LIST, t);
            }
        });
    }

    public void loadDevices() {
        // Lists the devices registered under the logged-in email.
        Call<List<ResponseDevice>> call = devicesApi.usersEmailDevicesGet("Bearer " + DeviceManager.getInstance().getAuthToken(), DaltetiaManager.getInstance().getUserEmail());
        call.enqueue(new Callback<List<ResponseDevice>>() {
            @Override
            public void onResponse(Call<List<ResponseDevice>> call, Response<List<ResponseDevice>> response) {
                DaltetiaManager.eventBus.post(new GetDevicesRequest(response));
                handleResponse(ApiMethod.GET_DEVICES_LIST, response);
            }

            @Override
            public void onFailure(Call<List<ResponseDevice>> call, Throwable t) {
                handleError(ApiMethod.GET_DEVICES_LIST, t);
            }
        });
    }

    /**
     * Posts UPDATE_DALTETIA_INFO, the same action as updateDaltetiaAsync. Listeners tell them apart
     * by event type, UpdateDaltetiaInfoRequest versus DaltetiaUpdateRequest.
     */
    public void updateDaltetiaInfo(Daltetia daltetia, Info info) {
        // This service method takes serial number, body and token in that order, unlike the other
        // Wistikis calls, which put the token first.
        Call<com.daltetia.sdk.ws.model.Daltetia> call = wistikisApi.updateDaltetiaInfo(daltetia.getSerial_number(), info, "Bearer " + DeviceManager.getInstance().getAuthToken());
        call.enqueue(new Callback<com.daltetia.sdk.ws.model.Daltetia>() {
            @Override
            public void onResponse(Call<com.daltetia.sdk.ws.model.Daltetia> call, Response<com.daltetia.sdk.ws.model.Daltetia> response) {
                // Posts the Info that was sent, together with the response, rather than the local
                // Daltetia.
                DaltetiaManager.eventBus.post(new UpdateDaltetiaInfoRequest(ApiMethod.UPDATE_DALTETIA_INFO, info, response));
                handleResponse(ApiMethod.UPDATE_DALTETIA_INFO, response);
            }

            @Override
            public void onFailure(Call<com.daltetia.sdk.ws.model.Daltetia> call, Throwable t) {
                handleError(ApiMethod.UPDATE_DALTETIA_INFO, t);
            }
        });
    }


    /**
     * Works without a session: when not logged in, the token stays null, and Retrofit leaves out a
     * header whose value is null, so the position is sent anonymously.
     */
    public void savePosition(Geolocation geolocation) {
        String authToken = null;
        if (DaltetiaManager.getInstance().isLoggedIn()) {
            authToken = "Bearer " + DeviceManager.getInstance().getAuthToken();
        }

        Call<Void> call = positionsApi.savePosition(authToken, geolocation);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a 2xx response updates lastPositionSavedAt. No event is posted on success
                // or failure; only the log shows the result.
                if (response.isSuccess()) {
                    Logger.d("Position saved");
                    lastPositionSavedAt = new Date(); //Update last date time saved.
                } else {
                    try {
                        // Reading errorBody consumes it and can throw IOException, which is caught
                        // below so the handler still reaches handleResponse.
                        Logger.e("Error saving position response was: %s", response.errorBody().string());
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        Logger.e("Error saving position: sorry couldn't get error");
                    }
                }
                handleResponse(ApiMethod.SAVE_POSITIONS, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleError(ApiMethod.SAVE_POSITIONS, t);
            }
        });
    }

    /**
     * Like savePosition, this also works without a session, for someone reporting a found device
     * while signed out. The event carries the id and the report so listeners can match the reply
     * to it.
     */
    public void declareDaltetiaFound(DaltetiaFound daltetiaFound, final Long daltetiaId) {
        String authToken = null;
        if (DaltetiaManager.getInstance().isLoggedIn()) {
            authToken = "Bearer " + DeviceManager.getInstance().getAuthToken();
        }

        Call<ResponseMessage> call = positionsApi.daltetiaFoundPost(authToken, daltetiaId,  daltetiaFound);
        call.enqueue(new Callback<ResponseMessage>() {
            @Override
            public void onResponse(Call<ResponseMessage> call, Response<ResponseMessage> response) {
                DaltetiaManager.eventBus.post(new DeclareDaltetiaFoundRequest(daltetiaId, daltetiaFound, response));
                handleResponse(ApiMethod.DECLARE_DALTETIA_FOUND, response);
            }

            @Override
            public void onFailure(Call<ResponseMessage> call, Throwable t) {
                handleError(ApiMethod.DECLARE_DALTETIA_FOUND, t);
            }
        });
    }


    /**
     * The local Message is carried into the event unchanged so a listener can pair the server's
     * reply with the message shown on screen.
     */
    public void postMessage(NewMessage newMessage, double threadId, Message msg) {
        String authToken = null;
        if (DaltetiaManager.getInstance().isLoggedIn()) {
            authToken = "Bearer " + DeviceManager.getInstance().getAuthToken();
        }

        String userEmail = DaltetiaManager.getInstance().getUserEmail();

        Call<ResponseMessage> call = usersApi.postNewMessageToThread(authToken, userEmail, threadId, newMessage);
        call.enqueue(new Callback<ResponseMessage>() {
            @Override
            public void onResponse(Call<ResponseMessage> call, Response<ResponseMessage> response) {
                DaltetiaManager.eventBus.post(new NewMessageRequest(response, msg));
                handleResponse(ApiMethod.NEW_MESSAGE, response);
            }

            @Override
            public void onFailure(Call<ResponseMessage> call, Throwable t) {
                handleError(ApiMethod.NEW_MESSAGE, t);
            }
        });
    }

    /**
     * Fetches one message by id. The event's local message is null, which tells listeners a
     * fetched message from one this client sent.
     */
    public void loadNewMessages(double messageId) {
        String authToken = null;
        if (DaltetiaManager.getInstance().isLoggedIn()) {
            authToken = "Bearer " + DeviceManager.getInstance().getAuthToken();
        }

        String userEmail = DaltetiaManager.getInstance().getUserEmail();

        Call<ResponseMessage> call = chatApi.usersMessageGet(authToken, messageId);
        call.enqueue(new Callback<ResponseMessage>() {
            @Override
            public void onResponse(Call<ResponseMessage> call, Response<ResponseMessage> response) {
                DaltetiaManager.eventBus.post(new NewMessageRequest(response, null));
                handleResponse(ApiMethod.NEW_MESSAGE, response);
            }

            @Override
            public void onFailure(Call<ResponseMessage> call, Throwable t) {
                handleError(ApiMethod.NEW_MESSAGE, t);
            }
        });
    }

    /**
     * When not logged in, both the token and the email may be missing, and the server's response
     * decides the outcome.
     */
    public void loadMessages() {
        String authToken = null;
        if (DaltetiaManager.getInstance().isLoggedIn()) {
            authToken = "Bearer " + DeviceManager.getInstance().getAuthToken();
        }

        String userEmail = DaltetiaManager.getInstance().getUserEmail();

        Call<List<ResponseMessage>> call = usersApi.usersEmailMessagesGet(authToken, userEmail);
        call.enqueue(new Callback<List<ResponseMessage>>() {
            @Override
            public void onResponse(Call<List<ResponseMessage>> call, Response<List<ResponseMessage>> response) {
                DaltetiaManager.eventBus.post(new GetMessagesRequest(response));
                handleResponse(ApiMethod.GET_MESSAGES_LIST, response);
            }

            @Override
            public void onFailure(Call<List<ResponseMessage>> call, Throwable t) {
                handleError(ApiMethod.GET_MESSAGES_LIST, t);
            }
        });
    }

    /**
     * Same session handling as loadMessages, with the result posted as a GetThreadsRequest.
     */
    public void loadThreads() {
        String authToken = null;
        if (DaltetiaManager.getInstance().isLoggedIn()) {
            authToken = "Bearer " + DeviceManager.getInstance().getAuthToken();
        }

        String userEmail = DaltetiaManager.getInstance().getUserEmail();

        Call<List<MessageThread>> call = usersApi.usersEmailThreadsGet(authToken, userEmail);
        call.enqueue(new Callback<List<MessageThread>>() {
            @Override
            public void onResponse(Call<List<MessageThread>> call, Response<List<MessageThread>> response) {
                DaltetiaManager.eventBus.post(new GetThreadsRequest(response));
                handleResponse(ApiMethod.GET_THREADS_LIST, response);
            }

            @Override
            public void onFailure(Call<List<MessageThread>> call, Throwable t) {
                handleError(ApiMethod.GET_THREADS_LIST, t);
            }
        });
    }

    /**
     * The email is wrapped in a Friend body, and the event returns the id and Friend so listeners
     * know which share the reply belongs to.
     */
    public void shareDaltetia(final Long daltetiaId, String email) {
        final Friend friend = new Friend(email);
        Call<ResponseUser> call = sharesApi.shareDaltetia("Bearer " + DeviceManager.getInstance().getAuthToken(), daltetiaId, friend);
        call.enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                DaltetiaManager.eventBus.post(new ShareDaltetiaRequest(daltetiaId, friend, response));
                handleResponse(ApiMethod.SHARE_DALTETIA, response);
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                handleError(ApiMethod.SHARE_DALTETIA, t);
            }
        });
    }

    /**
     * removeFriends travels in the Owner body and is decided server-side.
     */
    public void transferOwner(final Long daltetiaId, String email, boolean removeFriends) {
        final Owner owner = new Owner(email, removeFriends);
        Call<UserDaltetia> call = sharesApi.transferOwner("Bearer " + DeviceManager.getInstance().getAuthToken(), daltetiaId, owner);
        call.enqueue(new Callback<UserDaltetia>() {
            @Override
            public void onResponse(Call<UserDaltetia> call, Response<UserDaltetia> response) {
                DaltetiaManager.eventBus.post(new TransferOwnerRequest(daltetiaId, owner, response));
                handleResponse(ApiMethod.TRANSFER_OWNER, response);
            }

            @Override
            public void onFailure(Call<UserDaltetia> call, Throwable t) {
                handleError(ApiMethod.TRANSFER_OWNER, t);
            }
        });
    }

    /**
     * Reported under SHARE_DALTETIA, the same action as sharing. Listeners tell the two apart by
     * ShareDaltetiaStringRequest versus ShareDaltetiaRequest.
     */
    public void unshareDaltetia(final Long daltetiaId, final String friendEmail) {
        // The friend's email goes in the request itself, not a body, and is echoed back in the
        // event.
        Call<Void> call = sharesApi.unshareDaltetia("Bearer " + DeviceManager.getInstance().getAuthToken(), daltetiaId, friendEmail);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                DaltetiaManager.eventBus.post(new ShareDaltetiaStringRequest(daltetiaId, friendEmail, response));
                handleResponse(ApiMethod.SHARE_DALTETIA, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleError(ApiMethod.SHARE_DALTETIA, t);
            }
        });
    }

    /**
     * Returns the prepared call without running it, so no event or handleResponse follows. The
     * caller chooses execute or enqueue, and a Retrofit call can run only once.
     */
    public Call<RecoveryCipher> recoverDaltetia(final Long daltetiaSerialNumber, final String msnCipher, final String authKey, final String recoveryToken) {
        DaltetiaRecovery info = new DaltetiaRecovery();
        info.setAuthorizationKey(authKey);
        info.setMsnCipher(msnCipher);
        info.setRecoveryToken(recoveryToken);
        return wistikisApi.postDaltetiaRecovery("Bearer " + DeviceManager.getInstance().getAuthToken(), daltetiaSerialNumber, info);
    }

    /**
     * An IOException, including timeouts and the one refreshToken creates for a failed refresh,
     * posts RequestInfo. Any other throwable, such as a runtime exception raised while converting
     * a body, is logged, posted as FailedResult and sent to analytics.
     */
    private void handleError(ApiMethod action, Throwable response) {
        if (response instanceof IOException) {
            //network failure
            DaltetiaManager.eventBus.post(new RequestInfo(action));
        } else {
            Logger.e("Unexpected Error for action: %s, %s", action.name(), response.getMessage());
            //Send event to listeners
            DaltetiaManager.eventBus.post(new FailedResult<>(action, response));
            //Log error
            AnalyticsTracker.getInstance().logError(action.name(), "Unexpected error", response);
        }
    }

    private void handleResponse(ApiMethod action, Response<?> response) {
        if (response.isSuccess()) {

        } else {

        }
    }
}
