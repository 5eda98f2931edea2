/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, the activity that hosts a
 * YouTubePlayerView. A plain stand-in: the stand-in view needs no lifecycle from its activity,
 * so this is only the base class the caller extends.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
