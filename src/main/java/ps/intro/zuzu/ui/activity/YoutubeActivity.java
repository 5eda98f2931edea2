/*
 * Shows a YouTube video whose VIDEO_ID comes from the intent, loading it as soon as the player
 * view initializes. On a failure the user can fix, the library's error dialog opens with request
 * code 1, and a result with that code starts initialization again; any other failure only shows a
 * toast.
 */
package ps.intro.zuzu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import ps.intro.iptvupdate.R;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    YouTubePlayerView playerView;
    String developerKey = "YOUR_YOUTUBE_API_KEY";
    String logTag = "YoutubeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        playerView.initialize(developerKey, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        String videoId = getIntent().getExtras().getString("VIDEO_ID");
        Log.e(logTag, "Video" + videoId);
        youTubePlayer.loadVideo(videoId);

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Must match the request code that onActivityResult checks before retrying.
            int recoverIntent = 1;
            result.getErrorDialog(this, recoverIntent).show();
        } else {
            String errorMessage = "Error Intializing Youtube Player";
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }


    protected YouTubePlayer.Provider getPlayerView() {
        return playerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Retries on request code 1, whatever the result code.
        if (requestCode == 1) {
            getPlayerView().initialize(developerKey, this);
        }
    }

}
