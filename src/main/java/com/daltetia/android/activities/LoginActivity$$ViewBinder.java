/*
 * Wires LoginActivity's views, listeners and error strings from the inflated layout. bind looks up
 * each required view by id and casts it into the matching public field. It attaches focus and
 * click listeners that call back into the activity, then reads two strings from the source's
 * resources. unbind clears the six view fields afterwards.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {


    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given description when the id is absent from the layout,
        // so every id looked up here must exist in activity_login.
        View view = finder.findRequiredView(source, R.id.email, "field 'email' and method 'checkIfEmailIsOk'");
        target.email = finder.castView(view, R.id.email, "field 'email'");
        // Fires both when the field gains focus and when it loses it; the focus flag is ignored,
        // so the email check reruns each time.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(
                    android.view.View p0,
                    boolean p1) {
                target.checkIfEmailIsOk();
            }
        });
        view = finder.findRequiredView(source, R.id.password, "field 'password' and method 'checkIfPasswordIsOk'");
        target.password = finder.castView(view, R.id.password, "field 'password'");
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(
                    android.view.View p0,
                    boolean p1) {
                target.checkIfPasswordIsOk();
            }
        });

        target.container = finder.castView(finder.findRequiredView(source, R.id.container, "field 'container'"), R.id.container, "field 'container'");
        target.emailLayout = finder.castView(finder.findRequiredView(source, R.id.emailLayout, "field 'emailLayout'"), R.id.emailLayout, "field 'emailLayout'");
        target.passwordLayout = finder.castView(finder.findRequiredView(source, R.id.passwordLayout, "field 'passwordLayout'"), R.id.passwordLayout, "field 'passwordLayout'");
        target.mAdView = finder.castView(finder.findRequiredView(source, R.id.adView, "field 'mAdView'"), R.id.adView, "field 'mAdView'");
        // bind the button click methods
        view = finder.findRequiredView(source, R.id.btnLogin, "method 'login'");
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a
        // fast double tap does not call login twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.login();
            }
        });
        view = finder.findRequiredView(source, R.id.btnSignup, "method 'signUp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.signUp();
            }
        });
        view = finder.findRequiredView(source, R.id.btnForgotPassword, "method 'forgotPassword'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.forgotPassword();
            }
        });
        // The resources come from the source's context and fill the two message fields that
        // showEmailError and showPasswordError display.
        Resources res = finder.getContext(source).getResources();
        target.emailErrorMessage = res.getString(R.string.error_message_email_wrongFormat);
        target.passwordErrorMessage = res.getString(R.string.error_message_password_wrongFormat);

    }

    /**
     * Only the view fields are cleared; the two error-message strings keep their values.
     */
    @Override public void unbind(T target) {
        target.email = null;
        target.password = null;
        target.container = null;
        target.emailLayout = null;
        target.passwordLayout = null;
        target.mAdView = null;
    }
}
