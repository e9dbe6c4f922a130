package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Binds the views and click handlers of TakePictureActivity. findRequiredView throws when a view
 * is missing, and the quoted description names the field or method in that error.
 */
public class TakePictureActivity$$ViewBinder<T extends TakePictureActivity>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T t, final Object o) {
    final View cameraSurfaceView = finder.findRequiredView(o, R.id.cameraSurfaceView, "field 'surfaceView'");
    t.surfaceView = finder.castView(cameraSurfaceView, R.id.cameraSurfaceView, "field 'surfaceView'");
    final View retryOrConfirmView = finder.findRequiredView(o, R.id.retryOrConfirmLayout, "field 'retryOrConfirmLayout'");
    t.retryOrConfirmLayout = finder.castView(retryOrConfirmView, R.id.retryOrConfirmLayout, "field 'retryOrConfirmLayout'");
    final View takePictureView = finder.findRequiredView(o, R.id.take_picture, "field 'takePicture' and method 'captureImage'");
    t.takePicture = finder.castView(takePictureView, R.id.take_picture, "field 'takePicture'");
    // The take-picture button is both a bound field and the capture trigger. The debouncing
    // listener drops rapid repeat clicks, so one tap starts at most one capture.
    takePictureView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            t.captureImage();
        }
    });
    final View takePhotoView = finder.findRequiredView(o, R.id.takePhotoLayout, "field 'takePhotoLayout'");
    t.takePhotoLayout = finder.castView(takePhotoView, R.id.takePhotoLayout, "field 'takePhotoLayout'");
    final View previewView = finder.findRequiredView(o, R.id.preview, "field 'preview'");
    t.preview = finder.castView(previewView, R.id.preview, "field 'preview'");
    ((View)finder.findRequiredView(o, R.id.cancel, "method 'onCancelClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            t.onCancelClick();
        }
    });
    ((View)finder.findRequiredView(o, R.id.switch_camera, "method 'onSwitchCameraClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            t.onSwitchCameraClick();
        }
    });
    ((View)finder.findRequiredView(o, R.id.retry, "method 'onRetryClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            t.onRetryClick();
        }
    });
    ((View)finder.findRequiredView(o, R.id.confirm, "method 'onConfirmClick'")).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            t.onConfirmClick();
        }
    });
  }
  
  @Override
  public void unbind(final T t) {
    t.surfaceView = null;
    t.retryOrConfirmLayout = null;
    t.takePicture = null;
    t.takePhotoLayout = null;
    t.preview = null;
  }
}
