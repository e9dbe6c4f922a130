/*
 * Takes a photo with the android.hardware.Camera API and returns its file path to the caller. The
 * camera is opened when the preview surface is created and reopened on retry or switch. It is
 * released on pause, retry and confirm, and the camera field is null whenever no camera is held. A
 * shutter tap runs captureImage, then jpegPictureCallback saves and rotates the picture and
 * switches to confirm mode. Confirm returns previewFile's path; retry deletes it and goes back to
 * the live preview.
 */
package com.daltetia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.android.tools.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TakePictureActivity extends RequestPermissionBaseActivity implements SurfaceHolder.Callback
{
    private String logTag;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private Camera.ShutterCallback shutterCallback;
    private Camera.PictureCallback rawPictureCallback;
    private Camera.PictureCallback jpegPictureCallback;
    /**
     * Index passed to Camera.open. onSwitchCameraClick toggles it between 0 and 1. Index 1 gets a
     * 180 degree turn on capture and no focus-mode change.
     */
    private int cameraId;
    /**
     * The final rotated, downsampled image; its path is what confirm returns.
     */
    private File previewFile;
    /**
     * Holds the JPEG bytes exactly as the camera delivered them, before decoding.
     */
    private File previewBisFile;
    @Bind(R.id.cameraSurfaceView)
    SurfaceView surfaceView;
    @Bind(R.id.retryOrConfirmLayout)
    LinearLayout retryOrConfirmLayout;
    @Bind(R.id.take_picture)
    ImageButton takePicture;
    @Bind(R.id.takePhotoLayout)
    LinearLayout takePhotoLayout;
    @Bind(R.id.preview)
    ImageView preview;

    public TakePictureActivity() {
        this.logTag = "CapturePreview";
    }

    /**
     * Works out the preview rotation from the display rotation and the sensor's mounting angle.
     * For a back-facing camera the result is (orientation - degrees + 360) % 360, so sensor 90
     * with the display at ROTATION_90 gives 0. A front-facing camera subtracts the sum from 360,
     * so sensor 270 with the display at ROTATION_0 gives (360 - 270) % 360 = 90.
     */
    public static void setCameraDisplayOrientation(final Activity activity, final int cameraIndex, final Camera camera) {
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, cameraInfo);
        int degrees = 0;
        // Any rotation other than the three listed cases, including ROTATION_0, counts as 0
        // degrees.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            default: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
        }
        int displayOrientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // front camera: compensate for the mirrored preview
            displayOrientation = (360 - (degrees + cameraInfo.orientation) % 360) % 360;
        }
        else {
            // Adding 360 keeps the value non-negative before the modulo, e.g. sensor 90 at display
            // 180 gives (90 - 180 + 360) % 360 = 270.
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_take_picture);
        // Each creation of the activity starts on camera index 0.
        this.cameraId = 0;
        // Binding must come before initCameraCallbacks, which reads surfaceView.
        ButterKnife.bind(this);
        this.initCameraCallbacks();
        // The still image stays hidden until a picture has been taken.
        this.preview.setVisibility(View.GONE);
        // Both files sit in app-private internal storage and carry a millisecond timestamp, so
        // captures from separate sessions get separate names.
        this.previewFile = new File(this.getFilesDir().getAbsoluteFile(), "preview_" + System.currentTimeMillis() + ".jpg");
        this.previewBisFile = new File(this.getFilesDir().getAbsolutePath(), "preview_bis_" + System.currentTimeMillis() + ".jpg");
    }

    private void initCameraCallbacks() {
        (this.surfaceHolder = this.surfaceView.getHolder()).addCallback(this);
        // Older platform versions need push buffers for a camera preview surface; newer versions
        // set this on their own.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A tap on the preview asks for one autofocus pass when the current camera lists "auto".
        // autoFocus throws a RuntimeException when it fails, and that is only logged. Returning
        // true consumes the touch.
        this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (TakePictureActivity.this.camera != null) {
                    final List<String> supportedFocusModes = TakePictureActivity.this.camera.getParameters().getSupportedFocusModes();
                    if (supportedFocusModes != null && supportedFocusModes.contains("auto")) {
                        try {
                            TakePictureActivity.this.camera.autoFocus(null);
                        }
                        catch (RuntimeException ex) {
                            Logger.t(TakePictureActivity.this.logTag).e(ex.getMessage());
                        }
                    }
                }
                return true;
            }
        });
        this.rawPictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] array, final Camera camera) {
                Logger.d(TakePictureActivity.this.logTag, "onPictureTaken - raw");
            }
        };
        this.shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                Logger.i(TakePictureActivity.this.logTag, "onShutter'd");
            }
        };
        this.jpegPictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] buffer, final Camera camera) {
                Logger.d(TakePictureActivity.this.logTag, "onPictureTaken ! ");
                try {
                    // The byte array is already JPEG-encoded, so it is written unchanged; a write
                    // failure goes back to the live preview through onRetryClick.
                    final FileOutputStream fileOutputStream = new FileOutputStream(TakePictureActivity.this.previewBisFile);
                    fileOutputStream.write(buffer);
                    fileOutputStream.close();
                    Logger.d(TakePictureActivity.this.logTag, "onPictureTaken - wrote bytes: " + buffer.length);
                }
                catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    TakePictureActivity.this.onRetryClick();
                    return;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    TakePictureActivity.this.onRetryClick();
                    return;
                }
                final Matrix matrix = new Matrix();
                // Camera index 1 is turned 180 degrees; any other index gets a zero rotation, so
                // createBitmap just copies it.
                if (TakePictureActivity.this.cameraId == 1) {
                    matrix.postRotate(180.0f);
                }
                else {
                    matrix.postRotate(0.0f);
                }
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves width and height, e.g. a 4000x3000 capture decodes to
                // 2000x1500, a quarter of the pixels.
                options.inSampleSize = 2;
                Bitmap rawCameraPreview = null;
                try {
                    rawCameraPreview = BitmapFactory.decodeStream(new FileInputStream(TakePictureActivity.this.previewBisFile), null, options);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A capture that cannot be decoded goes back to the preview, as a failed capture does.
                if (rawCameraPreview == null) {
                    TakePictureActivity.this.onRetryClick();
                    return;
                }
                // The rotation matrix is applied with filtering, and this rotated, downsampled
                // bitmap is what gets saved to previewFile.
                Bitmap rotatedBitmap = Bitmap.createBitmap(rawCameraPreview, 0, 0, rawCameraPreview.getWidth(), rawCameraPreview.getHeight(), matrix, true);
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                ImageUtils.saveBitmap(rotatedBitmap, TakePictureActivity.this.previewFile.getPath());
                // Confirm mode replaces the live surface with the still image read back from
                // previewFile.
                TakePictureActivity.this.setConfirmMode(true);
                TakePictureActivity.this.preview.setVisibility(View.VISIBLE);
                TakePictureActivity.this.preview.setImageBitmap(ImageUtils.loadRotatedBitmap(TakePictureActivity.this.previewFile.getPath()));
                TakePictureActivity.this.surfaceView.setVisibility(View.GONE);
                Logger.d(TakePictureActivity.this.logTag, "onPictureTaken - jpeg");
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            // The home/up action finishes without setting a result, so the caller gets
            // RESULT_CANCELED.
            case android.R.id.home: {
                this.finish();
                return super.onOptionsItemSelected(menuItem);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause so it is not held while the activity is in the
        // background; it is opened again from surfaceCreated or a retry.
        this.releaseCamera();
    }

    @OnClick(R.id.take_picture)
    public void captureImage() {
        // With no camera held, because opening failed or it was already released, the tap is only
        // logged.
        if (this.camera != null) {
            try {
                // The three callbacks run in order: shutter, raw data, then the JPEG bytes, which
                // are the only ones used. If the capture cannot start, the camera is restarted
                // through onRetryClick.
                this.camera.takePicture(this.shutterCallback, this.rawPictureCallback, this.jpegPictureCallback);
            }
            catch (Exception e) {
                this.onRetryClick();
            }
        }
        else {
            Logger.e(this.logTag, "captureImage failed camera instance is Null");
        }
    }

    /**
     * true shows the retry and confirm buttons and hides the shutter row; false does the reverse.
     */
    private void setConfirmMode(final boolean confirm) {
        this.retryOrConfirmLayout.setVisibility(confirm ? View.VISIBLE : View.GONE);
        this.takePhotoLayout.setVisibility(confirm ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.cancel)
    public void onCancelClick() {
        this.finish();
    }

    @OnClick(R.id.switch_camera)
    public void onSwitchCameraClick() {
        // Toggles between indexes 0 and 1; openCamera releases the current camera before opening
        // the new index.
        if (this.cameraId == 0) {
            this.cameraId = 1;
        }
        else {
            this.cameraId = 0;
        }
        this.openCamera();
    }

    @OnClick(R.id.retry)
    public void onRetryClick() {
        // Only the final image is deleted here; the camera then restarts so a new picture can be
        // taken.
        if (this.previewFile.exists()) {
            this.previewFile.delete();
        }
        this.releaseCamera();
        this.openCamera();
        this.surfaceView.setVisibility(View.VISIBLE);
        this.preview.setVisibility(View.GONE);
        this.setConfirmMode(false);
    }

    @OnClick(R.id.confirm)
    public void onConfirmClick() {
        Logger.d(this.logTag, "picturePath=" + this.previewFile.getAbsolutePath());
        // The camera is released before finishing, so it is free as soon as the caller resumes.
        this.releaseCamera();
        final Intent intent = new Intent();
        intent.putExtra("PICTURE_PATH", this.previewFile.getAbsolutePath());
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void openCamera() {
        // Camera.open throws while a camera is still held, so any current instance is released
        // first.
        if (this.camera != null) {
            this.releaseCamera();
        }
        Logger.d(this.logTag, "start_camera ! ");
        try {
            this.camera = Camera.open(this.cameraId);
        }
        catch (RuntimeException ex) {
            Logger.d(this.logTag, "init_camera: " + ex);
            return;
        }
        setCameraDisplayOrientation(this, this.cameraId, this.camera);
        // Only indexes other than 1 get their focus mode forced to "auto"; index 1 keeps its
        // default parameters.
        if (this.cameraId != 1) {
            final Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode("auto");
            this.camera.setParameters(parameters);
        }
        try {
            // The preview needs the surface, which exists once surfaceCreated has fired. Errors
            // here are logged, and the opened camera stays held.
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
            final List<String> supportedFocusModes = this.camera.getParameters().getSupportedFocusModes();
            if (supportedFocusModes != null && supportedFocusModes.contains("auto")) {
                this.camera.autoFocus(null);
            }
        }
        catch (Exception e) {
            Logger.e(this.logTag, "init_camera: " + e);
        }
    }

    private void releaseCamera() {
        if (this.camera != null) {
            // Preview is stopped before release. The field is nulled so later calls see that no
            // camera is held.
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        // Opening here rather than in onResume means surfaceHolder already has a surface for
        // setPreviewDisplay.
        this.openCamera();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
    }
}
