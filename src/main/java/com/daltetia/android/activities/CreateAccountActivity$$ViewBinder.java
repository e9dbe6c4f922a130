/*
 * Copies the sign-up activity's views, listeners and resource values onto the activity's public
 * fields, and clears the view fields again. bind looks up each view by id in the source, casts it
 * to the field's type and assigns it. It wires four inputs' focus changes to the activity's
 * validators and the sign-up button's clicks to signUp. It then reads colors and strings from the
 * source's Resources into the activity. unbind nulls only the view fields, so the strings and
 * colors stay set.
 */
package com.daltetia.android.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Bounding T by CreateAccountActivity lets bind reach the activity's public fields and validator
 * methods directly, without casts.
 */
public class CreateAccountActivity$$ViewBinder<T extends CreateAccountActivity>
    implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView fails with an error that includes the given description when the id is not
     * in the layout, so every id looked up here must exist in the layout.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        // One variable is reused for every lookup, so each listener has to be attached before view
        // is reassigned to the next lookup.
        View view ;
        // ** FIELDS ** //
        view = finder.findRequiredView(source, R.id.firstname, "field 'firstname'");
        target.firstname = finder.castView(view, R.id.firstname, "field 'firstname'");
        view = finder.findRequiredView(source, R.id.lastname, "field 'lastname'");
        target.lastname = finder.castView(view, R.id.lastname, "field 'lastname'");
        view = finder.findRequiredView(source, R.id.email, "field 'email' and method 'checkIfEmailIsOk'");
        target.email = finder.castView(view, R.id.email, "field 'email'");
        // The listener runs on both gaining and losing focus and ignores hasFocus, so the e-mail
        // check runs on each focus change.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.checkIfEmailIsOk();
            }
        });
        view = finder.findRequiredView(source, R.id.emailConfirm, "field 'emailConfirm'");
        target.emailConfirm = finder.castView(view, R.id.emailConfirm, "field 'emailConfirm'");
        view = finder.findRequiredView(source, R.id.password, "field 'password' and method 'checkIfPasswordIsOk'");
        target.password = finder.castView(view, R.id.password, "field 'password'");
        // Like the e-mail listener, this runs the password check on every focus change, whatever
        // the direction.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.checkIfPasswordIsOk();
            }
        });
        view = finder.findRequiredView(source, R.id.password_confirmation, "field 'password_confirmation' and method 'checkIfPasswordConfirmationIsOk'");
        target.password_confirmation = finder.castView(view, R.id.password_confirmation, "field 'password_confirmation'");
        // Leaving or entering the confirmation field re-checks both the password and the match.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.checkIfPasswordConfirmationIsOk();
            }
        });
        view = finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = finder.castView(view, R.id.container, "field 'container'");
        view = finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber' and method 'isValidMobile'");
        target.phoneNumber = finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
        // Unlike the other listeners, this one passes hasFocus on, because isValidMobile uses it
        // to show or clear the country-code hint.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.isValidMobile(hasFocus);
            }
        });
        view = finder.findRequiredView(source, R.id.phoneNumberLayout, "field 'phoneNumberLayout'");
        target.phoneNumberLayout = finder.castView(view, R.id.phoneNumberLayout, "field 'phoneNumberLayout'");
        view = finder.findRequiredView(source, R.id.emailLayout, "field 'emailLayout'");
        target.emailLayout = finder.castView(view, R.id.emailLayout, "field 'emailLayout'");
        view = finder.findRequiredView(source, R.id.emailConfirmLayout, "field 'emailConfirmLayout'");
        target.emailConfirmLayout = finder.castView(view, R.id.emailConfirmLayout, "field 'emailConfirmLayout'");
        view = finder.findRequiredView(source, R.id.passwordLayout, "field 'passwordLayout'");
        target.passwordLayout = finder.castView(view, R.id.passwordLayout, "field 'passwordLayout'");
        // The resource id is spelled passwordConfimationLayout and the field
        // passwordConfirmationLayout; the activity's annotation uses the same id.
        view = finder.findRequiredView(source, R.id.passwordConfimationLayout, "field 'passwordConfirmationLayout'");
        target.passwordConfirmationLayout = finder.castView(view, R.id.passwordConfimationLayout, "field 'passwordConfirmationLayout'");
        view = finder.findRequiredView(source, R.id.firstnameLayout, "field 'firstnameLayout'");
        target.firstnameLayout = finder.castView(view, R.id.firstnameLayout, "field 'firstnameLayout'");
        view = finder.findRequiredView(source, R.id.lastnameLayout, "field 'lastnameLayout'");
        target.lastnameLayout = finder.castView(view, R.id.lastnameLayout, "field 'lastnameLayout'");
        view = finder.findRequiredView(source, R.id.acceptTermsOfUse, "field 'acceptTermsOfUse'");
        target.acceptTermsOfUse = finder.castView(view, R.id.acceptTermsOfUse, "field 'acceptTermsOfUse'");

        // ** METHODS ** //
        view = finder.findRequiredView(source, R.id.btnSignup, "method 'signUp'");
        // The debouncing listener filters rapid repeat clicks, so a quick double tap results in
        // one signUp call rather than two.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.signUp();
                }
            });

        // The resources come from the source's own context, so the strings follow that context's
        // current locale.
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        // getColor returns the color as a packed ARGB int, which is what the activity's int fields
        // hold.
        target.orange = res.getColor(R.color.accent);
        target.dark_orange = res.getColor(R.color.accent_translucent);
        target.label_createAccount_termsOfUse_accept = res.getString(R.string.label_createAccount_termsOfUse_accept);
        target.link_createAccount_privacyPolicy = res.getString(R.string.link_createAccount_privacyPolicy);
        target.link_createAccount_termsOfUse = res.getString(R.string.link_createAccount_termsOfUse);
        target.emailErrorMessage = res.getString(R.string.error_message_email_wrongFormat);
        target.phoneErrorMessage = res.getString(R.string.error_message_phone_wrongFormat);
        target.passwordErrorMessage = res.getString(R.string.error_message_password_wrongFormat);
        target.passwordConfirmationErrorMessage =  res.getString(R.string.error_message_password_mismatch);
        target.firstNameErrorMessage = res.getString(R.string.error_message_firstname_missing);
        target.lastNameErrorMessage = res.getString(R.string.error_message_lastname_missing);
        target.emailConfirmErrorMessage = res.getString(R.string.error_message_email_mismatch);

    }

    /**
     * Only the sixteen view fields are nulled; after this, any use of them in the activity gets
     * null. Listeners already attached to the views are not removed here.
     */
    @Override
    public void unbind(T target) {
        target.firstname = null;
        target.lastname = null;
        target.email = null;
        target.emailConfirm = null;
        target.password = null;
        target.password_confirmation = null;
        target.container = null;
        target.phoneNumber = null;
        target.phoneNumberLayout = null;
        target.emailLayout = null;
        target.emailConfirmLayout = null;
        target.passwordLayout = null;
        target.passwordConfirmationLayout = null;
        target.firstnameLayout = null;
        target.lastnameLayout = null;
        target.acceptTermsOfUse = null;
    }

}
