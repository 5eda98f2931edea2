/*
 * Stand-in for libVLC's Java API (org.videolan.libvlc.MediaPlayer): a plain stand-in for the
 * native media engine, with no decoding and no rendering. It keeps the state it is given (media,
 * playing, time, aspect ratio, scale, audio track, views, window size) and logs each call and
 * each event under the tag "LibVLC-stub" so a run can be read.
 *
 * Events reach the EventListener on the main looper, as libVLC's do:
 * - setMedia: MediaChanged (an opened media is stopped first).
 * - play: on the first play of the media Opening, Buffering, then Playing; after a pause only
 *   Playing. While playing, the clock runs: TimeChanged every second, and EndReached (playing
 *   stops) when the time reaches the media's length. A media whose URI has no scheme cannot be
 *   opened: Opening, then EncounteredError.
 * - pause: Paused. stop: Stopped (time back to 0). setTime / setPosition: TimeChanged.
 * Time runs in ms from 0 to the media's length (the URI's `length` parameter, else 90 minutes,
 * see Media); the position is time / length, and setTime clamps to 0..length.
 *
 * Once a media is opened (played and not stopped or ended) the player knows its tracks:
 * getAudioTracks gives libVLC's "Disable" entry (id -1) plus the tracks named in the media URI's
 * `audio` query parameter, comma-separated (http://host/ch.ts?audio=English,Arabic gives 1
 * "English" and 2 "Arabic"; the first is selected on opening); getCurrentVideoTrack gives the
 * media's 1280x720 track, and views attached to getVLCVout() get onNewVideoLayout with its size.
 * Before that, both give null, as libVLC does.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

public class MediaPlayer {
    private static final long TICK = 1000;

    public static class Event extends VLCEvent {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;

        Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean opened;
    private boolean playing;
    private long time;
    private long tickedAt;
    private String aspectRatio;
    private float scale;
    private int audioTrack = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
            if (time >= media.length) {
                playing = false;
                opened = false;
                send(Event.EndReached, "EndReached");
            } else {
                send(Event.TimeChanged, "TimeChanged");
                handler.postDelayed(this, TICK);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        log("new MediaPlayer");
    }

    public void setEventListener(EventListener listener) {
        log("setEventListener " + listener);
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        log("setMedia " + media.uri);
        stop();
        this.media = media;
        send(Event.MediaChanged, "MediaChanged");
    }

    public Media getMedia() {
        log("getMedia");
        return media;
    }

    public void play() {
        log("play");
        if (media == null || playing)
            return;
        boolean opening = !opened;
        if (opening) {
            send(Event.Opening, "Opening");
            if (media.uri.getScheme() == null) {
                send(Event.EncounteredError, "EncounteredError");
                return;
            }
            opened = true;
            time = 0;
            audioTrack = media.audioTracks.length > 0 ? 1 : -1;
            send(Event.Buffering, "Buffering");
        }
        playing = true;
        tickedAt = SystemClock.uptimeMillis();
        send(Event.Playing, "Playing");
        if (opening)
            vout.layout();
        handler.postDelayed(tick, TICK);
    }

    public void pause() {
        log("pause");
        if (!playing)
            return;
        advance();
        playing = false;
        handler.removeCallbacks(tick);
        send(Event.Paused, "Paused");
    }

    public void stop() {
        log("stop");
        if (!opened)
            return;
        playing = false;
        opened = false;
        time = 0;
        handler.removeCallbacks(tick);
        send(Event.Stopped, "Stopped");
    }

    public boolean isPlaying() {
        log("isPlaying");
        return playing;
    }

    public void release() {
        log("release");
        handler.removeCallbacksAndMessages(null);
        listener = null;
        playing = false;
        opened = false;
    }

    /** Time in ms, as of the last clock tick, seek, pause or stop. */
    public long getTime() {
        log("getTime");
        return time;
    }

    public void setTime(long time) {
        log("setTime " + time);
        if (!opened)
            return;
        this.time = Math.max(0, Math.min(time, media.length));
        tickedAt = SystemClock.uptimeMillis();
        send(Event.TimeChanged, "TimeChanged");
    }

    public float getPosition() {
        log("getPosition");
        return media != null ? (float) time / media.length : 0;
    }

    public void setPosition(float position) {
        log("setPosition " + position);
        if (opened)
            setTime((long) (position * media.length));
    }

    public void setAspectRatio(String aspect) {
        log("setAspectRatio " + aspect);
        aspectRatio = aspect;
    }

    public void setScale(float scale) {
        log("setScale " + scale);
        this.scale = scale;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        log("getCurrentVideoTrack");
        return opened ? media.videoTrack : null;
    }

    public TrackDescription[] getAudioTracks() {
        log("getAudioTracks");
        if (!opened)
            return null;
        TrackDescription[] tracks = new TrackDescription[media.audioTracks.length + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < media.audioTracks.length; i++)
            tracks[i + 1] = new TrackDescription(i + 1, media.audioTracks[i]);
        return tracks;
    }

    /** Selects the track with this id; false for an id the opened media does not have. */
    public boolean setAudioTrack(int index) {
        log("setAudioTrack " + index);
        if (!opened || (index != -1 && (index < 1 || index > media.audioTracks.length)))
            return false;
        audioTrack = index;
        return true;
    }

    /** Moves the clock on by the time played since it was last read. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing)
            time = Math.min(time + now - tickedAt, media.length);
        tickedAt = now;
    }

    private void send(int type, String name) {
        final Event event = new Event(type);
        log("event " + name);
        handler.post(() -> {
            if (listener != null)
                listener.onEvent(event);
        });
    }

    private void log(String call) {
        Log.i(LibVLC.TAG, "MediaPlayer." + call + " [media=" + (media != null ? media.uri : null)
                + " opened=" + opened + " playing=" + playing + " time=" + time
                + " aspect=" + aspectRatio + " scale=" + scale + " audioTrack=" + audioTrack + "]");
    }

    private class Vout implements IVLCVout {
        private View videoView;
        private View subtitlesView;
        private OnNewVideoLayoutListener layoutListener;
        private int width;
        private int height;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
            logVout("setVideoView " + videoSurfaceView);
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
            videoView = videoTextureView;
            logVout("setVideoView " + videoTextureView);
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            subtitlesView = subtitlesSurfaceView;
            logVout("setSubtitlesView " + subtitlesSurfaceView);
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
            logVout("attachViews " + onNewVideoLayoutListener);
            layout();
        }

        @Override
        public void detachViews() {
            layoutListener = null;
            videoView = null;
            subtitlesView = null;
            logVout("detachViews");
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
            logVout("setWindowSize " + width + "x" + height);
        }

        /** No callback can be added in this stand-in (the callers add none), so this only logs. */
        @Override
        public void removeCallback(Callback callback) {
            logVout("removeCallback " + callback);
        }

        /** Reports the opened media's video size to the attached views, as the video output does. */
        void layout() {
            if (!opened)
                return;
            final Media.VideoTrack track = media.videoTrack;
            handler.post(() -> {
                if (layoutListener != null)
                    layoutListener.onNewVideoLayout(this, track.width, track.height, track.width, track.height, track.sarNum, track.sarDen);
            });
        }

        private void logVout(String call) {
            Log.i(LibVLC.TAG, "IVLCVout." + call + " [video=" + videoView + " subtitles=" + subtitlesView
                    + " attached=" + (layoutListener != null) + " window=" + width + "x" + height + "]");
        }
    }
}
