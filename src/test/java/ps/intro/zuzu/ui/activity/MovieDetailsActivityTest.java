/*
 * Tests the movie details screen, and the series screen's like, dislike, favorite and rate
 * controls, each opened through DetailsSupport the way a user reaches it. Likes and dislikes are
 * checked in three places: the counts on the buttons, the counts the server reports through ask,
 * and the id sets kept in AppPrefs that the next visit reads back. Reviews come from the server
 * separately from the details, so tests wait on the comments list and compare it after a restart,
 * a new rating and a skipped entry. A last test stops the server so the details never arrive, and
 * shows that favorite and rate then change nothing.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.intro.zuzu.ui.activity.DetailsSupport.ask;
import static ps.intro.zuzu.ui.activity.DetailsSupport.clickStarts;
import static ps.intro.zuzu.ui.activity.DetailsSupport.count;
import static ps.intro.zuzu.ui.activity.DetailsSupport.movieScreen;
import static ps.intro.zuzu.ui.activity.DetailsSupport.openMovie;
import static ps.intro.zuzu.ui.activity.DetailsSupport.openSeries;
import static ps.intro.zuzu.ui.activity.DetailsSupport.rate;
import static ps.intro.zuzu.ui.activity.DetailsSupport.row;
import static ps.intro.zuzu.ui.activity.DetailsSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.RatingBar;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;
import ps.intro.zuzu.content.ContentManager;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    /**
     * Background colors of a like or dislike button when chosen and when not, compared through the
     * button's ColorDrawable.
     */
    private static final int CHOSEN = Color.parseColor("#aa37a5f4");
    private static final int PLAIN = Color.parseColor("#64000000");

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void movieDetailsPlayFavouriteAndRate() throws Exception {
        // Movie 101 of category 10; the controller is kept so the test can send the screen through
        // pause, stop, restart and resume.
        ActivityController<MovieDetailsActivity> screen = movieScreen(10, 101);
        MovieDetailsActivity details = screen.get();
        assertEquals("Iron Harbor", text(details, R.id.txt_title));
        assertEquals("2019-03-14", text(details, R.id.txt_date));
        assertEquals("A dock worker uncovers a smuggling ring.", text(details, R.id.txt_overview));
        assertEquals("Ana Ruiz, Tom Hale", text(details, R.id.txt_cast));
        assertEquals("12", text(details, R.id.btn_like));
        assertEquals("2", text(details, R.id.btn_dislike));
        // Reviews arrive after the details, so the list is awaited separately.
        TestSupport.waitUntil(() -> count(details, R.id.rv_comments) == 2);
        assertEquals("Sam", text(row(details, R.id.rv_comments, 0), R.id.txt_name));

        Intent play = clickStarts(details, R.id.btn_play);
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("MOVIE_ID", 0));
        assertEquals("Iron Harbor", play.getStringExtra("VIDEO_TITLE"));
        assertEquals("http://127.0.0.1:8089/img/movie_101.png", play.getStringExtra("POSTER_URL"));
        assertEquals("http://127.0.0.1:8089/stream/movie/101.mp4", play.getStringExtra("MOVIE_URL"));
        // Back from the player the screen starts again: the reviews are asked again, not listed twice
        screen.pause().stop().restart().resume();
        // Two entries under the COMMENTS log tag mark a second load of the reviews; the list still
        // holding two shows that load replaced the rows rather than appending.
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("COMMENTS").size() == 2);
        assertEquals(2, count(details, R.id.rv_comments));

        details.findViewById(R.id.btn_favorite).performClick();
        assertEquals(details.getString(R.string.txt_remove_from_favorites), text(details, R.id.btn_favorite));
        // Each click toggles both the button text and the bookmark kept in ContentManager.
        assertTrue(ContentManager.getInstance().isBookmarked(101, 2));
        details.findViewById(R.id.btn_favorite).performClick();
        assertEquals(details.getString(R.string.txt_add_favorite), text(details, R.id.btn_favorite));
        assertFalse(ContentManager.getInstance().isBookmarked(101, 2));

        // Sends a four-star review through the dialog; reopening the movie then lists it third,
        // after the two it had.
        rate(details, 4, "Mona", "Worth it.");

        MovieDetailsActivity again = openMovie(10, 101);
        TestSupport.waitUntil(() -> count(again, R.id.rv_comments) == 3);
        assertEquals("Mona", text(row(again, R.id.rv_comments, 2), R.id.txt_name));
        // The delta of 0 requires the stored rating to come back exactly as 4.
        assertEquals(4f, ((RatingBar) row(again, R.id.rv_comments, 2).findViewById(R.id.rating_bar)).getRating(), 0f);
    }

    @Test
    public void likeAndDislikeSendTheirOpExcludeEachOtherAndAreRemembered() throws Exception {
        MovieDetailsActivity movie = openMovie(10, 102);
        movie.findViewById(R.id.btn_like).performClick();
        TestSupport.waitUntil(() -> text(movie, R.id.btn_like).equals("6"));
        assertEquals(CHOSEN, color(movie, R.id.btn_like));
        // The button and the server both read 6 likes after one like, so the movie started at 5/1.
        assertEquals("6/1", movieCounts(102));
        assertEquals(Collections.singleton("102"), stored("LIKED_MOVIES"));

        // Disliking a liked movie takes the like back first
        movie.findViewById(R.id.btn_dislike).performClick();
        // One dislike click both withdraws the like, 6 back to 5, and adds a dislike, 1 to 2.
        TestSupport.waitUntil(() -> text(movie, R.id.btn_like).equals("5") && text(movie, R.id.btn_dislike).equals("2"));
        assertEquals(PLAIN, color(movie, R.id.btn_like));
        assertEquals(CHOSEN, color(movie, R.id.btn_dislike));
        assertEquals("5/2", movieCounts(102));
        assertTrue(stored("LIKED_MOVIES").isEmpty());
        assertEquals(Collections.singleton("102"), stored("DISLIKED_MOVIES"));

        // The next visit remembers the dislike, and a click takes it back
        MovieDetailsActivity next = openMovie(10, 102);
        // A new screen reads DISLIKED_MOVIES on open and shows the dislike as chosen at once.
        assertEquals(CHOSEN, color(next, R.id.btn_dislike));
        next.findViewById(R.id.btn_dislike).performClick();
        TestSupport.waitUntil(() -> text(next, R.id.btn_dislike).equals("1"));
        assertEquals("5/1", movieCounts(102));
        assertTrue(stored("DISLIKED_MOVIES").isEmpty());

        // The series screen follows the same rules with its own sets
        SeriesDetailsActivity series = openSeries(20, 202);
        series.findViewById(R.id.btn_dislike).performClick();
        TestSupport.waitUntil(() -> text(series, R.id.btn_dislike).equals("3"));
        // Series 202 starts at 18/2; the dislike makes it 18/3, and the like then gives 19/2 by
        // withdrawing the dislike.
        assertEquals("18/3", seriesCounts(202));
        series.findViewById(R.id.btn_like).performClick();
        TestSupport.waitUntil(() -> text(series, R.id.btn_like).equals("19") && text(series, R.id.btn_dislike).equals("2"));
        assertEquals("19/2", seriesCounts(202));
        assertEquals(Collections.singleton("202"), stored("LIKED_SERIES"));
        assertTrue(stored("DISLIKED_SERIES").isEmpty());
    }

    @Test
    public void reviewsWithoutANumericRatingAreSkipped() throws Exception {
        // The server keeps two reviews of movie 108: the first rated "n/a", the second 5
        MovieDetailsActivity details = openMovie(12, 108);
        TestSupport.waitUntil(() -> count(details, R.id.rv_comments) > 0);
        assertEquals(1, count(details, R.id.rv_comments));
        assertEquals("Beautiful and sad.", text(row(details, R.id.rv_comments, 0), R.id.txt_comment));
    }

    @Test
    public void favouriteAndRateTappedBeforeTheDetailsArriveDoNothing() throws Exception {
        // Both Intents are built while the server is up, since reaching them needs the browsers'
        // lists.
        Intent movieIntent = DetailsSupport.fromBrowser(true, 10, 101);
        Intent seriesIntent = DetailsSupport.fromBrowser(false, 20, 201);
        // The details never arrive: the server is gone
        ApiServer.stop();
        MovieDetailsActivity movie = Robolectric.buildActivity(MovieDetailsActivity.class, movieIntent).setup().get();
        SeriesDetailsActivity series = Robolectric.buildActivity(SeriesDetailsActivity.class, seriesIntent).setup().get();
        // The same checks run on both screens: the favorite label is unchanged and no rating
        // dialog was added.
        for (AppCompatActivity screen : Arrays.asList(movie, series)) {
            screen.findViewById(R.id.btn_favorite).performClick();
            screen.findViewById(R.id.btn_rate).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.txt_add_favorite), text(screen, R.id.btn_favorite));
            assertNull(screen.getSupportFragmentManager().findFragmentByTag("rating_fragment"));
        }
        assertFalse(ContentManager.getInstance().isBookmarked(101, 2));
        assertFalse(ContentManager.getInstance().isBookmarked(201, 3));
    }

    private static int color(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static Set<String> stored(String key) {
        // A missing key reads as an empty set, so a removed last id and a key never written both
        // assert as empty.
        return AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).getStringSet(key, Collections.<String>emptySet());
    }

    private static String movieCounts(int id) throws Exception {
        // movies_info answers with an array whose first object holds the counts.
        return counts(new JSONArray(ask("{mode:'movies_info',movie_id:" + id + "}")).getJSONObject(0));
    }

    private static String seriesCounts(int id) throws Exception {
        // series_details answers with an object whose "info" object holds the counts.
        return counts(new JSONObject(ask("{mode:'series_details',series_id:" + id + "}")).getJSONObject("info"));
    }

    private static String counts(JSONObject info) throws Exception {
        // Joins the two counts as likes/dislikes, e.g. 6 and 1 give "6/1".
        return info.getInt("likes") + "/" + info.getInt("dislikes");
    }
}
