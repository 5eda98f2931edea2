/*
 * Tests LiveActivity, the browser that the home screen's tiles open in live, movies or series
 * mode. Its static helpers are shared with DetailsSupport and chain in order: home activates and
 * waits for its rows, open clicks a tile and next builds whatever activity that click started, and
 * pick clicks a category and waits for the count label. Items are read through views scrolled into
 * place, so assertions see the rows the adapter actually bound. Each test follows clicks into the
 * player or the details screens and returns to the same browser instance to switch modes, search
 * or read favorites.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.intro.iptvupdate.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;

/** The live channels, movies and series browsers, opened from the home screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test in this class, before any activity is built.
        TestSupport.freshServer();
    }

    /** Activates and returns the home screen once it has loaded its rows. */
    static Activity home() throws Exception {
        // TestSupport.activate returns the Intent that activation started, so building
        // MasterActivity from it opens the home screen with the extras activation gave it.
        Activity home = Robolectric.buildActivity(MasterActivity.class, TestSupport.activate(TestSupport.CODE)).setup().get();
        // Both rows must hold items before the tiles are used, so the content the browsers read
        // has loaded.
        waitUntil(() -> count(home, R.id.rv_movies) > 0 && count(home, R.id.rv_series) > 0);
        return home;
    }

    /** Taps the view and builds the activity it starts. */
    static Activity open(Activity from, int view) throws Exception {
        from.findViewById(view).performClick();
        return next(from);
    }

    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Resolves the class named in the Intent's component by reflection, so one helper builds
        // the player, a details screen or a browser; if nothing was started the Intent is null and
        // this throws NullPointerException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The view of a list position, scrolled to as a user does and laid out. */
    static View item(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        view.scrollToPosition(position);
        // Scrolling and then idling the looper for 50 ms lets the RecyclerView lay out the row; a
        // position that is still not laid out gives a null holder and a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The clickable part of a list item. */
    static View row(Activity activity, int list, int position) {
        // Clicks must go to the view with id holder inside the item, not to the item itself.
        return item(activity, list, position).findViewById(R.id.holder);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String title(Activity activity, int list, int position, int id) {
        return ((TextView) item(activity, list, position).findViewById(id)).getText().toString();
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, not its superclasses, and
        // setAccessible lets a private field be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /** Shows the list of the browser's category at that position and waits for its count. */
    static void pick(Activity live, int list, int position, String count) throws InterruptedException {
        row(live, list, position).performClick();
        // The count label is the completion signal for the category switch, e.g. "4 Movies" after
        // picking Action.
        waitUntil(() -> text(live, R.id.txt_channels_count).equals(count));
    }

    @Test
    public void liveBrowserListsPackagesAndOpensTheChosenChannelInThePlayer() throws Exception {
        Activity home = home();
        // Locks the package with id "3" before the browser opens; apply() updates the in-memory
        // preferences at once, so the browser sees the lock when it reads them.
        AppPrefs.getPreferences(home).edit()
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("3")).apply();
        // Opens the movies browser first, then switches the same activity to live channels with
        // item_iptv.
        Activity live = open(home, R.id.menu_item_movies);
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("11 Movies"));
        live.findViewById(R.id.item_iptv).performClick();
        // The server's packages after Favorites, Kids locked; the first grid is the first one shown, News
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("3 Channels"));
        assertEquals("World News 24", title(live, R.id.rv_channels, 0, R.id.txt_name));
        // Four rows: Favorites followed by the server's packages that remain after the lock.
        assertEquals(4, count(live, R.id.rv_categories));
        assertEquals("Favorites", title(live, R.id.rv_categories, 0, R.id.txt_title));
        assertEquals("Sports", title(live, R.id.rv_categories, 2, R.id.txt_title));

        // Row 2 is Sports, as checked above; its grid holds four channels.
        pick(live, R.id.rv_categories, 2, "4 Channels");
        assertEquals("Racing One", title(live, R.id.rv_channels, 1, R.id.txt_name));
        row(live, R.id.rv_channels, 1).performClick();
        Activity player = next(live);
        // The player sets its stream asynchronously, so this polls until it is non-null before
        // comparing it.
        waitUntil(() -> PlayerActivityTest.stream(player) != null);
        assertEquals("http://127.0.0.1:8089/stream/live/22.ts", PlayerActivityTest.stream(player));
        assertEquals("Sports", text(player, R.id.txt_category));

        live.findViewById(R.id.item_series).performClick();
        // Switching to series in the same browser shows the VOD holder and the series title.
        assertEquals(View.VISIBLE, live.findViewById(R.id.vod_holder).getVisibility());
        assertEquals(live.getString(R.string.txt_series_list), text(live, R.id.txt_title));
        live.findViewById(R.id.item_help).performClick();
        // The help item shows a SweetAlert dialog; confirming it finishes the browser.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void moviesBrowserListsACategoryAndOpensAMoviesDetails() throws Exception {
        Activity live = open(home(), R.id.menu_item_movies);
        // Favorites, then the server's categories; the first grid is index 1, all movies (-1)
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("11 Movies"));
        assertEquals("Favorites", title(live, R.id.rv_categories_vod, 0, R.id.txt_title));
        assertEquals("Action", title(live, R.id.rv_categories_vod, 3, R.id.txt_title));

        // Row 3 is Action; row 2 of its four movies is Night Convoy, checked by the details that
        // open.
        pick(live, R.id.rv_categories_vod, 3, "4 Movies");
        row(live, R.id.rv_items_vod, 2).performClick();
        Activity details = next(live);
        waitUntil(() -> text(details, R.id.txt_overview).equals("Three trucks, one night, no way back."));
        assertEquals("Night Convoy", text(details, R.id.txt_title));

        // Opened from Comedy, then found by a search (all movies, -1), where it stands at another position
        pick(live, R.id.rv_categories_vod, 4, "3 Movies");
        row(live, R.id.rv_items_vod, 2).performClick();
        // Builds the Comedy item's details only to take its Intent off the queue, so the next call
        // to next reads the Intent started from the search result.
        next(live);
        ((SearchView) live.findViewById(R.id.search_view)).setQuery("lucky", true);
        // A submitted query narrows the grid, here to a single match.
        waitUntil(() -> count(live, R.id.rv_items_vod) == 1);
        row(live, R.id.rv_items_vod, 0).performClick();
        Activity found = next(live);
        waitUntil(() -> text(found, R.id.txt_overview).equals("Everything goes right, which is the problem."));
        // and the details went to that movie, not to the one at its old position
        ((SearchView) live.findViewById(R.id.search_view)).setQuery("convoy", true);
        // Searching again narrows the list to one item.
        waitUntil(() -> count(live, R.id.rv_items_vod) == 1);
    }

    @Test
    public void seriesBrowserListsACategoryAndOpensASeriesDetails() throws Exception {
        Activity live = open(home(), R.id.menu_item_series);
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("7 Series"));
        assertEquals("Favorites", title(live, R.id.rv_categories_vod, 0, R.id.txt_title));

        pick(live, R.id.rv_categories_vod, 5, "2 Series");
        assertEquals("Mountain Life", title(live, R.id.rv_items_vod, 1, R.id.txt_title));
        row(live, R.id.rv_items_vod, 1).performClick();
        Activity details = next(live);
        waitUntil(() -> text(details, R.id.txt_overview).equals("A year in the high villages."));
        assertEquals("Mountain Life", text(details, R.id.txt_title));
        assertEquals(2, count(details, R.id.rv_seasons));
    }

    /** Favorites (-5) list what the details screens bookmarked; a search covers every item (-1). */
    @Test
    public void favouritesAndSearchInTheMoviesAndSeriesBrowsers() throws Exception {
        Activity live = open(home(), R.id.menu_item_movies);
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("11 Movies"));
        pick(live, R.id.rv_categories_vod, 4, "3 Movies");
        row(live, R.id.rv_items_vod, 0).performClick();
        Activity details = next(live);
        // Row 0 of Comedy's three movies is The Wrong Wedding.
        waitUntil(() -> text(details, R.id.txt_title).equals("The Wrong Wedding"));
        // Bookmarking on the details screen is what the browser's Favorites row, row 0, lists.
        details.findViewById(R.id.btn_favorite).performClick();

        row(live, R.id.rv_categories_vod, 0).performClick();
        // The favorite list holds only the movie just bookmarked.
        waitUntil(() -> count(live, R.id.rv_items_vod) == 1);
        row(live, R.id.rv_items_vod, 0).performClick();
        Activity favourite = next(live);
        // the bookmark holds no details, so they are asked from the server
        waitUntil(() -> text(favourite, R.id.txt_overview).equals("A caterer is mistaken for the groom."));
        assertEquals("The Wrong Wedding", text(favourite, R.id.txt_title));

        SearchView search = live.findViewById(R.id.search_view);
        // The padded query " last " and later "OCEAN" each find one item, so the search ignores
        // surrounding spaces and letter case.
        search.setQuery(" last ", true);
        waitUntil(() -> count(live, R.id.rv_items_vod) == 1);
        row(live, R.id.rv_items_vod, 0).performClick();
        Activity found = next(live);
        waitUntil(() -> text(found, R.id.txt_overview).equals("A radio operator hears a call from a lost ship."));
        assertEquals("Last Signal", text(found, R.id.txt_title));

        // The same SearchView stays in place after switching to series, and the next query filters
        // series instead.
        live.findViewById(R.id.item_series).performClick();
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("7 Series"));
        search.setQuery("OCEAN", true);
        waitUntil(() -> count(live, R.id.rv_items_vod) == 1);
        row(live, R.id.rv_items_vod, 0).performClick();
        Activity series = next(live);
        waitUntil(() -> text(series, R.id.txt_overview).equals("Following whales across three oceans."));
        series.findViewById(R.id.btn_favorite).performClick();
        // Favorites in series mode list the series just bookmarked, not the movie bookmarked
        // earlier.
        row(live, R.id.rv_categories_vod, 0).performClick();
        waitUntil(() -> count(live, R.id.rv_items_vod) == 1);
        assertEquals("Ocean Giants", title(live, R.id.rv_items_vod, 0, R.id.txt_title));
    }
}
