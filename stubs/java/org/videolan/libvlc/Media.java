/*
 * Stand-in for libVLC's Java API (org.videolan.libvlc.Media): a plain stand-in, no decoding or
 * rendering. A media keeps its URI and reads what a real engine would learn from the stream
 * from the URI's query parameters instead:
 * - `length`: the duration in ms (e.g. http://host/movie.mp4?length=600000); without it the
 *   media lasts DEFAULT_LENGTH (90 minutes).
 * - `audio`: the audio track names, comma-separated (e.g. http://host/ch.ts?audio=English,Arabic
 *   gives tracks 1 "English" and 2 "Arabic"; MediaPlayer adds libVLC's "Disable" entry, id -1).
 * Every media has one video track of 1280x720 with square pixels, upright. A media needs a
 * libVLC that is not released.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class Media {
    static final long DEFAULT_LENGTH = 90 * 60 * 1000;

    final Uri uri;
    final long length;
    final String[] audioTracks;
    final VideoTrack videoTrack = new VideoTrack(1280, 720);

    public static class VideoTrack {
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }

        public final int width;
        public final int height;
        public final int sarNum = 1;
        public final int sarDen = 1;
        public final int orientation = Orientation.TopLeft;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null || libVLC.released)
            throw new IllegalStateException("LibVLC is not valid");
        this.uri = uri;
        String lengthParameter = uri.getQueryParameter("length");
        length = lengthParameter != null ? Long.parseLong(lengthParameter) : DEFAULT_LENGTH;
        String audio = uri.getQueryParameter("audio");
        audioTracks = TextUtils.isEmpty(audio) ? new String[0] : audio.split(",");
        Log.i(LibVLC.TAG, "Media " + uri + " length=" + length + " audio=" + TextUtils.join(",", audioTracks));
    }

    /** Duration in ms. */
    public long getDuration() {
        return length;
    }

    public void release() {
        Log.i(LibVLC.TAG, "Media.release " + uri);
    }
}
