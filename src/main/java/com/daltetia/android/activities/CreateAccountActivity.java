/*
 * Runs the account sign-up form: local validation, the createAccount request, and the handling of
 * its result. onCreate inflates the layout, binds fields through ButterKnife and builds a blocking
 * progress dialog. It also makes links in the terms label tappable and shows the e-mail
 * confirmation field for Japanese-language locales. Focus changes run per-field validators that
 * only set or clear error text. The sign-up button runs a full check in a fixed order and then
 * starts the request. Three main-thread subscribers each close the progress dialog when a
 * createAccount result, network error or unexpected failure arrives, and show a dialog.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.android.tools.InputValidator;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ErrorResponse;
import com.daltetia.sdk.ws.request.CreateAccountRequest;

import java.util.Locale;
import java.util.MissingResourceException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-up screen. It checks the form locally, sends createAccount through DaltetiaApiClient, and gets the
 * outcome back as EventBus events on the main thread.
 */
public class CreateAccountActivity extends RequestPermissionBaseActivity {

    /**
     * These fields are public because CreateAccountActivity$$ViewBinder assigns them directly
     * during ButterKnife.bind; they are null before onCreate binds them and after unbind.
     */
    @Bind(R.id.email) public EditText email;
    @Bind(R.id.firstname) public EditText firstname;
    @Bind(R.id.lastname) public EditText lastname;
    @Bind(R.id.password) public EditText password;
    @Bind(R.id.emailConfirm) public EditText emailConfirm;
    @Bind(R.id.phoneNumber) public EditText phoneNumber;
    @Bind(R.id.password_confirmation) public EditText password_confirmation;

    @Bind(R.id.emailLayout) public TextInputLayout emailLayout;
    @Bind(R.id.phoneNumberLayout) public TextInputLayout phoneNumberLayout;
    @Bind(R.id.emailConfirmLayout) public TextInputLayout emailConfirmLayout;
    @Bind(R.id.passwordLayout) public TextInputLayout passwordLayout;
    @Bind(R.id.passwordConfimationLayout) public TextInputLayout passwordConfirmationLayout;
    @Bind(R.id.firstnameLayout) public TextInputLayout firstnameLayout;
    @Bind(R.id.lastnameLayout) public TextInputLayout lastnameLayout;
    @Bind(R.id.container) public LinearLayout container;
    @Bind(R.id.acceptTermsOfUse) public TextView acceptTermsOfUse;

    /**
     * Filled once at bind time; the focus validators and signUp both show these texts as
     * TextInputLayout errors.
     */
    @BindString(R.string.error_message_email_wrongFormat) public String emailErrorMessage;
    @BindString(R.string.error_message_phone_wrongFormat) public String phoneErrorMessage;
    @BindString(R.string.error_message_password_wrongFormat) public String passwordErrorMessage;
    @BindString(R.string.error_message_password_mismatch) public String passwordConfirmationErrorMessage;
    @BindString(R.string.error_message_firstname_missing) public String firstNameErrorMessage;
    @BindString(R.string.error_message_lastname_missing) public String lastNameErrorMessage;
    @BindString(R.string.error_message_email_mismatch) public String emailConfirmErrorMessage;

    /**
     * The label is the full sentence, and the two link strings are searched for inside it to place
     * the clickable spans.
     */
    @BindString(R.string.label_createAccount_termsOfUse_accept) public String label_createAccount_termsOfUse_accept;
    @BindString(R.string.link_createAccount_privacyPolicy) public String link_createAccount_privacyPolicy;
    @BindString(R.string.link_createAccount_termsOfUse) public String link_createAccount_termsOfUse;

    /**
     * orange colors the link text, and dark_orange is the highlight drawn behind a link while it
     * is pressed.
     */
    @BindColor(R.color.accent) public int orange;
    @BindColor(R.color.accent_translucent) public int dark_orange;

