/*
 * Opens series 201 through DetailsSupport and checks its details screen: header fields, reviews,
 * seasons and episodes, and the Intent that plays an episode. It also sends a like, a favourite
 * and a review. The like and the review are confirmed by asking the server again through ask, and
 * the favourite through ContentManager.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.intro.zuzu.ui.activity.DetailsSupport.ask;
import static ps.intro.zuzu.ui.activity.DetailsSupport.count;
import static ps.intro.zuzu.ui.activity.DetailsSupport.openSeries;
import static ps.intro.zuzu.ui.activity.DetailsSupport.rate;
import static ps.intro.zuzu.ui.activity.DetailsSupport.row;
import static ps.intro.zuzu.ui.activity.DetailsSupport.text;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;
import ps.intro.zuzu.content.ContentManager;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailsActivityTest {

    /**
     * The counts asserted below (40 likes, one shown review, a new review at index 2) are checked
     * against the state TestSupport.freshServer sets up before each test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void seriesDetailsSeasonsEpisodesAndTheirPlayer() throws Exception {
        SeriesDetailsActivity details = openSeries(20, 201);
        assertEquals("Harbor Lights", text(details, R.id.txt_title));
        assertEquals("2018-09-12", text(details, R.id.txt_date));
        assertEquals("Rita Gomez, Sam Oak", text(details, R.id.txt_cast));
        assertEquals("40", text(details, R.id.btn_like));
        assertEquals("5", text(details, R.id.btn_dislike));
        // The server keeps two reviews; the one rated "n/a" is left out
        TestSupport.waitUntil(() -> count(details, R.id.rv_comments) > 0);
        assertEquals(1, count(details, R.id.rv_comments));

        assertEquals(2, count(details, R.id.rv_seasons));
        assertEquals(3, count(details, R.id.rv_episodes));
        assertEquals("The Storm", text(row(details, R.id.rv_episodes, 1), R.id.txt_title));
        // Clicking the second season's holder swaps the episode list from three episodes to two.
        row(details, R.id.rv_seasons, 1).findViewById(R.id.holder).performClick();
        assertEquals(2, count(details, R.id.rv_episodes));
        assertEquals("Return", text(row(details, R.id.rv_episodes, 0), R.id.txt_title));

        row(details, R.id.rv_episodes, 0).findViewById(R.id.holder).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(20121, play.getIntExtra("MOVIE_ID", 0));
        // The title is built as series, season number and episode name joined with " | ", and the
        // URL extras carry the episode stream and the series poster.
        assertEquals("Harbor Lights | Season 2 | Episode Return", play.getStringExtra("VIDEO_TITLE"));
        assertEquals("http://127.0.0.1:8089/stream/series/20121.mp4", play.getStringExtra("MOVIE_URL"));
        assertEquals("http://127.0.0.1:8089/img/series_201.png", play.getStringExtra("POSTER_URL"));

        details.findViewById(R.id.btn_like).performClick();
        // The button text changes to 41 only after the like is sent, hence the wait; the server's
        // series_details then reports 41 as well.
        TestSupport.waitUntil(() -> text(details, R.id.btn_like).equals("41"));
        assertEquals(41, new JSONObject(ask("{mode:'series_details',series_id:201}")).getJSONObject("info").getInt("likes"));

        details.findViewById(R.id.btn_favorite).performClick();
        // The series is bookmarked with type 3, where the channel favourites in the player tests
        // use type 1.
        assertTrue(ContentManager.getInstance().isBookmarked(201, 3));
        assertEquals(details.getString(R.string.txt_remove_from_favorites), text(details, R.id.btn_favorite));

        rate(details, 3, "Mona", "Great cast.");
        // The new review is read back from the server at index 2, after the two reviews it already
        // kept.
        JSONArray comments = new JSONObject(ask("{mode:'review_get',for:'series',series_id:201}")).getJSONArray("comments");
        assertEquals("Great cast.", comments.getJSONObject(2).getString("comment"));
    }
}
