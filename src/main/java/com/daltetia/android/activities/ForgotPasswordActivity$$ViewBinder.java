/*
 * Wires ForgotPasswordActivity's email field, container, email layout, send button and
 * wrong-format message into the activity, and clears the three view fields again on unbind. bind
 * looks up each required view in source and casts it into the matching field. It then attaches
 * listeners that call back into the target, and last it reads the error string from the source's
 * resources.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class ForgotPasswordActivity$$ViewBinder<T extends ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email' and method 'checkIfEmailIsOk'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    // Any focus change reruns the email check, whether focus is gained or lost, because hasFocus
    // is ignored.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
          android.view.View v,
          boolean hasFocus
      ) {
        target.checkIfEmailIsOk();
      }
    });
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.emailLayout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.emailLayout, "field 'emailLayout'");
    view = finder.findRequiredView(source, R.id.btnSend, "method 'sendNewPassword'");
    // DebouncingOnClickListener drops a click that follows another too closely, so a fast double
    // tap calls sendNewPassword once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View v
      ) {
        target.sendNewPassword();
      }
    });
    Resources res = finder.getContext(source).getResources();
    target.emailErrorMessage = res.getString(R.string.error_message_email_wrongFormat);
  }

  @Override public void unbind(T target) {
    target.email = null;
    target.container = null;
    target.emailLayout = null;
  }
}
