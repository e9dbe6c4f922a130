/*
 * Screen that takes an email address and requests a password reset for it. The field is checked on
 * each focus change and on resume. The send button validates again, shows a blocking progress
 * dialog and hands the address to DaltetiaApiClient. The reply arrives later as an EventBus event
 * on the main thread, and the matching subscriber dismisses the progress dialog and shows a
 * success or error dialog. The two failure subscribers act only on ApiMethod.RESET_PASSWORD.
 * Pressing the success dialog's button closes the screen.
 */
package com.daltetia.android.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.android.tools.InputValidator;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.ErrorResponse;
import com.daltetia.sdk.ws.request.ResetPasswordRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgotPasswordActivity extends RequestPermissionBaseActivity {

    // progress dialog
    private MaterialDialog progressDialog;
    /**
     * Rebuilt on every successful reply; it is not cancelable, so its OK button, which finishes
     * the activity, is what closes it.
     */
    private MaterialDialog successDialog;

    //Text Fields
    @Bind(R.id.email)
    public EditText email;

    /**
     * Package-private rather than public, which still lets the generated binder in the same
     * package assign it, so both classes must stay in this package.
     */
    @Bind(R.id.emailLayout)
    TextInputLayout emailLayout;

    // Layout
    @Bind(R.id.container)
    public LinearLayout container;

    //Strings
    @BindString(R.string.error_message_email_wrongFormat)
    public String emailErrorMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // When screen is open, set error to null, not to show error far away
        emailLayout.setError(null);
        emailLayout.setErrorEnabled(false);


        // Built once and reused for every send: progress(true, 0) makes it an indeterminate
        // spinner, and cancelable(false) keeps it up until a result handler dismisses it.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.title_forgotPassword_android)
                .content(R.string.dialog_message_forgotPassword_confirm)
                .progress(true, 0)
                .cancelable(false)
                .build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //set new error when screen is open and when the one is disappear
        checkIfEmailIsOk();

        //log event as page view
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.ForgotPassword);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page-view logEvent in onResume, so each resume and pause brackets one
        // visit to the screen.
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.ForgotPassword);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // The home case has already finished the activity; the superclass result is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }

    @OnFocusChange(R.id.email)
    public void checkIfEmailIsOk() {
        String txtEmail = email.getText().toString().trim();
        // Trimming first makes a field of only spaces count as empty, and an empty field gets a
        // null error, so a fresh screen stays unmarked; any other text shows emailErrorMessage
        // exactly when InputValidator rejects it.
        emailLayout.setError(((!InputValidator.isValidEmail(txtEmail) && !txtEmail.equals("")) ? emailErrorMessage : null));
        // Uses the same condition as the message, so the error area is collapsed whenever there is
        // no message to show.
        emailLayout.setErrorEnabled(!InputValidator.isValidEmail(txtEmail) && !txtEmail.equals(""));
    }


    /**
     * An empty field fails validation, so the error is set here even though checkIfEmailIsOk
     * leaves an empty field unmarked. The progress dialog is shown before the request so it is
     * visible until one of the result handlers dismisses it.
     */
    @OnClick(R.id.btnSend)
    void sendNewPassword() {

        // Starting from empty means a null Editable is handled like an empty field and goes to the
        // error branch.
        String txtEmail = "";
        if (email.getText() != null)
            txtEmail = email.getText().toString().trim();

        if (InputValidator.isValidEmail(txtEmail)) {
            progressDialog.show();
            // The outcome comes back asynchronously through the subscribers below, not as a return
            // value, which is why the dialog stays up here.
            DaltetiaApiClient.getInstance().requestPasswordReset(txtEmail);
        }

        else {
            emailLayout.setError(emailErrorMessage);
        }
    }

    /**
     * Every outcome path dismisses the progress dialog first. On failure, this path reads
     * parseErrorResponse() without a null check, so it must give an error whenever isSuccess() is
     * false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordResetEvent(ResetPasswordRequest event) {
        progressDialog.dismiss();
        if (event.isSuccess()) {

            showSuccessDialog();

        } else {

            int title;
            int description;
            ErrorResponse errorResponse = event.parseErrorResponse();
            Logger.e(errorResponse.getMessage());

            // The code is compared as a string: "404" picks the not-found text, and any other
            // code, such as "500", gets the generic error message.
            if (errorResponse.getCode().equals("404")) {
                title = R.string.error_title;
                description = R.string.EMAIL_NOT_FOUND;
            }

            else {
                title = R.string.error_title;
                description = R.string.error_message;
            }

            // The retry button has no callback, so pressing it only closes the dialog; the screen
            // stays open and the user sends again.
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(description)
                    .positiveText(R.string.button_retry)
                    .show();

            // log analytics error event
            AnalyticsEvent errorEvent = new AnalyticsEvent("server_error", String.valueOf(errorResponse));
            // String.valueOf records the ErrorResponse's toString form as the event value.
            AnalyticsTracker.getInstance().logEvent(EventType.ERROR, AnalyticsAction.ForgotPassword, errorEvent);
        }
    }

    private void showSuccessDialog() {
        // finish() sits in the positive callback, so the activity closes only after the user
        // acknowledges the success.
        successDialog = new MaterialDialog.Builder(this)
                .title(R.string.generic_success)
                .content(R.string.dialog_message_forgotPassword_confirm)
                .cancelable(false)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build();

        successDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkError(RequestInfo request) {

        // RequestInfo events for other API methods are ignored, so failures of unrelated requests
        // leave this screen and its dialog untouched.
        if(request.getMethod().equals(ApiMethod.RESET_PASSWORD)) {

            progressDialog.dismiss();

            new MaterialDialog.Builder(this)
                    .title(R.string.error_title)
                    .content(R.string.error_message)
                    .positiveText(R.string.button_ok)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UnexpectedError(FailedResult result) {
        // Same handling as onNetworkError: only a RESET_PASSWORD failure dismisses the progress
        // dialog and shows the generic error.
        if(result.getRequest().equals(ApiMethod.RESET_PASSWORD)) {

            progressDialog.dismiss();
            new MaterialDialog.Builder(this)
                    .title(R.string.error_title)
                    .content(R.string.error_message)
                    .positiveText(R.string.button_ok)
                    .show();
        }
    }
}
