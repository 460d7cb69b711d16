/*
 * Replacement for JCVideoPlayer's JCVideoPlayer (the library is not on a registry): called members
 * only, playing through Android's MediaPlayer (JCMediaManager). Its views are built in code; the
 * start button, its frame and the fullscreen button take the app's ids "start", "start_layout"
 * and "fullscreen" when the app's resources hold them.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A video player view: a surface with a start button, a top bar (title) and a bottom bar
 * (position, seek bar, duration, fullscreen). One video plays at a time in the process.
 */
public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int PROGRESS_INTERVAL_MS = 300;

    /** True once the user chose to play over mobile data; asked once a process. */
    protected static boolean mobileDataAllowed;
    /** The player that fills its activity's content, if any. */
    private static JCVideoPlayer fullscreenPlayer;

    public int currentState = CURRENT_STATE_NORMAL;
    /** The screen given to setUp, reported with each event. */
    public int currentScreen;
    public String url;
    public Object[] objects;
    /** When both are above 0 the view's height follows its width in this ratio. */
    public int widthRatio;
    public int heightRatio;

    public SurfaceView surfaceView;
    public View coverImageView;
    public ImageView thumbImageView;
    public ViewGroup topContainer;
    public TextView titleTextView;
    public ViewGroup bottomContainer;
    public TextView currentTimeTextView;
    public SeekBar progressBar;
    public TextView totalTimeTextView;
    public ImageView fullscreenButton;
    public ProgressBar bottomProgressBar;
    public ProgressBar loadingProgressBar;
    public ViewGroup startLayout;
    public ImageView startButton;

    private JCUserAction jcUserAction;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (currentState == CURRENT_STATE_PLAYING) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public JCVideoPlayer(Context context) {
        super(context);
        buildViews(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildViews(context);
    }

    private void buildViews(Context context) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        coverImageView = new View(context);
        coverImageView.setBackgroundColor(Color.BLACK);
        addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setOnClickListener(this);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        int pad = dp(8);
        LinearLayout top = new LinearLayout(context);
        top.setBackgroundColor(0x80000000);
        top.setPadding(pad, pad, pad, pad);
        titleTextView = newText(context);
        top.addView(titleTextView);
        topContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setBackgroundColor(0x80000000);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(pad, 0, 0, 0);
        currentTimeTextView = newText(context);
        bottom.addView(currentTimeTextView);
        progressBar = new SeekBar(context);
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);
        bottom.addView(progressBar, new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1));
        totalTimeTextView = newText(context);
        bottom.addView(totalTimeTextView);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setId(idNamed("fullscreen"));
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        fullscreenButton.setOnClickListener(this);
        bottom.addView(fullscreenButton);
        bottomContainer = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        bottomProgressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setMax(100);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2),
                Gravity.BOTTOM));
        loadingProgressBar = new ProgressBar(context);
        addView(loadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        startLayout = new FrameLayout(context);
        startLayout.setId(idNamed("start_layout"));
        startLayout.setOnClickListener(this);
        startButton = new ImageView(context);
        startButton.setId(idNamed("start"));
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        startLayout.addView(startButton, new LayoutParams(dp(48), dp(48)));
        addView(startLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateProgress();
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return text;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** The app's id of the given name, or a new id when the app has none. */
    private int idNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    /**
     * Sets the video and the screen and objects reported with events; objects[0], if any, is
     * the title. A view that was playing another video stops it.
     */
    public void setUp(String url, int screen, Object... objects) {
        JCMediaManager manager = JCMediaManager.instance();
        boolean playingThis = manager.owner == this && TextUtils.equals(this.url, url);
        if (manager.owner == this && !playingThis) {
            manager.release();
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null
                ? String.valueOf(objects[0]) : "");
        if (!playingThis) {
            setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        }
    }

    public void setJcUserAction(JCUserAction jcUserAction) {
        this.jcUserAction = jcUserAction;
    }

    /**
     * Tells the user action receiver of an event.
     */
    public void onEvent(int type) {
        if (jcUserAction != null) {
            jcUserAction.onEvent(type, url, currentScreen, objects);
        }
    }

    /**
     * Puts the view into a state: the start button shows pause while playing, and the progress
     * timer runs only while playing.
     */
    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (state == CURRENT_STATE_PLAYING) {
            startProgressTimer();
        } else {
            handler.removeCallbacks(progressUpdater);
            updateProgress();
        }
    }

    /**
     * Updates the position, duration and seek bar now, then every 300 ms while playing.
     */
    public void startProgressTimer() {
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void updateProgress() {
        MediaPlayer player = JCMediaManager.instance().owner == this
                ? JCMediaManager.instance().mediaPlayer : null;
        boolean started = player != null && (currentState == CURRENT_STATE_PLAYING
                || currentState == CURRENT_STATE_PAUSE || currentState == CURRENT_STATE_AUTO_COMPLETE);
        int position = started ? player.getCurrentPosition() : 0;
        int duration = started ? player.getDuration() : 0;
        int percent = currentState == CURRENT_STATE_AUTO_COMPLETE ? 100
                : duration > 0 ? (int) (position * 100L / duration) : 0;
        progressBar.setProgress(percent);
        bottomProgressBar.setProgress(percent);
        currentTimeTextView.setText(formatTime(position));
        totalTimeTextView.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Plays the video when it is a local file, the network is Wi-Fi or mobile data was allowed;
     * otherwise asks through showWifiDialog.
     */
    public void checkNetPlay() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("file") || url.startsWith("/") || mobileDataAllowed || onWifi()) {
            prepareVideo();
        } else {
            showWifiDialog();
        }
    }

    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Asks whether to play over mobile data; playing goes through prepareVideo.
     */
    public abstract void showWifiDialog();

    /**
     * Starts preparing the video; it plays once prepared.
     */
    protected void prepareVideo() {
        setUiWitStateAndScreen(CURRENT_STATE_PREPARING);
        JCMediaManager.instance().prepare(this, url);
    }

    /**
     * The video is ready: it starts playing.
     */
    public void onPrepared() {
        if (currentState != CURRENT_STATE_PREPARING) {
            return;
        }
        JCMediaManager.instance().mediaPlayer.start();
        setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
    }

    /**
     * The video played to its end; the media player is kept so it can start again.
     */
    public void onAutoCompletion() {
        setUiWitStateAndScreen(CURRENT_STATE_AUTO_COMPLETE);
        onEvent(JCUserAction.ON_AUTO_COMPLETE);
        if (fullscreenPlayer == this) {
            quitFullscreen();
        }
    }

    /**
     * The video could not be played: the media player is released.
     */
    public void onError(int what, int extra) {
        if (JCMediaManager.instance().owner == this) {
            JCMediaManager.instance().release();
        }
        setUiWitStateAndScreen(CURRENT_STATE_ERROR);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton || v == startLayout) {
            onStartClick();
        } else if (v == fullscreenButton) {
            if (fullscreenPlayer == this) {
                quitFullscreen();
            } else {
                enterFullscreen();
            }
        }
    }

    private void onStartClick() {
        MediaPlayer player = JCMediaManager.instance().owner == this
                ? JCMediaManager.instance().mediaPlayer : null;
        switch (currentState) {
            case CURRENT_STATE_NORMAL:
                onEvent(JCUserAction.ON_CLICK_START_ICON);
                checkNetPlay();
                break;
            case CURRENT_STATE_PLAYING:
                if (player == null) {
                    break;
                }
                onEvent(JCUserAction.ON_CLICK_PAUSE);
                player.pause();
                setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                if (player == null) {
                    break;
                }
                onEvent(JCUserAction.ON_CLICK_RESUME);
                player.start();
                setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                onEvent(JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
                checkNetPlay();
                break;
            case CURRENT_STATE_ERROR:
                onEvent(JCUserAction.ON_CLICK_START_ERROR);
                checkNetPlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Seeks to where the user left the seek bar.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MediaPlayer player = JCMediaManager.instance().mediaPlayer;
        if (JCMediaManager.instance().owner == this && (currentState == CURRENT_STATE_PLAYING
                || currentState == CURRENT_STATE_PAUSE)) {
            onEvent(JCUserAction.ON_SEEK_POSITION);
            player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / 100));
        }
        startProgressTimer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (JCMediaManager.instance().owner == this) {
            JCMediaManager.instance().mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (JCMediaManager.instance().owner == this) {
            JCMediaManager.instance().mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullscreenPlayer != this && widthRatio > 0 && heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * heightRatio / widthRatio;
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Moves this view over its activity's whole content.
     */
    public void enterFullscreen() {
        Activity activity = findActivity(getContext());
        if (fullscreenPlayer != null || activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        fullscreenPlayer = this;
        onEvent(JCUserAction.ON_ENTER_FULLSCREEN);
    }

    /**
     * Puts this view back where it was before enterFullscreen.
     */
    public void quitFullscreen() {
        if (fullscreenPlayer != this) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        fullscreenPlayer = null;
        onEvent(JCUserAction.ON_QUIT_FULLSCREEN);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Stops the video playing, if any, and puts its view back in the normal state.
     */
    public static void releaseAllVideos() {
        JCVideoPlayer owner = JCMediaManager.instance().owner;
        if (fullscreenPlayer != null) {
            fullscreenPlayer.quitFullscreen();
        }
        JCMediaManager.instance().release();
        if (owner != null) {
            owner.setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        }
    }

    /**
     * Handles the back key: leaves fullscreen and returns true, or returns false when no player
     * is fullscreen.
     */
    public static boolean backPress() {
        if (fullscreenPlayer == null) {
            return false;
        }
        fullscreenPlayer.quitFullscreen();
        return true;
    }

    /**
     * An accelerometer listener: turning the device sideways while a video plays puts its player
     * fullscreen, and turning it upright again takes it back.
     */
    public static class JCAutoFullscreenListener implements SensorEventListener {
        /** Gravity along an axis above this (m/s²) means the device lies along that axis. */
        private static final float ALONG_AXIS = 7f;
        private static final long MIN_INTERVAL_MS = 2000;
        private long lastChange;

        @Override
        public void onSensorChanged(SensorEvent event) {
            JCVideoPlayer player = JCMediaManager.instance().owner;
            long now = SystemClock.uptimeMillis();
            if (player == null || player.currentState != CURRENT_STATE_PLAYING
                    || now - lastChange < MIN_INTERVAL_MS) {
                return;
            }
            if (Math.abs(event.values[0]) > ALONG_AXIS && fullscreenPlayer == null) {
                player.enterFullscreen();
                lastChange = now;
            } else if (Math.abs(event.values[1]) > ALONG_AXIS && fullscreenPlayer == player) {
                player.quitFullscreen();
                lastChange = now;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
