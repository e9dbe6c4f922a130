/*
 * Drives the login screen. Field checks run on focus changes, on resume and on the login tap, and
 * a valid tap sends the credentials through the shared API client while a non-cancelable progress
 * dialog stays up. Results come back as event-bus posts. A failed login or a network error hides
 * the progress dialog and reuses the single error dialog, while a success starts a chain of loads
 * whose completion events hand off to one another. The two dialogs are built once in onCreate and
 * get new content each time they are shown.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.idevicesinc.sweetblue.utils.BluetoothEnabler;
import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.android.tools.InputValidator;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.events.MessagesListRefreshCompleteEvent;
import com.daltetia.sdk.dao.events.ThreadsListRefreshCompleteEvent;
import com.daltetia.sdk.service.DaltetiaService;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.ErrorResponse;
import com.daltetia.sdk.ws.request.GetDaltetiaListRequest;
import com.daltetia.sdk.ws.request.LoginRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login screen. It starts the service, checks the email and password fields, and sends the login.
 * On success it loads threads, then messages (when needed), then the daltetia list, and only then
 * opens MainActivity.
 */
public class LoginActivity extends RequestPermissionBaseActivity {

    @Bind(R.id.email) public EditText email;
    @Bind(R.id.password) public EditText password;
    //bind the needed views, the activity views and the error message string
    @Bind(R.id.container) public LinearLayout container;
    @Bind(R.id.emailLayout) public TextInputLayout emailLayout;
    @Bind(R.id.passwordLayout) public TextInputLayout passwordLayout;

    @Bind(R.id.adView)
    public AdView mAdView;

    // keep a reference of the dialogs and initialize them onCreate otherwise they will be null
    private MaterialDialog progressDialog;
    private MaterialDialog errorDialog;

