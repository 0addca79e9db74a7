package com.ei.hdrphoto.picture.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.album.AlbumCollectionActivity;
import com.ei.hdrphoto.picture.camera.capture.BracketCapture;
import com.ei.hdrphoto.picture.camera.capture.CameraCapture;
import com.ei.hdrphoto.picture.camera.capture.SingleShotCapture;
import com.ei.hdrphoto.picture.camera.capture.StillCapture;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.setting.SettingPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相机界面. Extra "mode": 0 normal camera, 1 HDR camera. Modes of the menu: 2 steady shot,
 * 3 burst, 4 self-timer, 5 square shot, 6 touch shot.
 * <p>
 * The camera is opened off the UI thread (StartupThread), with the picture size saved in the
 * settings and the flash modes and zoom support saved by the splash probe ("camera_params").
 * Each mode shoots through one of the capture classes; CameraHandler's messages drive what
 * happens between the shots.
 */
public class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        SurfaceHolder.Callback {

    static final String TAG = CameraActivity.class.getSimpleName();

    // ----- camera and capture state
    volatile Camera camera;
    private Camera.Size previewSize;
    private boolean previewing = false;
    private SurfaceHolder surfaceHolder;
    private StartupThread startupThread;
    /** The capture of the current mode; its ready flag tells whether a shot may start. */
    CameraCapture focusController;
    /** Whether the next shot focuses first; kept across mode changes. */
    private boolean autoFocus = true;
    /** 0 normal, 1 hdr, 2 stabilization, 3 burst, 4 timer, 5 frame, 6 touch. */
    int cameraMode = 0;
    /** 1 while a shot, a burst, a steady-shot wait or a countdown is under way. */
    int captureState = 0;
    /** Frames saved by the running burst. */
    int stepIndex = 0;
    /**
     * Cleared whenever the camera closes or a mode other than 1 is set up. Set by startHdr.
     */
    boolean hdrReady = false;
    /** Set by the steady-shot check once the phone is still. */
    boolean steady = false;
    /** Builds the HDR pair for the compare screen after a bracket. */
    AsyncTask saveTask;
    /** The HDR pair (PictureInfo[2]) once saveTask has built it. */
    volatile Object pendingCapture;
    boolean focusFailed = false;
    private boolean focusing = false;
    private boolean countingDown = false;
    /**
     * Holds the flash mode, not a path. Off until the camera reports its modes.
     */
    String currentPath = Camera.Parameters.FLASH_MODE_OFF;
    private List<String> flashModes;
    boolean zoomAvailable = false;
    boolean zoomVisible = true;
    int zoomProgress = 0;
    int orientation = 0;
    private Location location;
    float shakeLevel = 0f;
    float lastShakeLevel = 0f;

    // ----- views
    CameraHandler handler;
    ImageButton shutterButton;
    View focusIndicator;
    ImageView previewImage;
    Bitmap previewBitmap;
    Bitmap lastThumbnail;
    private ImageButton albumButton;
    private ImageButton optionsButton;
    SeekBar zoomBar;
    /** The mode menu. */
    View optionsPanel;
    private CameraMenu menu;
    /** The grid overlay, shown by the menu's second toggle. */
    View flashView;
    private GridView gridView;
    private CameraFlashView flashControl;
    private CameraFrameMaskView frameMask;
    private PreviewFrameLayout previewFrame;
    CameraTimer countdown;

    // ----- helpers
    UiController uiController;
    TimerController timerController;
    /** Burst: posted while the shutter is held; ready once it is released. */
    RetryRunnable stabilityChecker;
    private StabilityChecker steadyChecker;
    private CountdownRunnable countdownRunnable;
    private BurstTouchListener burstTouchListener;
    ToneGenerator toneGenerator;
    private OrientationListener orientationListener;
    private ShakeSensorListener shakeListener;
    private PrimaryLocationListener gpsListener;
    private SecondaryLocationListener networkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        cameraMode = getIntent().getIntExtra("mode", 0);
        handler = new CameraHandler(this);
        uiController = new UiController();
        timerController = new TimerController();
        stabilityChecker = new RetryRunnable(this);
        // No burst is held yet.
        stabilityChecker.ready = true;
        steadyChecker = new StabilityChecker(this);
        countdownRunnable = new CountdownRunnable(this);
        burstTouchListener = new BurstTouchListener(this);
        orientationListener = new OrientationListener(this, this);
        shakeListener = new ShakeSensorListener(this);
        gpsListener = new PrimaryLocationListener(this);
        networkListener = new SecondaryLocationListener(this);

