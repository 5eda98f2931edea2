/*
 * Plays a stream URL passed in the intent with libVLC, drawing into SurfaceViews inflated from
 * stubs and sized to the display. onCreate builds libVLC and the player and routes the buttons,
 * seek bar and keys through one click dispatcher. onResume attaches the views, registers a layout
 * listener and starts playback. onPause stores the position in preferences and tears everything
 * down through releasePlayer, after which onResume builds a new libVLC and player. Player events
 * come back through PlayerEventHandler, which updates the play icon, seek bar and time text,
 * restores the saved position on first play and finishes the activity when the media ends.
 */
package ps.intro.zuzu.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

import ps.intro.iptvupdate.ApkUrlBuilder;
import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;

/**
 * The activity is its own click listener for most controls, and its own vout callback and
 * video-layout listener; attachViews in onResume registers it for both.
 */
public class VlcVideoActivity extends Activity implements View.OnClickListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    private FrameLayout rootLayout;
    private MediaPlayer mediaPlayer;
    private FrameLayout backwardButton, forwardButton, playPauseButton;
    private ImageView playPauseIcon;
    private SeekBar seekBar;
    private TextView timeText;
    private ProgressBar progressBar;

    private ImageView topShadow, bottomShadow, centerOverlay, posterImage;
    private TextView channelNameText, titleText, subtitlesText;
    private ImageButton volumeUpButton, volumeDownButton, muteButton;
    private Handler handler = new Handler();
    /**
     * Pixel size of the display, read once in onCreate; every resize uses these values, not the
     * video's size.
     */
    private int screenWidth, screenHeight;
    private AudioManager audioManager;

    private boolean initialized = false;
    private String movieUrl;

    ApkUrlBuilder volumeController = new ApkUrlBuilder();

    /**
     * Set true when the controller is shown and false when it is hidden, either by a tap or by a
     * delayed hide runnable.
     */
    private boolean controlsVisible = false;

    private boolean isFullscreen = false;
    private boolean isLoading = false;

    private LinearLayout controllerLayout;

    private FrameLayout videoSurfaceFrame = null;
    private SurfaceView videoSurface = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView videoTextureView = null;
    private View currentVideoView = null;
    /**
     * Created on the main thread, so posted runnables run there; it is used to collapse layout
     * changes into one resize.
     */
    private final Handler mainHandler = new Handler();

    private View.OnLayoutChangeListener layoutChangeListener = null;
    private LibVLC libVlc = null;

    /**
     * Scale modes for applyVideoScale; aspectMode picks which one applies.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    /**
     * Static, so the chosen mode is shared by every instance for the life of the process; it
     * starts at 16:9.
     */
    private static int aspectMode = SURFACE_16_9;
    private int videoWidth;
    private int videoHeight;
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    private int sarNumerator = 0;
    private int sarDenominator = 0;

    /**
     * onResume replaces this with a new handler after a release, which resets its restore flag.
     */
    private MediaPlayer.EventListener playerEventListener = new PlayerEventHandler(this);

    /**
     * Turns aspectMode into a libVLC aspect-ratio string and scale factor; scale 0 leaves the
     * sizing to libVLC's own fit to the window, and a null ratio keeps the video's own ratio.
     */
    private void applyVideoScale(int screenWidth, int screenHeight) {
        if (aspectMode == SURFACE_BEST_FIT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        } else if (aspectMode == SURFACE_FIT_SCREEN || aspectMode == SURFACE_FILL) {
            Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
            Log.i("STEP", "BEFORE");
            // Fit and fill need the track's size and orientation; with no video track yet nothing
            // changes, and a later resize runs this again.
            if (vtrack == null)
                return;
            Log.i("STEP", "AFTER");

            // These two orientations mean the picture is turned a quarter turn, so its width and
            // height trade places.
            final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                    || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;

            if (aspectMode == SURFACE_FIT_SCREEN) {
                int videoW = vtrack.width;
                int videoH = vtrack.height;
                Log.i("STEP", videoW + " : " + videoH);


                if (videoSwapped) {
                    int swap = videoW;
                    videoW = videoH;
                    videoH = swap;
                }

                // video width corrected by the sample aspect ratio
                float sarWidth;

                // The width is computed in integer arithmetic before it becomes a float; for
                // example 720x576 with SAR 16:15 gives 720*16/15 = 768.
                if (vtrack.sarNum != vtrack.sarDen)
                    sarWidth = videoW * vtrack.sarNum / vtrack.sarDen;
                else {
                    sarWidth = videoW;

                }

                float displayAspectRatio = (float) screenWidth / screenHeight;
                float scale;
                // For a 1920x1080 screen (ratio about 1.78) and a 768x576 corrected video (1.33),
                // the screen is wider, so scale = 1920/768 = 2.5: the width fills the screen and
                // the scaled height of 1440 runs past the 1080 screen.
                if (displayAspectRatio >= sarWidth / videoH)
                    scale = screenWidth / sarWidth;
                else
                    scale = (float) screenHeight / videoH;
                mediaPlayer.setScale(scale);
                mediaPlayer.setAspectRatio(null);
            } else {
                // Fill forces the aspect ratio to the screen's own, such as "1920:1080", reversed
                // for a turned track, so the picture stretches to the window.
                mediaPlayer.setScale(0);
                if (videoSwapped)
                    mediaPlayer.setAspectRatio("" + screenHeight + ":" + screenWidth);
                else {
                    mediaPlayer.setAspectRatio("" + screenWidth + ":" + screenHeight);
                }
            }
        } else {
            // 16:9 and 4:3 force a ratio and let libVLC fit it; original uses scale 1, one video
            // pixel per screen pixel. Any other value leaves the player unchanged.
            switch (aspectMode) {
                case SURFACE_16_9:
                    mediaPlayer.setAspectRatio("16:9");
                    mediaPlayer.setScale(0);
                    break;
                case SURFACE_4_3:
                    mediaPlayer.setAspectRatio("4:3");
                    mediaPlayer.setScale(0);
                    break;
                case SURFACE_ORIGINAL:
                    mediaPlayer.setAspectRatio(null);
                    mediaPlayer.setScale(1);
                    break;
            }

        }
    }

    /**
     * Sets the vout window, the video view and its frame to the display size held in screenWidth
     * and screenHeight, then reapplies the scale mode. The arguments are not read, so the onResume
     * call with 0, 0 still uses the display size.
     */
    private void resizeVideo(int screenWidth, int screenHeight) {
        Log.i("DIMES", screenWidth + " : " + screenHeight);
        int currentWidth = this.screenWidth;
        int currentHeight = this.screenHeight;
        // A zero side gives a zero product; the method returns before the player or the views are
        // touched.
        if (currentWidth * currentHeight == 0) {
            Log.e("VideoActivity", "Invalid surface size");
            return;
        }
        mediaPlayer.getVLCVout().setWindowSize(currentWidth, currentHeight);
        ViewGroup.LayoutParams lp = currentVideoView.getLayoutParams();
        lp.width = this.screenWidth;
        lp.height = this.screenHeight;
        currentVideoView.setLayoutParams(lp);

        // This cast requires the frame's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) videoSurfaceFrame.getLayoutParams();
        frameParams.width = this.screenWidth;
        frameParams.height = this.screenHeight;
        videoSurfaceFrame.setLayoutParams(frameParams);

        applyVideoScale(currentWidth, currentHeight);

    }

    /**
     * libVlc becomes null here, so a second call returns at once; the mediaPlayer field still
     * points at the released player until onResume replaces it.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        // Stop and detach the views before releasing the player and then libVLC, so the output
        // no longer draws into surfaces that are going away.
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        // Removing the listener keeps layout changes from resizing against the released player;
        // onResume adds it again.
        videoSurfaceFrame.removeOnLayoutChangeListener(layoutChangeListener);
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Stops any current playback, builds a Media from the URL and starts it; libVlc and
     * mediaPlayer must already exist, as onCreate and onResume make them.
     */
    public void playMedia(String url) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        Media media = new Media(libVlc, Uri.parse(url));
        mediaPlayer.setMedia(media);
        media.release();

        mediaPlayer.play();
    }


    @Override
    public void onClick(View view) {

        // Clicks on the decorative overlays and the root layout do nothing.
        if (view == topShadow || view == bottomShadow || view == centerOverlay || view == rootLayout)
            return;

        // A tap on the video toggles the controller; showing it also schedules a hide after 5 s,
        // which uses INVISIBLE where the toggle uses GONE.
        if (view == videoSurfaceFrame) {
            if (controlsVisible) {
                controllerLayout.setVisibility(View.GONE);
                controlsVisible = false;
            } else {
                controllerLayout.setVisibility(View.VISIBLE);
                controlsVisible = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controllerLayout.setVisibility(View.INVISIBLE);
                        controlsVisible = false;
                    }
                }, 5000);
            }

        } else if (view == backwardButton) {
            // setTime takes milliseconds, so the back and forward buttons move 60 000 ms, one
            // minute.
            mediaPlayer.setTime(mediaPlayer.getTime() - 1000 * 60);

        } else if (view == forwardButton) {
            mediaPlayer.setTime(mediaPlayer.getTime() + 1000 * 60);

        } else if (view == volumeUpButton) {
            try {
                // adjustVolume acts on the stream Android treats as active and plays the feedback
                // sound; any exception is ignored, as it is for the other two volume buttons.
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
            }
        } else if (view == volumeDownButton) {
            try {
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
            }
        } else if (view == muteButton) {
            try {
                audioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_vlc);
        super.onCreate(savedInstanceState);

        channelNameText = findViewById(R.id.txt_channel_name);
        rootLayout = findViewById(R.id.root);
        rootLayout.setOnClickListener(this);
        progressBar = findViewById(R.id.videoProgressBar);

        playPauseButton = findViewById(R.id.play_pause);
        backwardButton = findViewById(R.id.backward);
        backwardButton.setOnClickListener(this);
        forwardButton = findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);

        playPauseIcon = findViewById(R.id.img_play_pause);
        // Toggles on the player's current state; the icon changes later, in the Playing and Paused
        // events, not here.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else
                    mediaPlayer.play();
            }
        });
        subtitlesText = findViewById(R.id.txt_subtitles);
        timeText = findViewById(R.id.txt_time);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the time text jumps to 8 000 ms, 8 seconds into the media.
                mediaPlayer.setTime(8000);
            }
        });

        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds, since the Playing event sets the max to the
                // duration and TimeChanged sets progress from getTime; the seek runs only when the
                // user lets go.
                mediaPlayer.setTime(seekBar.getProgress());
                Log.i("Progressss", "" + seekBar.getProgress());
            }
        });

        audioManager = (AudioManager) getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        volumeUpButton = findViewById(R.id.btn_volup);
        volumeUpButton.setOnClickListener(this);

        volumeDownButton = findViewById(R.id.btn_voldown);
        volumeDownButton.setOnClickListener(this);

        muteButton = findViewById(R.id.btn_voloff);
        muteButton.setOnClickListener(this);

        controllerLayout = findViewById(R.id.media_controller);
        // Hides the controller 8 s after the screen is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controllerLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
            }
        }, 8000);

        titleText = findViewById(R.id.txt_title);
        posterImage = findViewById(R.id.image);
        titleText.setText(getIntent().getStringExtra("VIDEO_TITLE"));
        String posterUrl = getIntent().getStringExtra("POSTER_URL");
        // Glide loads the poster only when the URL is present and not blank.
        if (posterUrl != null && posterUrl.trim().length() > 0) {

            Glide.with(this)
                    .load(posterUrl)

                    .into(posterImage);
        }

        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv"); // verbosity

        // The single option turns on verbose libVLC logging; onResume builds the same option list.
        libVlc = new LibVLC(this, options);
        // The same preference value goes in both arguments; a missing key gives an empty string.
        libVlc.setUserAgent(AppPrefs.getPreferences(this).getString("SP_USER_AGENT", ""), AppPrefs.getPreferences(this).getString("SP_USER_AGENT", ""));
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(playerEventListener);
        videoSurfaceFrame = findViewById(R.id.video_surface_frame);
        videoSurface = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();
        subtitlesSurface = (SurfaceView) ((ViewStub) findViewById(R.id.subtitles_surface_stub)).inflate();
        // The subtitles surface is layered over the video surface with a translucent format, so
        // only subtitle pixels cover the picture.
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // resizeVideo sizes whatever view this holds.
        currentVideoView = videoSurface;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Display size in pixels, used by every later resize.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        videoSurfaceFrame.setOnClickListener(this);

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Media keys click the matching buttons, so they share the click handling; every key,
        // handled or not, is then passed to super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                backwardButton.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                forwardButton.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playPauseButton.performClick();
                break;
            // The D-pad center only shows the controller and hides it again after 8 s.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                controllerLayout.setVisibility(View.VISIBLE);
                controlsVisible = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controllerLayout.setVisibility(View.INVISIBLE);
                        controlsVisible = false;
                    }
                }, 8000);
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Stores the layout libVLC reports, then resizes; the resize itself works from the display
        // size.
        videoWidth = width;
        videoHeight = height;
        this.visibleHeight = visibleHeight;
        this.visibleWidth = visibleWidth;
        sarNumerator = sarNum;
        sarDenominator = sarDen;
        resizeVideo(videoWidth, videoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }


    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Saves the playback position and releases the player.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            // getPosition is a fraction from 0 to 1 of the media length, saved under "lsp_" plus
            // MOVIE_ID (0 when missing); any exception while saving or releasing is swallowed, so
            // the pause still finishes.
            AppPrefs.getPreferences(this).edit().putFloat("lsp_" + getIntent().getIntExtra("MOVIE_ID", 0), mediaPlayer.getPosition()).apply();
            releasePlayer();
        } catch (Exception e) {
        }
    }

    /**
     * Attaches the video views and starts playing the movie URL.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a return replays the same URL.
        movieUrl = getIntent().getStringExtra("MOVIE_URL");
        Log.e("MOVIE_URL", "" + movieUrl);
        // A pause released libVLC and its player, so a return makes them again as onCreate does,
        // with a new event handler that restores the position saved on pause.
        if (libVlc == null) {
            libVlc = new LibVLC(this, new ArrayList<>(Collections.singletonList("-vvv")));
            libVlc.setUserAgent(AppPrefs.getPreferences(this).getString("SP_USER_AGENT", ""), AppPrefs.getPreferences(this).getString("SP_USER_AGENT", ""));
            mediaPlayer = new MediaPlayer(libVlc);
            playerEventListener = new PlayerEventHandler(this);
            mediaPlayer.setEventListener(playerEventListener);
        }
        // onCreate sets videoSurface, so after it the video goes to the SurfaceView and subtitles
        // to the overlay surface.
        IVLCVout vout = mediaPlayer.getVLCVout();
        if (videoSurface != null) {
            vout.setVideoView(videoSurface);
            if (subtitlesSurface != null)
                vout.setSubtitlesView(subtitlesSurface);
        } else {
            vout.setVideoView(videoTextureView);
        }
        // Passing this registers the activity as the layout listener, so onNewVideoLayout runs
        // once libVLC knows the video size.
        vout.attachViews(this);
        // The listener is created once and registered on the video frame while the screen shows.
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        resizeVideo(screenWidth, screenHeight);
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds counts; removing the pending runnable before
                    // posting folds several changes in one layout pass into a single resize on the
                    // main thread.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        mainHandler.removeCallbacks(layoutRunnable);
                        mainHandler.post(layoutRunnable);
                    }
                }
            };
        }
        videoSurfaceFrame.addOnLayoutChangeListener(layoutChangeListener);
        // Sizes the views at once, before playback starts.
        resizeVideo(0, 0);
        // Starts from the beginning; the Playing event then seeks to the saved position.
        playMedia(movieUrl);
    }


    /**
     * Receives libVLC player events and updates the screen's controls; the weak reference
     * only guards the finish call.
     */
    private class PlayerEventHandler implements MediaPlayer.EventListener {
        /**
         * Held weakly and read only for the finish call at end of media.
         */
        private WeakReference<VlcVideoActivity> activityRef;

        public PlayerEventHandler(VlcVideoActivity activity) {
            activityRef = new WeakReference<VlcVideoActivity>(activity);
        }

        /**
         * True until the first Playing event restores the saved position; since onResume makes a
         * new handler, the restore happens once after each resume.
         */
        private boolean restorePending = true;


        @Override
        public void onEvent(VLCEvent vlcEvent) {
            handleEvent((MediaPlayer.Event) vlcEvent);
        }

        public void handleEvent(final MediaPlayer.Event event) {
            final VlcVideoActivity activity = activityRef.get();

            switch (event.type) {
                case MediaPlayer.Event.MediaChanged:
                    break;
                case MediaPlayer.Event.Opening:
                    break;
                case MediaPlayer.Event.Buffering:
                    break;
                case MediaPlayer.Event.EncounteredError:
                    break;
                case MediaPlayer.Event.Playing:
                    progressBar.setVisibility(View.GONE);
                    playPauseIcon.setBackgroundResource(R.drawable.pause_button);
                    // The seek bar works in milliseconds, matching setTime and getTime.
                    seekBar.setMax((int) mediaPlayer.getMedia().getDuration());
                    if (restorePending) {
                        restorePending = false;
                        // Reads the "pref" file that AppPrefs writes to in onPause; a missing key
                        // gives 0, i.e. start from the beginning.
                        SharedPreferences prefs = VlcVideoActivity.this.getSharedPreferences("pref", Context.MODE_APPEND);
                        // The stored value is a fraction, so setPosition(0.5f) would resume
                        // halfway through.
                        float startAt = prefs.getFloat("lsp_" + VlcVideoActivity.this.getIntent().getIntExtra("MOVIE_ID", 0), 0);
                        mediaPlayer.setPosition(startAt);
                    }
                    break;
                case MediaPlayer.Event.Paused:
                    playPauseIcon.setImageResource(android.R.color.transparent);
                    playPauseIcon.setBackgroundResource(R.drawable.play_button);
                    break;
                case MediaPlayer.Event.Stopped:
                    playPauseIcon.setImageResource(android.R.color.transparent);
                    playPauseIcon.setBackgroundResource(R.drawable.play_button);
                    break;
                case MediaPlayer.Event.TimeChanged:
                    // Example: time 3 725 000 ms gives gTotal 3725, gMinute 62 and seconds 5, then
                    // hr 1 and gMinute 2, so "1:2:5"; times up to 1000 ms stay "0:0:0", and fields
                    // are not zero-padded.
                    seekBar.setProgress((int) mediaPlayer.getTime());
                    long time = mediaPlayer.getTime();
                    String gTime = "0:0:0";
                    if (time > 1000) {
                        long gTotal = time / 1000;

                        if (gTotal > 59) {
                            long gMinute = gTotal / 60;
                            int seconds = (int) (gTotal - (gMinute * 60));
                            if (gMinute > 59) {
                                long hr = gMinute / 60;
                                gMinute = gMinute - hr * 60;
                                gTime = hr + ":" + gMinute + ":" + seconds;

                            } else {
                                gTime = "0:" + gMinute + ":" + seconds;
                            }

                        } else {
                            gTime = "0:0:" + gTotal;
                        }
                    }
                    // Example: a duration of 5 400 000 ms gives tTime 5400, tM 90, tH 1, m 30 and
                    // s 0, so the text ends " / 1:30:0".
                    long tTime = mediaPlayer.getMedia().getDuration() / 1000;
                    long tM = tTime / 60;
                    long tH = tM / 60;
                    long m = tM - tH * 60;
                    long s = tTime - tM * 60;
                    gTime += " / " + tH + ":" + m + ":" + s;
                    timeText.setText(gTime);

                    break;
                case MediaPlayer.Event.EndReached:
                    // Closes the screen when the media ends; onPause then saves the position and
                    // releases the player.
                    activity.finish();
                    break;
            }
        }
    }


}
