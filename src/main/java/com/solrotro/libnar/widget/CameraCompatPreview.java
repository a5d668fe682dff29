/*
 * Shows a back camera's live preview in a full-size TextureView, starting when the view's surface
 * appears and stopping when it is destroyed. Nothing opens without the CAMERA permission. Below
 * API 21 the legacy Camera API opens a camera by index, picks the preview size closest to the
 * view's aspect ratio and streams into the texture. From API 21 camera2 runs in order: a handler
 * thread starts, setupCamera picks the first non-front camera and its size, openCamera opens it,
 * and onOpened starts a repeating preview request.
 */
package com.solrotro.libnar.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Arrays;

public class CameraCompatPreview extends FrameLayout {
    private static final String TAG = "CameraCompatPreview";
    private TextureView mTextureView;
    private Size mPreviewSize;
    private CameraDevice mCameraDevice;
    private CaptureRequest.Builder mCaptureRequestBuilder;
    private CaptureRequest mCaptureRequest;
    private Handler mCameraHandler;
    private HandlerThread mCameraThread;
    private CameraCaptureSession mCameraCaptureSession;
    /**
     * The legacy camera, used only below API 21.
     */
    private Camera mCamera;

    private Size mCaptureSize;
    /**
     * Set by setupCamera; it stays null when no camera qualifies or listing the cameras fails.
     */
    private String mCameraId;

	/**
	 * The preferred legacy camera index. When the device has fewer cameras than this index needs,
	 * camera 0 is opened instead.
	 */
	private int cameraId = 0;

    public CameraCompatPreview(@NonNull Context context) {
        this(context, null);
    }

    public CameraCompatPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraCompatPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTextureView.setLayoutParams(lp);
        // The listener drives the camera life cycle, so no camera work happens until the texture's
        // surface exists.
        addView(mTextureView);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Without the permission nothing is opened, and the destroy callback later finds no
            // camera and no thread, so it returns early.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				try {
					int cameraId = 0;
					// Example: with cameraId 2 on a device with two cameras, the count check fails
					// and camera 0 is opened.
					if (Camera.getNumberOfCameras() > CameraCompatPreview.this.cameraId) {
						cameraId = CameraCompatPreview.this.cameraId;
					}
					// Failures thrown while opening are caught by the outer handler.
					mCamera = Camera.open(cameraId);
					if (mCamera == null) {
						return;
					}
					try {
						Camera.Parameters param = mCamera.getParameters();
						Camera.Size previewSize = determinePreviewSize(param, width, height);
						param.setPreviewSize(previewSize.width, previewSize.height);
						mCamera.setParameters(param);
						// The preview output is rotated by a fixed 90 degrees, whatever the
						// current orientation.
						mCamera.setDisplayOrientation(90);
						mCamera.setPreviewTexture(surface);
						mCamera.startPreview();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				// Returns so the legacy path never reaches the camera2 setup.
				return;
			}
            // Order matters. The handler must exist before startPreview passes it to the session,
            // and setupCamera must set mCameraId and mPreviewSize before openCamera and
            // startPreview read them.
            startCameraThread();
            setupCamera(width, height);
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the surface texture itself. False is
            // returned when nothing was opened.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (mCamera == null) {
					return false;
				}
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			} else {
				// The thread is stopped first, then the device is closed.
				stopCameraThread();
				if (mCameraDevice == null) {
					return false;
				}
				mCameraDevice.close();
				mCameraDevice = null;
			}
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private void openCamera() {
        CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // no camera qualified in setupCamera: there is nothing to open
            if (mCameraId == null || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A null handler delivers these callbacks on the calling thread's looper, here the
            // thread that fired the surface callback.
            cameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // startPreview runs only after the device is open, because it builds requests
                    // from mCameraDevice.
                    mCameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // Clearing the field lets the destroy callback skip a device that is already
                    // closed.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    mCameraDevice = null;

                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses by aspect ratio alone, ignoring resolution; with strict less-than, the first of
     * equally close sizes wins. Example: a portrait 1080 by 1920 surface becomes 1920 by 1080,
     * ratio about 1.78, so 1920 by 1080 beats 640 by 480 at 1.33. An empty array yields null.
     */
    private Size getOptimalSize(android.util.Size[] sizeMap, int width, int height) {
        // in portrait the surface's width and height are swapped
        if (isPortrait()) {
            int temp = height;
            height = width;
            width = temp;
        }
        android.util.Size ret = null;
        float aspectRatio = (float) width / height;
        float minLoss = Float.MAX_VALUE;
        for (Size item : sizeMap) {
            float distance = Math.abs(aspectRatio - (float) item.getWidth() / item.getHeight());
            if (distance < minLoss) {
                ret = item;
                minLoss = distance;
            }
        }
        return ret;
    }

    private void setupCamera(int width, int height) {
        CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraList = cameraManager.getCameraIdList();
            for (String cameraId : cameraList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera whose facing is unreported is still accepted. The loop stops at the
                // first camera that is not front-facing.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // These are the sizes offered for SurfaceTexture outputs, which matches the
                // texture target used in startPreview.
                mPreviewSize = getOptimalSize(configs.getOutputSizes(SurfaceTexture.class), width, height);
                mCameraId = cameraId;
                break;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startCameraThread() {
        mCameraThread = new HandlerThread("CameraThread");
        mCameraThread.start();
        // Session state callbacks and the repeating request run on this background looper.
        mCameraHandler = new Handler(mCameraThread.getLooper());
    }

    private void startPreview() {
        SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
        // The buffers the camera fills get the chosen preview size; the TextureView then scales
        // them to its own bounds.
        surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface surface = new Surface(surfaceTexture);
        try {
            mCaptureRequestBuilder = mCameraDevice.
                    createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mCaptureRequestBuilder.addTarget(surface);
            // The texture surface is the session's only output.
            mCameraDevice.createCaptureSession(Arrays.asList(surface),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {
                                mCaptureRequest = mCaptureRequestBuilder.build();
                                mCameraCaptureSession = session;
                                // The request repeats until the session or device is closed, and
                                // its results are handled on the camera thread.
                                mCameraCaptureSession.setRepeatingRequest(mCaptureRequest,
                                        null, mCameraHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                        }
                    }, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void stopCameraThread() {
        // the thread is only started once the surface became available with camera permission
        if (mCameraThread == null) {
            return;
        }
        // quit stops the looper, and any pending messages are removed from its handler.
        mCameraThread.quit();
        mCameraHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Makes the same ratio-only choice as getOptimalSize over the legacy API's supported preview
     * sizes; the first closest size wins.
     */
    protected Camera.Size determinePreviewSize(Camera.Parameters parameters, int width, int height) {
        Camera.Size optimalSize = null;
        // in portrait the surface's width and height are swapped
        if (isPortrait()) {
            int temp = height;
            height = width;
            width = temp;
        }
        float aspectRatio = (float) width / height;
        float minLoss = Float.MAX_VALUE;
        for (Camera.Size item : parameters.getSupportedPreviewSizes()) {
            float distance = Math.abs(aspectRatio - (float) item.width / item.height);
            if (distance < minLoss) {
                optimalSize = item;
                minLoss = distance;
            }
        }
        return optimalSize;
    }

    public boolean isPortrait() {
        // Reads the current configuration on each call, so both size choosers follow the
        // orientation at the moment they run.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