        previewFrame = (PreviewFrameLayout) findViewById(R.id.preview_frame);
        SurfaceView surface = (SurfaceView) findViewById(R.id.surface);
        surface.getHolder().addCallback(this);
        surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surface.setOnTouchListener(this);

        previewImage = (ImageView) findViewById(R.id.preview_image);
        focusIndicator = findViewById(R.id.camera_focus_indicator);
        frameMask = (CameraFrameMaskView) findViewById(R.id.camera_frame_mask);
        gridView = (GridView) findViewById(R.id.camera_grid_view);
        flashView = gridView;
        countdown = (CameraTimer) findViewById(R.id.camera_timer);

        shutterButton = (ImageButton) findViewById(R.id.btn_shutter);
        shutterButton.setOnClickListener(this);
        albumButton = (ImageButton) findViewById(R.id.camera_btn_album);
        albumButton.setOnClickListener(this);
        optionsButton = (ImageButton) findViewById(R.id.camera_btn_setting);
        optionsButton.setOnClickListener(this);

        flashControl = (CameraFlashView) findViewById(R.id.camera_flash_view);
        flashControl.setListener(new PathChangeListener(this));
        flashControl.setVisibility(View.GONE);

        zoomBar = (SeekBar) findViewById(R.id.camera_zoom_tool);
        zoomBar.setOnSeekBarChangeListener(new ZoomSeekListener(this));

        menu = (CameraMenu) findViewById(R.id.camera_menu);
        menu.setListener(new CameraUiListener(this));
        optionsPanel = menu;
        // The zoom bar's visibility follows the menu's second toggle. onCameraOpened applies it.
        zoomVisible = menu.isHdrOn();

        uiController.reset();
        // reset ends by enabling the controls. They are turned off again until the camera is open
        // and message 2 enables them.
        uiController.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        try {
            // The focus beep is at half the maximum volume.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            // No beep on focus then.
            toneGenerator = null;
        }
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        requestLocation(LocationManager.GPS_PROVIDER, gpsListener);
        requestLocation(LocationManager.NETWORK_PROVIDER, networkListener);

        new ThumbnailLoadTask(this).execute();