    /**
     * Built once in onCreate, shown just before each createAccount call and closed by whichever
     * result subscriber fires.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        // Binding must come after setContentView, since the view lookups search the inflated
        // layout.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Japanese users must confirm their e-mail address
        try {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code; then the exception is logged and the field keeps its layout visibility.
            if (Locale.getDefault().getISO3Language().equals("jpn")) {
                emailConfirmLayout.setVisibility(View.VISIBLE);
            }
        } catch (MissingResourceException e) {
            Crashlytics.logException(e);
        }

        // Not cancelable and not auto-dismissed, so the user cannot close it while the request
        // runs; only the result subscribers close it.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.title_createAccount_android)
                .content(R.string.dialog_message_createAccount_confirm)
                .progress(true, 0)
                .autoDismiss(false)
                .cancelable(false)
                .build();

        // This must run after ButterKnife.bind, because it reads the bound label, link strings and
        // colors.
        initTermsOfUseLinks();
    }

    private void initTermsOfUseLinks() {

        SpannableString spanRegistration = new SpannableString(label_createAccount_termsOfUse_accept);
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CreateAccountActivity.this, HtmlActivity.class);
                // The extra carries the string resource id of the URL, not the URL text itself;
                // "source" tags where the page was opened from.
                intent.putExtra("PRIVACY", R.string.url_privacyPolicy_android);
                intent.putExtra("source", "Create account");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the color is set and super is not called, so the default link color and
                // underline are not applied.
                ds.setColor(orange);
            }
        };

        ClickableSpan termsOfUseSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CreateAccountActivity.this, HtmlActivity.class);
                intent.putExtra("TERMS_OF_USE", R.string.url_termsOfUse_android);
                intent.putExtra("source", "Create account");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(orange);
            }
        };
        final int privacyPolicyStart = label_createAccount_termsOfUse_accept.indexOf(link_createAccount_privacyPolicy);
        if ( privacyPolicyStart >= 0)
            spanRegistration.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyStart + link_createAccount_privacyPolicy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int termsOfUseStart = label_createAccount_termsOfUse_accept
                .indexOf(link_createAccount_termsOfUse);
        if ( termsOfUseStart >= 0)
            spanRegistration.setSpan(termsOfUseSpan, termsOfUseStart, termsOfUseStart + link_createAccount_termsOfUse.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would not open anything.
        acceptTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        acceptTermsOfUse.setHighlightColor(dark_orange);
        acceptTermsOfUse.setText(spanRegistration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume logs a page view for this screen, and onPause ends the matching timed event.
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.CreateAccount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.CreateAccount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen; the item is still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnFocusChange(R.id.email)
    public void checkIfEmailIsOk() {

        // The text is trimmed, so leading or trailing spaces neither cause nor prevent the error.
        String vEmail = email.getText().toString().trim();

        // The error shows only when the text is non-empty and invalid; a valid or empty address
        // clears it.
        emailLayout.setError(!InputValidator.isValidEmail(vEmail)
                && !vEmail.equals("") ? emailErrorMessage
                : null);
    }

    @OnFocusChange(R.id.phoneNumber)
    public void isValidMobile(boolean focus) {
        String phone = phoneNumber.getText().toString().trim();
        if(focus){
            // When the field gains focus the hint shows "+" and the calling code for the default
            // locale's country, e.g. "+33" for region FR; losing focus removes the hint.
            phoneNumber.setHint("+"+ PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry()));
        }else{
            phoneNumber.setHint(null);
        }
        // Empty input leaves any earlier error in place. signUp checks the number with
        // InputValidator.isValidPhoneNumber, not this pattern.
        if(phone.length()>0) phoneNumberLayout.setError(!Patterns.PHONE.matcher(phone).matches() ? phoneErrorMessage : null);
    }

    @OnFocusChange(R.id.password)
    public void checkIfPasswordIsOk() {
        String vPassword = password.getText().toString();
        // The password needs a minimum length of 6 in InputValidator's check; signUp uses the same
        // limit.
        boolean passwordLengthOk = InputValidator.hasMinLength(vPassword, 6);


        // An empty password clears the error rather than showing it, so the field is flagged only
        // after something has been typed.
        passwordLayout.setError(!passwordLengthOk
                && !vPassword.equals("") ? passwordErrorMessage
                : null);
    }

    @OnFocusChange(R.id.password_confirmation)
    public void checkIfPasswordConfirmationIsOk() {

        String pwd = password.getText().toString();
        String confirmation = password_confirmation.getText().toString();
        boolean passwordsMatch = pwd.equals(confirmation);

        // The password error is re-evaluated too, so leaving the confirmation field refreshes both
        // fields' errors.
        checkIfPasswordIsOk();

        // The mismatch error appears only when the confirmation is non-empty and differs from the
        // password, for example "secret1" against "secret2".
        passwordConfirmationLayout.setError(!passwordsMatch
                && !confirmation.equals("") ? passwordConfirmationErrorMessage
                : null);

    }

    @OnClick(R.id.btnSignup)
    public void signUp() {
        // Checks run in this order: e-mail, first name, last name, password, confirmation, phone.
        // Only the first failing field gets an error set, and errors on other fields are left as
        // they were.
        boolean vEmail, vFirstName, vPassword, vSecondPassword, vLastName;

        String email_str = email.getText().toString().trim();
        String firstname_str = firstname.getText().toString();
        String lastname_str = lastname.getText().toString();
        String password_str = password.getText().toString();
        String phoneNumber_str = phoneNumber.getText().toString();

        String password_confirm_str = password_confirmation.getText().toString();

        vEmail = InputValidator.isValidEmail(email_str);
        vFirstName = InputValidator.hasMinLength(firstname_str, 1);
        vLastName = InputValidator.hasMinLength(lastname_str, 1);
        vPassword = InputValidator.hasMinLength(password_str, 6);
        vSecondPassword = password_str.equals(password_confirm_str);
        // An empty phone field counts as valid, so the phone number is optional.
        boolean vPhoneNumber = InputValidator.isValidPhoneNumber(phoneNumber_str) || phoneNumber_str.length() == 0;

        if (vEmail) {
            if (vFirstName) {
                if (vLastName) {

                    if (vPassword) {
                        if (vSecondPassword) {
                            if (vPhoneNumber) {
                                try {
                                    // For Japanese-language locales the confirmation e-mail must
                                    // also match before the request is sent; otherwise only the
                                    // confirmation error is set.
                                    if (Locale.getDefault().getISO3Language().equals("jpn")) {
                                        if (InputValidator.emailsMatch(email_str, emailConfirm.getText().toString())) {
                                            progressDialog.show();
                                            // An empty phone number is sent as null rather than as
                                            // an empty string.
                                            DaltetiaApiClient.getInstance().createAccount(firstname_str, lastname_str, email_str, password_str, phoneNumber_str.length() == 0 ? null : phoneNumber_str, null);
                                        } else emailConfirmLayout.setError(emailConfirmErrorMessage);
                                    } else {
                                        progressDialog.show();
                                        DaltetiaApiClient.getInstance().createAccount(firstname_str, lastname_str, email_str, password_str, phoneNumber_str.length() == 0 ? null : phoneNumber_str, null);
                                    }
                                } catch (MissingResourceException e) {
                                    // When the locale has no three-letter code, the language check
                                    // is skipped and the request is sent without e-mail
                                    // confirmation.
                                    Crashlytics.logException(e);
                                    progressDialog.show();
                                    DaltetiaApiClient.getInstance().createAccount(firstname_str, lastname_str, email_str, password_str, phoneNumber_str.length() == 0 ? null : phoneNumber_str, null);
                                }
                            } else {
                                phoneNumberLayout.setError(phoneErrorMessage);
                            }
                        } else {
                            passwordConfirmationLayout.setError(passwordConfirmationErrorMessage);
                        }
                    } else {
                        passwordLayout.setError(passwordErrorMessage);

                    }

                } else {
                    lastnameLayout.setError(lastNameErrorMessage);
                }
            } else {
                firstnameLayout.setError(firstNameErrorMessage);
            }
        } else {
            emailLayout.setError(emailErrorMessage);
        }

        // The button tap is logged on every press, whether validation passed or not.
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.CreateAccount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountCreatedEvent(CreateAccountRequest t) {
        // The progress dialog is both hidden and dismissed before the result dialog is shown.
        progressDialog.hide();
        progressDialog.dismiss();

        // errorId starts empty, so a response without a parsable error body falls through to the
        // generic message.
        String errorId = "";
        SignUpEvent customEvent = new SignUpEvent();
        if (t.isSuccess()) {
            customEvent.putSuccess(true);
            Answers.getInstance().logSignUp(customEvent);
            // On success the dialog cannot be cancelled, so the screen only closes through the OK
            // button.
            new MaterialDialog.Builder(this)
                    .title(R.string.generic_success)
                    .content(R.string.dialog_message_createAccount_confirm)
                    .cancelable(false)
                    .positiveText(R.string.button_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent i = new Intent();
                            // The caller receives the e-mail field's text as USER_EMAIL together
                            // with RESULT_OK.
                            i.putExtra("USER_EMAIL" ,email.getText().toString());
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    })
                    .show();

        } else {
            ErrorResponse error = t.parseErrorResponse();
            if(error != null){
                errorId = error.getCode();
            }
            int appErrorMessage;
            // Code "400" with message "SCHEMA_VALIDATION_FAILED" maps to its own text, and any
            // other 400 to the generic message. "409" maps to the user-already-exists text, and
            // every other code to the generic message.
            if(errorId.equals("400")) {
                if (error.getMessage().equals("SCHEMA_VALIDATION_FAILED")) {
                    appErrorMessage = R.string.SCHEMA_VALIDATION_FAILED;
                } else {
                    appErrorMessage = R.string.error_message;
                }
            }
            else if(errorId.equals("409")){
                appErrorMessage = R.string.USER_ALREADY_EXISTS;
            }
            else{
                appErrorMessage = R.string.error_message;
            }

            customEvent.putSuccess(false);
            // The attribute holds the resolved message text in the device's current language, not
            // the resource name.
            customEvent.putCustomAttribute("error", getResources().getString(appErrorMessage));
            Answers.getInstance().logSignUp(customEvent);

            if (error != null) {
                Logger.e(error.getMessage());
            }

            new MaterialDialog.Builder(this)
                    .title(R.string.error_title)
                    .content(appErrorMessage)
                    .positiveText(R.string.button_retry)
                    .show();
            // String.valueOf gives "null" when no error body was parsed, so the event is logged
            // either way.
            AnalyticsEvent event = new AnalyticsEvent("server_error", String.valueOf(error));
            AnalyticsTracker.getInstance().logEvent(EventType.ERROR, AnalyticsAction.CreateAccount, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkError(RequestInfo t) {
        // Network errors from other API methods are ignored here.
        if(t.getMethod().equals(ApiMethod.CREATE_ACCOUNT)){
            // Dismissed; the same dialog can still be shown again on a retry.
            progressDialog.dismiss();
            new MaterialDialog.Builder(this)
                    .title(R.string.error_title)
                    .content(R.string.error_message)
                    .positiveText(R.string.button_ok)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UnexpectedError(FailedResult t) {
        // Only failures of the createAccount request are handled; other requests' failures are
        // ignored.
        if(t.getRequest().equals(ApiMethod.CREATE_ACCOUNT)) {
            progressDialog.dismiss();
            new MaterialDialog.Builder(this)
                    .title(R.string.error_title)
                    .content(R.string.error_message)
                    .positiveText(R.string.button_ok)
                    .show();
        }
    }
}
