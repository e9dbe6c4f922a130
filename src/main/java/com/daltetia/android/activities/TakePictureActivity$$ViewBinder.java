/*
 * Connects TakePictureActivity to its layout. bind finds each view by id, stores it in the
 * activity's package-visible fields, and wires click listeners to the activity's handler methods.
 * unbind clears the stored view fields. bind has to run after the content view is set, because
 * every lookup is required and throws when the id is missing.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class TakePictureActivity$$ViewBinder<T extends TakePictureActivity>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
    // findRequiredView throws, with the quoted description in its message, when source has no view
    // with this id; castView does the same when the view is not of the field's type.
    final View cameraSurfaceView = finder.findRequiredView(source, R.id.cameraSurfaceView, "field 'surfaceView'");
    target.surfaceView = finder.castView(cameraSurfaceView, R.id.cameraSurfaceView, "field 'surfaceView'");
    final View retryOrConfirmView = finder.findRequiredView(source, R.id.retryOrConfirmLayout, "field 'retryOrConfirmLayout'");
    target.retryOrConfirmLayout = finder.castView(retryOrConfirmView, R.id.retryOrConfirmLayout, "field 'retryOrConfirmLayout'");
    // take_picture both fills a field and gets a click handler, hence the combined description.
    final View takePictureView = finder.findRequiredView(source, R.id.take_picture, "field 'takePicture' and method 'captureImage'");
    target.takePicture = finder.castView(takePictureView, R.id.take_picture, "field 'takePicture'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on
    // the shutter calls captureImage once.
    takePictureView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            target.captureImage();
        }
    });
    final View takePhotoView = finder.findRequiredView(source, R.id.takePhotoLayout, "field 'takePhotoLayout'");
    target.takePhotoLayout = finder.castView(takePhotoView, R.id.takePhotoLayout, "field 'takePhotoLayout'");
    final View previewView = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.castView(previewView, R.id.preview, "field 'preview'");
    ((View)finder.findRequiredView(source, R.id.cancel, "method 'onCancelClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            target.onCancelClick();
        }
    });
    ((View)finder.findRequiredView(source, R.id.switch_camera, "method 'onSwitchCameraClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            target.onSwitchCameraClick();
        }
    });
    ((View)finder.findRequiredView(source, R.id.retry, "method 'onRetryClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            target.onRetryClick();
        }
    });
    ((View)finder.findRequiredView(source, R.id.confirm, "method 'onConfirmClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            target.onConfirmClick();
        }
    });
  }
  
  @Override
  public void unbind(final T target) {
    // Only the five field references are dropped here; the click listeners set in bind stay
    // attached to their views.
    target.surfaceView = null;
    target.retryOrConfirmLayout = null;
    target.takePicture = null;
    target.takePhotoLayout = null;
    target.preview = null;
  }
}
