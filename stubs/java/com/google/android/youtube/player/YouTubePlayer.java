/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer: a plain stand-in that plays
 * nothing. YouTubePlayerView hands one out; loadVideo logs the video id and shows it.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideo(String videoId);
}
