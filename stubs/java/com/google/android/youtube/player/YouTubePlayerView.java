/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain stand-in that plays
 * nothing. initialize() succeeds at once, handing the listener a player whose loadVideo logs the
 * video id (tag "YouTube-stub") and shows it in a TextView, the view's only child (getChildAt(0)).
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private static final String TAG = "YouTube-stub";

    private final TextView videoText;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoText = new TextView(context);
        addView(videoText);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        Log.i(TAG, "initialize key=" + developerKey);
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                Log.i(TAG, "loadVideo " + videoId);
                videoText.setText(videoId);
            }
        }, false);
    }
}