    @BindString(R.string.error_message_email_wrongFormat) public String emailErrorMessage;
    @BindString(R.string.error_message_password_wrongFormat) public String passwordErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        // The service is started before the layout is set. From API 26 (O) startForegroundService
        // is used, which requires the service to call startForeground soon after it starts.
        Intent intent = new Intent(this, DaltetiaService.class);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            startForegroundService(intent);
        else startService(intent);
        setContentView(R.layout.activity_login);
        // Binding must come before the mAdView calls below, because the field is null until then.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // cancelable(false) keeps Back and outside taps from closing the progress dialog, so only
        // the result handlers close it.
        progressDialog = new MaterialDialog.Builder(LoginActivity.this).title(R.string.dialog_title_login_android).content(R.string.generic_wait).progress(true, 0).cancelable(false).build();
        errorDialog = new MaterialDialog.Builder(LoginActivity.this).title(R.string.error_title).build();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener only logs a successful load and the failure code; the other callbacks are
        // empty.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdLoaded() {
                Log.e("onAdLoaded", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("onAdFailedToLoad", "" + errorCode);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            BluetoothEnabler.start(this, new BluetoothEnabler.DefaultBluetoothEnablerFilter());
        // Rechecking here restores the error states that onPause cleared. It also covers text
        // filled in by onActivityResult, which runs before onResume.
        checkIfEmailIsOk();
        checkIfPasswordIsOk();
        // The true flag makes Login a timed event, which is closed by endTimedEvent in onPause.
        FlurryAgent.logEvent( "Login", true );
        Answers.getInstance().logCustom(new CustomEvent("PV Login"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        emailLayout.setError(null);
        passwordLayout.setError(null);
        FlurryAgent.endTimedEvent("Login");
    }

    @Override
    protected void onStop() {
        errorDialog.dismiss();
        progressDialog.dismiss();
        super.onStop();
    }

    @OnFocusChange(R.id.email)
    public void checkIfEmailIsOk() {
        showEmailError(isEmailValid());
    }
    /**
     * The flag is true when the field is valid. True clears and disables the error, and false
     * shows emailErrorMessage. For an empty field isEmailValid gives true, so no error shows.
     */
    private void showEmailError(boolean toShow) {
        emailLayout.setError(toShow ? null : emailErrorMessage);
        emailLayout.setErrorEnabled(!toShow);
    }

    /**
     * Whitespace is trimmed before the check. An empty field counts as valid so that an untouched
     * field shows no error; login adds its own non-empty test.
     */
    private boolean isEmailValid() {
        String emailField = email.getText().toString().trim();
        return InputValidator.isValidEmail(emailField) || emailField.equals("");
    }

    @OnFocusChange(R.id.password)
    public void checkIfPasswordIsOk() {
        showPasswordError(isPasswordValid());
    }

    private void showPasswordError(boolean toShow) {
        passwordLayout.setError(toShow ? null : passwordErrorMessage);
        passwordLayout.setErrorEnabled(!toShow);
    }

    /**
     * The password is not trimmed, so spaces count toward the minimum length of 6. An empty
     * password also passes here.
     */
    private boolean isPasswordValid() {
        String passwordField = password.getText().toString();
        return InputValidator.hasMinLength(passwordField, 6) || passwordField.equals("");
    }

    @OnClick(R.id.btnLogin)
    public void login() {
        Logger.d("Login clicked");
        // The email is trimmed and lowercased for sending, while isEmailValid checks the trimmed
        // text without lowercasing it.
        String emailfield = email.getText().toString().trim().toLowerCase();
        String passwordField = password.getText().toString();
        // Both fields must also be non-empty. An empty email passes isEmailValid but gives okEmail
        // false, so the else branch shows the email error.
        boolean okEmail = isEmailValid() && emailfield.length() > 0;
        boolean okPassword = isPasswordValid() && passwordField.length() > 0;
        if (okEmail && okPassword) {
            // The progress dialog stays up until a login result, a network error or a failure
            // event arrives for the LOGIN method.
            progressDialog.show();
            DaltetiaApiClient.getInstance().login(emailfield, passwordField);
        }else {
            showEmailError(okEmail);
            showPasswordError(okPassword);
        }
        // The button analytics are logged for every tap, whether or not the fields were valid.
        FlurryAgent.logEvent( "BTN Login" );
        Answers.getInstance().logCustom(new CustomEvent("BTN Login"));
    }

    @OnClick(R.id.btnSignup)
    public void signUp() {
        Logger.d("create account clicked");
        //request code 1 brings the email of the new account back in onActivityResult
        Intent it = new Intent(this, CreateAccountActivity.class);
        startActivityForResult(it,1);
    }

    @OnClick(R.id.btnForgotPassword)
	public void forgotPassword() {
		Logger.d("forgot password clicked");
		startActivity(new Intent(this, ForgotPasswordActivity.class));
		AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ForgotPassword);
	}

    /**
     * Bus events for other API methods are ignored. hide keeps the dialog object for reuse, and
     * the isShowing check avoids resetting a dialog that is already on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkError(RequestInfo newRequestInfo) {
        if (newRequestInfo.getMethod().equals(ApiMethod.LOGIN)) {
            progressDialog.hide();
            Logger.e(newRequestInfo.getClass().getName());
            if (!errorDialog.isShowing()) {
                errorDialog.setContent(R.string.error_message);
                errorDialog.setActionButton( DialogAction.POSITIVE,R.string.button_ok);
                errorDialog.show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UnexpectedError(FailedResult error) {
        if (error.getRequest().equals(ApiMethod.LOGIN)) {
            progressDialog.hide();
            Logger.e(error.getClass().getName());
            if (!errorDialog.isShowing()) {
                errorDialog.setContent(R.string.error_message);
                errorDialog.setActionButton(DialogAction.POSITIVE, R.string.button_ok);
                errorDialog.show();
            }
        }
    }

    /**
     * On success the progress dialog stays up until onDaltetiaListRefreshed closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginRequest lr) {
        LoginEvent customEvent = new LoginEvent();
        if (lr.isSuccess()) {
            customEvent.putSuccess(true);
            Answers.getInstance().logLogin(customEvent);
            // load the threads, then the messages, then the daltetia list
            DaltetiaApiClient.getInstance().loadThreads();
        }
        else {
            // Each known server code maps to its own string; any other code keeps the generic
            // error_message.
            progressDialog.hide();
            customEvent.putSuccess(false);
            int messageResId = R.string.error_message ;
            ErrorResponse errorResponse = lr.parseErrorResponse();
            // Only a parsed error response logs the login event to Answers and shows the dialog.
            // Without one, the progress dialog just closes.
            if (errorResponse != null) {
                Logger.e(errorResponse.getMessage());
                String errorMessage = errorResponse.getMessage();
                // For example, a BAD_CREDENTIALS_ERROR message selects
                // R.string.BAD_CREDENTIALS_ERROR. That text is logged as the error attribute and
                // shown with a Retry button.
                if(errorMessage.equals("SCHEMA_VALIDATION_FAILED"))
                    messageResId = R.string.SCHEMA_VALIDATION_FAILED;
                else if(errorMessage.equals("BAD_CREDENTIALS_ERROR"))
                    messageResId = R.string.BAD_CREDENTIALS_ERROR;
                else if(errorMessage.equals("ACCOUNT_NOT_CONFIRMED_ERROR"))
                    messageResId = R.string.ACCOUNT_NOT_CONFIRMED_ERROR;

                customEvent.putCustomAttribute("error",getResources().getString(messageResId));
                Answers.getInstance().logLogin(customEvent);
                if (!errorDialog.isShowing()) {
                    errorDialog.setContent(messageResId);
                    errorDialog.setActionButton(DialogAction.POSITIVE, R.string.button_retry);
                    errorDialog.show();
                }
            }
            // Runs on every failure. When no error response was parsed, String.valueOf records the
            // text "null".
            AnalyticsEvent ae = new AnalyticsEvent("server_error",String.valueOf(errorResponse));
            AnalyticsTracker.getInstance().logEvent(EventType.ERROR, AnalyticsAction.Login, ae);
        }
    }

    /**
     * ASYNC runs on a bus worker thread, off the main thread. Both branches end in
     * loadDaltetiaList: the messages branch reaches it through onMessagesListRefreshed.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onThreadsListRefreshed(ThreadsListRefreshCompleteEvent event) {
        if(event.isSuccess())
            DaltetiaApiClient.getInstance().loadMessages();
        else DaltetiaApiClient.getInstance().loadDaltetiaList();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessagesListRefreshed(MessagesListRefreshCompleteEvent event) {
        // Runs for every messages refresh event, whatever its outcome.
        DaltetiaApiClient.getInstance().loadDaltetiaList();
    }

    /**
     * Runs for any GetDaltetiaListRequest event. finish() removes the login screen, so Back from
     * MainActivity does not return here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaListRefreshed(GetDaltetiaListRequest get) {
        // dismiss is used rather than hide, since the activity finishes right after.
        progressDialog.dismiss();
        Intent it = new Intent(this, MainActivity.class);
        startActivity(it);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 1 matches the one used in signUp; a cancelled sign-up leaves the field
        // untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //set the email of the new registered user in the field
            String userEmail = data.getStringExtra("USER_EMAIL");
            // The returned email is written only when it is present and passes isValidEmail.
            if(userEmail != null && InputValidator.isValidEmail(userEmail))
                email.setText(userEmail);
        }
    }
}
