/*
 * Stand-in for libVLC's Java API (org.videolan.libvlc.IVLCVout): a plain stand-in, no decoding
 * or rendering. MediaPlayer's implementation keeps the views and window size it is given and,
 * while attached, reports the video layout (see MediaPlayer) once a media is opened.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void setWindowSize(int width, int height);

    void removeCallback(Callback callback);
}
