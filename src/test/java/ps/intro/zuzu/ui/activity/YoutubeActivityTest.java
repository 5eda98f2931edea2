/*
 * Opens movie 104's details, taps its trailer button and starts YoutubeActivity with the resulting
 * Intent, then checks which video id its player was asked to load.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static ps.intro.zuzu.ui.activity.DetailsSupport.clickStarts;
import static ps.intro.zuzu.ui.activity.DetailsSupport.openMovie;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

    @Test
    public void trailerButtonLoadsTheMoviesTrailer() throws Exception {
        TestSupport.freshServer();
        MovieDetailsActivity details = openMovie(10, 104);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_trailer).getVisibility());
        Intent trailer = clickStarts(details, R.id.btn_trailer);

        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class, trailer).setup().get();
        // The YouTube stand-in shows the video id its player loaded
        ViewGroup player = youtube.findViewById(R.id.youtube_player);
        // YouTubePlayerView's initialize succeeds synchronously, and loadVideo writes into the
        // view's only child, so the id is already in place when setup() returns.
        assertEquals("Lk8jH6gF4dS", ((TextView) player.getChildAt(0)).getText().toString());
    }
}