        startupThread = new StartupThread(this);
        // A new startup thread runs on every resume, because onPause releases the camera.
        startupThread.start();
    }

    @Override
    protected void onPause() {
        stopTimers();
        if (countingDown) {
            countingDown = false;
            countdown.setSeconds(timerController.delay);
        }
        stabilityChecker.ready = true;
        // Drops the queued shot messages, so none of them runs after the camera below is closed.
        handler.removeMessages(4);
        handler.removeMessages(5);
        orientationListener.disable();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeListener);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }

        // The camera may still be opening on the startup thread.
        try {
            startupThread.join();
        } catch (InterruptedException e) {
            LogUtil.debug(TAG, e);
        }
        // Runs after the join, so a camera the startup thread opened is released here too.
        closeCamera();
        // Reset after the close, so a capture cut short by the pause does not block the shutter on
        // the next resume.
        captureState = 0;
        uiController.setEnabled(false);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void requestLocation(String provider, android.location.LocationListener listener) {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.getAllProviders().contains(provider)) {
                // Updates come at most once a minute, and only after a move of 10 m.
                locationManager.requestLocationUpdates(provider, 60000L, 10f, listener);
                // The last known fix gives the first shots a location before any update arrives.
                updateLocation(this, locationManager.getLastKnownLocation(provider));
            }
        } catch (RuntimeException e) {
            // No permission or no such provider: pictures are saved without a location.
            LogUtil.debug(TAG, e);
        }
    }

    /**
     * Runs on StartupThread: opens the back camera and sets its parameters, then hands over to
     * the UI thread.
     */
    void startup() {
        Camera opened;
        try {
            opened = Camera.open();
        } catch (RuntimeException e) {
            opened = null;
        }
        if (opened == null) {
            // Toast and finish belong on the UI thread, not this one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CameraActivity.this, R.string.camera_open_failed, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            return;
        }

        Camera.Parameters parameters = opened.getParameters();
        ImageUtil.ImageSize pictureSize = SettingPrefs.getCurrentPictureSize();
        if (pictureSize != null) {
            // With no size saved, the camera keeps its default picture size.
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        Camera.Size picture = parameters.getPictureSize();
        Camera.Size preview = choosePreviewSize(parameters.getSupportedPreviewSizes(), picture);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // What the splash probe saved, else what the camera says.
        SharedPreferences cameraParams = getSharedPreferences("camera_params", Context.MODE_PRIVATE);
        String savedModes = cameraParams.getString("support_flash_mode", null);
        // The saved modes are joined by "|". An empty saved string counts as none, and the camera
        // is asked instead.
        List<String> modes = savedModes != null && savedModes.length() > 0
                ? new ArrayList<String>(Arrays.asList(savedModes.split("\\|")))
                : parameters.getSupportedFlashModes();
        String flashMode = null;
        if (modes != null && !modes.isEmpty()) {
            // Auto flash is preferred. Otherwise the first listed mode is used.
            flashMode = modes.contains(Camera.Parameters.FLASH_MODE_AUTO) ? Camera.Parameters.FLASH_MODE_AUTO
                    : modes.get(0);
            parameters.setFlashMode(flashMode);
        }
        // Zoom needs both the saved flag, which defaults to the camera's own answer, and the
        // camera's support.
        boolean zoomable = cameraParams.getBoolean("zoom_support", parameters.isZoomSupported())
                && parameters.isZoomSupported();
        // If the camera rejects the parameters, it still opens with what it had.
        try {
            opened.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, e);
        }

        // Set here, so that onPause (which joins this thread) always releases it.
        camera = opened;
        final Camera ready = opened;
        final List<String> readyModes = modes;
        final String readyFlash = flashMode;
        final boolean readyZoom = zoomable;
        // Read back after setParameters, so it is the size the camera actually took.
        final Camera.Size readyPreview = ready.getParameters().getPreviewSize();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCameraOpened(ready, readyPreview, readyModes, readyFlash, readyZoom);
            }
        });
        // Enable the controls, then bring the open menu up to date.
        handler.sendEmptyMessage(2);
        // Queued behind the runnable above on the same handler, so these run after onCameraOpened.
        handler.sendEmptyMessage(3);
    }

    /**
     * The largest preview size with the picture's aspect ratio (any size when none has it).
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, Camera.Size picture) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        // For example, a 4000x3000 picture gives 1.333. A 1440x1080 preview matches it, and a
        // 1920x1080 one (1.778) does not.
        float ratio = picture == null ? 0f : (float) picture.width / picture.height;
        for (Camera.Size size : sizes) {
            boolean sameRatio = picture == null || Math.abs((float) size.width / size.height - ratio) < 0.01f;
            if (sameRatio && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // When no size has the ratio, the first size the camera lists is used.
        return best != null ? best : sizes.get(0);
    }

    private void onCameraOpened(Camera opened, Camera.Size preview, List<String> modes, String flashMode,
            boolean zoomable) {
        if (camera != opened) {
            // Released by onPause in the meantime.
            return;
        }
        previewSize = preview;
        flashModes = modes;
        if (flashMode != null) {
            currentPath = flashMode;
        }
        flashControl.setAvailableModes(flashModes);
        if (flashModes != null && flashModes.contains(currentPath)) {
            flashControl.setMode(currentPath);
        }
        zoomAvailable = zoomable;
        // Without zoom the toggle is off and the bar hidden (through onFocusChanged).
        menu.setToggleEnabled(zoomAvailable);
        zoomBar.setVisibility(zoomAvailable && zoomVisible ? View.VISIBLE : View.GONE);
        if (previewSize != null) {
            previewFrame.setAspectRatio((double) previewSize.width / previewSize.height);
        }
        startPreview();
        new CaptureModeWaiter(this);
    }

    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            // Without a surface the preview starts with no display. surfaceCreated attaches it
            // later.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
            // Stays false when the start fails, so the next call tries again.
            previewing = true;
        } catch (Exception e) {
            LogUtil.debug(TAG, e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                LogUtil.debug(TAG, e);
            }
            // Release runs even when stopping the preview failed.
            camera.release();
            camera = null;
        }
        // A reopened camera comes back with the saved flash mode: HDR is set up again.
        hdrReady = false;
        previewing = false;
        focusing = false;
        if (focusController != null) {
            focusController.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                // Allowed once after a preview started without a surface.
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                LogUtil.debug(TAG, e);
            }
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    // ----------------------------------------------------------------------------------- clicks

    @Override
    public void onClick(View v) {
        if (v == shutterButton) {
            onShutterClicked();
        } else if (v == albumButton) {
            Intent intent = new Intent(this, AlbumCollectionActivity.class);
            // Passes the mode the screen was opened with, not the menu mode in use.
            intent.putExtra("mode", getIntent().getIntExtra("mode", 0));
            startActivity(intent);
        } else if (v == optionsButton) {
            boolean show = optionsPanel.getVisibility() != View.VISIBLE;
            optionsPanel.setVisibility(show ? View.VISIBLE : View.GONE);
            optionsButton.setSelected(show);
            if (show) {
                updateOptions();
            }
        }
    }

    private void onShutterClicked() {
        if (camera == null || focusController == null) {
            return;
        }
        switch (cameraMode) {
        case 2:
            // Steady shot: shoot once the shake level settles.
            if (captureState == 1 || !focusController.isReady()) {
                return;
            }
            captureState = 1;
            steady = false;
            uiController.setEnabled(false);
            lastShakeLevel = shakeLevel + 2f;
            handler.removeCallbacks(steadyChecker);
            // The first steady check comes 300 ms after the tap.
            handler.postDelayed(steadyChecker, 300L);
            break;
        case 3:
            // Burst shoots while the shutter is held (BurstTouchListener).
            break;
        case 4:
            if (countingDown) {
                // A second tap stops the countdown.
                stopTimers();
                countingDown = false;
                captureState = 0;
                // Restores the delay chosen when the countdown started, not the second it reached.
                countdown.setSeconds(timerController.delay);
                uiController.setEnabled(true);
                refreshUi();
            } else if (captureState != 1 && focusController.isReady()) {
                countingDown = true;
                captureState = 1;
                // Kept so the picker can be reset to it when the countdown ends, stops or is
                // paused.
                timerController.delay = countdown.getSeconds();
                uiController.setEnabled(false);
                // The shutter stays enabled during the countdown so that a second tap can stop it.
                shutterButton.setEnabled(true);
                countdown.animateOut(null);
                handler.postDelayed(countdownRunnable, 1000L);
                refreshUi();
            }
            break;
        default:
            takeShot();
            break;
        }
    }

    /**
     * One shot with the current capture, at the current orientation and location.
     */
    private void takeShot() {
        if (camera == null || focusController == null || !focusController.isReady()) {
            return;
        }
        captureState = 1;
        uiController.setEnabled(false);
        focusIndicator.setVisibility(View.INVISIBLE);
        if (focusing) {
            // The tap focus is not waited for: the capture focuses itself if it must.
            camera.cancelAutoFocus();
            clearFocus(this);
        }
        applyRotation();
        focusController.takePicture(camera, orientation, location);
        if (focusController.isReady()) {
            // The capture refused the shot.
            captureState = 0;
            uiController.setEnabled(true);
        }
    }

    /**
     * Tap on the preview: focus there; in touch mode (6) the tap takes the picture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are always consumed. Only the finger lifting acts, and never during a capture.
        if (event.getAction() != MotionEvent.ACTION_UP || camera == null || captureState == 1) {
            return true;
        }
        if (cameraMode == 6) {
            takeShot();
            return true;
        }
        // The HDR camera has no tap to focus.
        if (focusing || cameraMode == 1) {
            return true;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusIndicator.getLayoutParams();
        // Centres the indicator on the tap, clamped at the left and top edges only.
        params.leftMargin = Math.max(0, (int) event.getX() - focusIndicator.getWidth() / 2);
        params.topMargin = Math.max(0, (int) event.getY() - focusIndicator.getHeight() / 2);
        focusIndicator.setLayoutParams(params);
        focusIndicator.setVisibility(View.VISIBLE);
        focusing = true;
        try {
            camera.autoFocus(new AutoFocusListener(this));
        } catch (RuntimeException e) {
            // A failed autofocus call clears the focus state, so the next tap can try again.
            focusing = false;
            focusIndicator.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    // ---------------------------------------------------------------------- capture callbacks

    public void onShutter() {
        focusIndicator.setVisibility(View.INVISIBLE);
    }

    public void onPictureSaved() {
        if (cameraMode == 3) {
            // Counts a burst's saved frames only. Other modes leave the counter alone.
            stepIndex++;
            LogUtil.debug(TAG, "burst frame " + stepIndex + " saved");
        }
    }

    public void onSingleShotTaken() {
        if (cameraMode == 3 && captureState == 1) {
            // Next frame while held; once released the checker only refreshes the preview.
            handler.post(stabilityChecker);
        }
    }

    public void onBracketShotsTaken() {
        pendingCapture = null;
        saveTask = new HdrPairTask().execute();
        handler.sendEmptyMessage(10);
    }

    /**
     * The shot's thumbnail: on the album button, and frozen over the preview until the shot is
     * done.
     */
    public void showThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        albumButton.setImageBitmap(bitmap);
        // A burst never freezes the preview between frames.
        if (captureState == 1 && cameraMode != 3) {
            handler.post(new BitmapUpdater(this, bitmap));
            handler.sendEmptyMessage(1);
            // The shot stays frozen for a moment before the live preview comes back.
            handler.sendEmptyMessageDelayed(5, 300L);
        }
    }

    public void updateAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /** Burst starts: the frames come from the stability checker posted by the touch listener. */
    void startBurst() {
        if (camera == null || focusController == null) {
            // Without a camera the burst ends at once, so the held shutter posts nothing more.
            stabilityChecker.ready = true;
            return;
        }
        captureState = 1;
        stepIndex = 0;
        uiController.setEnabled(false);
        shutterButton.setEnabled(true);
    }

    /**
     * The phone is still (steady shot), or the next burst frame is due.
     */
    void onSteady() {
        if (captureState != 1) {
            return;
        }
        if (cameraMode == 3) {
            // A burst frame is taken only while the shutter is held.
            if (!stabilityChecker.ready) {
                applyRotation();
                focusController.takePicture(camera, orientation, location);
            }
        } else if (cameraMode == 2) {
            steady = true;
            applyRotation();
            focusController.takePicture(camera, orientation, location);
            // The steady shot is taken once, as soon as the phone is still.
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Tells the camera how the phone is held and where it is, so that the JPEG it makes carries
     * that rotation and the location fix (EXIF), which the captures and the album read back.
     */
    private void applyRotation() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera 0 is the one Camera.open() opens.
            Camera.getCameraInfo(0, info);
            Camera.Parameters parameters = camera.getParameters();
            // Rounds the phone's angle to the nearest 90° and adds the sensor's angle. For
            // example, sensor 90 and phone 100 give (90 + 90) % 360 = 180. Sensor 90 and phone 320
            // give (90 + 360) % 360 = 90.
            parameters.setRotation((info.orientation + (orientation + 45) / 90 * 90) % 360);
            if (location != null) {
                parameters.setGpsLatitude(location.getLatitude());
                parameters.setGpsLongitude(location.getLongitude());
                parameters.setGpsAltitude(location.getAltitude());
                // Location time is in milliseconds, and the EXIF timestamp is in seconds.
                parameters.setGpsTimestamp(location.getTime() / 1000);
            } else {
                // Without a fix, earlier GPS data is removed rather than kept on the new shot.
                parameters.removeGpsData();
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, e);
        }
    }

    void onCountdownFinished() {
        countingDown = false;
        countdown.setSeconds(timerController.delay);
        countdown.animateIn();
        captureState = 0;
        takeShot();
    }

    /** Freezes the viewfinder on the shot while it is saved. */
    void stopPreview() {
        if (previewBitmap != null) {
            previewImage.setVisibility(View.VISIBLE);
        }
        focusIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * The shot is over once its capture is ready again; then the controls come back.
     */
    void finishCapture() {
        if (focusController != null && !focusController.isReady() && camera != null) {
            // Checks again every 10 ms until the capture is ready. Without a camera the shot ends
            // at once.
            handler.sendEmptyMessageDelayed(5, 10);
            return;
        }
        captureState = 0;
        steady = false;
        stabilityChecker.ready = true;
        uiController.setEnabled(true);
        refreshPreview(this);
        refreshUi();
    }

    /** Opens the compare screen with the bracket pair. */
    void processPending() {
        PictureInfo[] pair = (PictureInfo[]) pendingCapture;
        pendingCapture = null;
        // The task leaves an empty array when the pair could not be read, and then nothing opens.
        if (pair.length == 2 && !isFinishing()) {
            // The compare screen reads the pair from these static fields.
            HDRPreviewActivity.leftPicture = pair[0];
            HDRPreviewActivity.rightPicture = pair[1];
            Intent intent = new Intent(this, HDRPreviewActivity.class);
            intent.putExtra("from", 2);
            startActivity(intent);
        }
    }

    /**
     * Applies the flash mode to the camera and the shutter state to the UI.
     */
    public void refreshUi() {
        // A mode the camera does not list is never set.
        if (camera != null && flashModes != null && flashModes.contains(currentPath)) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // setParameters is called only when the mode really changes.
                if (!currentPath.equals(parameters.getFlashMode())) {
                    parameters.setFlashMode(currentPath);
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                LogUtil.debug(TAG, e);
            }
        }
        shutterButton.setSelected(countingDown);
        // During a capture the shutter stays enabled only to release a burst or to stop a
        // countdown.
        shutterButton.setEnabled(camera != null && (captureState != 1 || cameraMode == 3 || countingDown));
        if (cameraMode == 3 && captureState == 1 && stabilityChecker.ready) {
            // The burst was released: done once the frame in flight is saved.
            handler.sendEmptyMessage(5);
        }
    }

    /** Brings the open menu up to the current mode and zoom state. */
    void updateOptions() {
        menu.selectMode(cameraMode);
        menu.setHdrOn(zoomAvailable && zoomVisible);
    }

    /** HDR mode: the brackets are shot without flash. */
    void startHdr() {
        hdrReady = true;
        currentPath = Camera.Parameters.FLASH_MODE_OFF;
        flashControl.setMode(currentPath);
        flashControl.disableToggle();
        refreshUi();
    }

    private void stopTimers() {
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(steadyChecker);
        handler.removeCallbacks(stabilityChecker);
    }

    // ------------------------------------------------------------------ static helpers (parts)

    static void clearFocus(CameraActivity a) {
        a.focusing = false;
        a.focusIndicator.clearAnimation();
    }

    static void resetCaptureState(CameraActivity a) {
        a.captureState = 0;
        a.steady = false;
        a.pendingCapture = null;
        if (a.focusController != null) {
            a.focusController.reset();
        }
    }

    /** Drops the frozen shot and makes sure the live preview runs. */
    static void refreshPreview(CameraActivity a) {
        a.previewImage.setVisibility(View.GONE);
        a.previewBitmap = null;
        a.startPreview();
    }

    /** The menu's mode choice (the menu calls it a seek). */
    static void applyZoom(CameraActivity a, int mode) {
        // A mode change is refused during a capture. The menu is set back to the mode in use.
        if (a.captureState == 1 || mode == a.cameraMode) {
            a.updateOptions();
            return;
        }
        a.stopTimers();
        a.cameraMode = mode;
        // The shutter stays off while the new mode's capture is set up.
        a.shutterButton.setEnabled(false);
        new CaptureModeWaiter(a);
    }

    /** Keeps the better fix: the first, a newer one by two minutes, or a more accurate one. */
    static void updateLocation(CameraActivity a, Location fix) {
        if (fix == null) {
            return;
        }
        // For example, a fix three minutes newer always replaces the old one. A fix at least as
        // accurate replaces it at any age, even if it is older.
        if (a.location == null || fix.getTime() - a.location.getTime() > 120000L
                || fix.getAccuracy() <= a.location.getAccuracy()) {
            a.location = fix;
        }
    }

    // ---------------------------------------------------------------------------- controllers

    /**
     * Enables the controls around a capture, and sets up the UI and the capture of the mode.
     */
    final class UiController {

        void setEnabled(boolean enabled) {
            boolean open = enabled && camera != null;
            // The album button works even without a camera. The other controls need it open.
            shutterButton.setEnabled(open);
            albumButton.setEnabled(enabled);
            optionsButton.setEnabled(open);
            menu.setEnabled(open);
            zoomBar.setEnabled(open);
            // The flash toggle is never enabled in HDR mode, which shoots without flash.
            if (open && cameraMode != 1) {
                flashControl.enableToggle();
            } else {
                flashControl.disableToggle();
                flashControl.scheduleHide();
            }
        }

        void reset() {
            // Mode 1 shoots brackets, mode 5 a still, and every other mode single shots.
            switch (cameraMode) {
            case 1:
                focusController = new BracketCapture(CameraActivity.this, autoFocus);
                break;
            case 5:
                focusController = new StillCapture(CameraActivity.this, autoFocus);
                break;
            default:
                focusController = new SingleShotCapture(CameraActivity.this, autoFocus);
                break;
            }
            if (cameraMode != 1) {
                hdrReady = false;
            }
            frameMask.setVisibility(cameraMode == 5 ? View.VISIBLE : View.GONE);
            // Mode 5 sets the grid to a 1:1 ratio. The other modes pass 0.
            gridView.setRatio(cameraMode == 5 ? 1f : 0f);
            countdown.setVisibility(View.GONE);
            // Only a burst listens to the shutter being held.
            shutterButton.setOnTouchListener(cameraMode == 3 ? burstTouchListener : null);
            shutterButton.setSelected(false);
            // The HDR camera has no menu modes; the menu then shows none selected.
            menu.selectMode(cameraMode);
            setEnabled(true);
        }
    }

    /** Self-timer: shows the delay picker. */
    final class TimerController {
        /** The delay chosen when the countdown started. */
        int delay = 5;

        void start() {
            countdown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the bracket pair back from the collection once it is saved, and makes the two
     * screen-size thumbnails of the compare screen.
     */
    final class HdrPairTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Checks every 10 ms until the bracket capture reports it is done.
            while (!BracketCapture.done) {
                Utils.sleep(10);
            }
            // Stays empty unless the newest collection picture has exactly two paths and both
            // load.
            PictureInfo[] pair = new PictureInfo[0];
            try {
                CollectionPicture picture = PictureQuery.queryLatest(getApplicationContext());
                String[] paths = picture == null ? null : picture.getMultiPath();
                if (paths != null && paths.length == 2) {
                    pair = new PictureInfo[] { loadPicture(paths[0]), loadPicture(paths[1]) };
                }
            } catch (Exception e) {
                LogUtil.debug(TAG, e);
            }
            // Set last, so the UI thread only ever sees an empty array or a complete pair.
            pendingCapture = pair;
            return null;
        }
    }

    /**
     * A shot fitted to the screen and turned upright, with its orientation and stored size.
     */
    static PictureInfo loadPicture(String path) {
        int degree = ImageUtil.readImageDegree(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, with no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        boolean turned = degree % 180 != 0;
        int boxWidth = Math.max(1, App.screenWidth);
        // max(1, …) keeps the divisions below from dividing by zero. The content height is used
        // when it is known, otherwise the screen height.
        int boxHeight = Math.max(1, App.contentHeight > 0 ? App.contentHeight : App.screenHeight);
        options = new BitmapFactory.Options();
        // The shot is compared upright to the box. For example, a 4000x3000 shot turned 90° on a
        // 1080x1920 box gives min(3000/1080, 4000/1920) = min(2, 2) = 2.
        options.inSampleSize = Math.max(1, Math.min((turned ? height : width) / boxWidth,
                (turned ? width : height) / boxHeight));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (degree % 360 != 0) {
            Matrix m = new Matrix();
            m.setRotate(degree);
            // The thumbnail is turned upright, but its orientation is still recorded below.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        PictureInfo info = new PictureInfo();
        info.setPath(path);
        info.setOrientation(degree);
        info.setThumbnail(bitmap);
        // The file's stored size: full size, before sampling and rotation.
        info.setWidth(width);
        info.setHeight(height);
        return info;
    }
}
