/*
 * Drives PlayerActivity under Robolectric and checks what its media player was given. The player
 * is opened from the home screen's IPTV tile or from a channel of the live browser. The tests send
 * key-up events, click rows and dialog items, and read the activity's private state by reflection.
 * The helper player reads the mediaPlayer field, stream turns that player's media uri into the URL
 * being played, and titles collects row text from a RecyclerView. Most tests start with
 * playerFromHome, which returns only after a first stream is set. Results that arrive later are
 * awaited with waitUntil, and main-looper work such as the typed-number delay is run by idling or
 * advancing the looper.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.intro.iptvupdate.TestSupport.waitUntil;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.count;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.field;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.home;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.item;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.next;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.open;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.row;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.text;
import static ps.intro.zuzu.ui.activity.LiveActivityTest.title;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;
import ps.intro.zuzu.content.ContentManager;

/** The live player, opened from the home screen's IPTV tile or from a channel of the live browser. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Every stream URL asserted in this file is this prefix plus the channel file, for example
     * 21.ts, and, for some channels, an audio query.
     */
    private static final String LIVE = "http://127.0.0.1:8089/stream/live/";

    /**
     * Runs before each test, so every test starts from the state TestSupport.freshServer sets up
     * rather than from what an earlier test left.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    /**
     * Reads the private mediaPlayer field through LiveActivityTest.field; the cast fails if the
     * field holds another type.
     */
    static MediaPlayer player(Activity activity) throws Exception {
        return (MediaPlayer) field(activity, "mediaPlayer");
    }

    /** The stream URL the libVLC stand-in was given, or null before any. */
    static String stream(Activity activity) {
        // Checked reflection errors are wrapped in AssertionError, so callers and lambdas need no
        // throws clause and the test still fails on them.
        try {
            // getMedia stays null until playback starts. After that, the media's uri field holds
            // the URL; for example, after one channel up it is LIVE + "22.ts".
            return player(activity).getMedia() == null ? null : field(player(activity).getMedia(), "uri").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only onKeyUp is called, directly on the activity, so nothing the activity does on key-down
     * or in key dispatch runs here.
     */
    static void key(Activity activity, int code) {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Reads txt_title of rows 0 to count-1 in adapter order; for the player's categories this
     * gives [Favorites, Sports, Cinema, News, Kids].
     */
    static List<String> titles(Activity activity, int list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(activity, list); i++)
            titles.add(title(activity, list, i, R.id.txt_title));
        return titles;
    }

    /**
     * Clicks the IPTV tile, builds the player from the Intent the home screen started, and waits
     * until a stream is set, so callers can assert playback at once.
     */
    static ActivityController<PlayerActivity> playerFromHome() throws Exception {
        Activity home = home();
        home.findViewById(R.id.menu_item_iptv).performClick();
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        waitUntil(() -> stream(screen.get()) != null);
        return screen;
    }

    @Test
    public void playerPlaysTheFirstPackageWithItsPanelsAndRefreshesPackagesWhenConfirmed() throws Exception {
        ActivityController<PlayerActivity> screen = playerFromHome();
        Activity player = screen.get();
        // Sports has the lowest order, so its first channel plays
        assertEquals(LIVE + "21.ts?audio=English,Arabic,French", stream(player));
        assertTrue(player(player).isPlaying());
        assertEquals("Goal TV", text(player, R.id.txt_channel));
        assertEquals("Sports", text(player, R.id.txt_category));

        // The info key leaves the info bar hidden; the centre key then opens the menu panel, whose
        // first channel row is numbered 1.
        key(player, KeyEvent.KEYCODE_INFO);
        assertEquals(View.GONE, player.findViewById(R.id.info_bar).getVisibility());
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.findViewById(R.id.menu_holder).getVisibility());
        assertEquals(Arrays.asList("1", "Goal TV"), Arrays.asList(title(player, R.id.rv_channels, 0, R.id.txt_channel_number),
                title(player, R.id.rv_channels, 0, R.id.txt_channel_title)));
        // Key 244 shows the category list: Favorites first, then the packages in their order.
        key(player, 244);
        assertEquals(Arrays.asList("Favorites", "Sports", "Cinema", "News", "Kids"), titles(player, R.id.rv_categories));

        // Pressing refresh only asks a question: the category count is still 5 until the dialog's
        // confirm button is pressed.
        player.findViewById(R.id.btn_refresh).performClick();
        assertEquals(5, count(player, R.id.rv_categories));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(player.getString(R.string.txt_updating_packages), ShadowToast.getTextOfLatestToast());
        // The success toast comes first and the menu panel shows again after it; the refresh keeps
        // both the category order and the stream that is playing.
        waitUntil(() -> player.getString(R.string.txt_packages_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> player.findViewById(R.id.menu_holder).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Favorites", "Sports", "Cinema", "News", "Kids"), titles(player, R.id.rv_categories));
        assertEquals(LIVE + "21.ts?audio=English,Arabic,French", stream(player));

        // Left for another app, the player stops; back, it plays again
        screen.pause().stop();
        assertFalse(player(player).isPlaying());
        screen.restart().resume();
        assertTrue(player(player).isPlaying());
    }

    /** Locked packages (a user setting) are left out of the live browser and of the player, which sorts by order. */
    @Test
    public void lockedPackagesAreHiddenAndThePlayerSortsByOrder() throws Exception {
        Activity home = home();
        // Locks package id 3, which is Kids, before either screen is opened. The live browser then
        // lists its categories in its own order, and the player lists them by package order.
        AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("3")).apply();
        // The live browser opens on movies and waits for its 11 movies before switching to IPTV,
        // so the switch acts on a screen that has finished loading.
        Activity live = open(home, R.id.menu_item_movies);
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("11 Movies"));
        live.findViewById(R.id.item_iptv).performClick();
        waitUntil(() -> count(live, R.id.rv_categories) == 4);
        assertEquals(Arrays.asList("Favorites", "News", "Sports", "Cinema"), titles(live, R.id.rv_categories));

        Activity player = open(home, R.id.menu_item_iptv);
        waitUntil(() -> stream(player) != null);
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        key(player, 244);
        assertEquals(Arrays.asList("Favorites", "Sports", "Cinema", "News"), titles(player, R.id.rv_categories));

        // Every package locked: the live browser shows the favourites, and so does the player's cleared search
        AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>(Arrays.asList("1", "2", "3", "4"))).apply();
        // With all four ids locked, pressing the IPTV item again leaves the live browser with no
        // channels and only the Favorites category.
        live.findViewById(R.id.item_iptv).performClick();
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("0 Channels"));
        assertEquals(Collections.singletonList("Favorites"), titles(live, R.id.rv_categories));
        // A new player is opened after the change. A search for "news" still finds channels, but
        // clearing the query leaves the channel list empty.
        Activity locked = open(home, R.id.menu_item_iptv);
        SearchView search = locked.findViewById(R.id.search_view);
        search.setQuery("news", true);
        waitUntil(() -> count(locked, R.id.rv_channels) > 0);
        search.setQuery("", true);
        assertEquals(0, count(locked, R.id.rv_channels));
    }

    @Test
    public void channelUpDownAndTypedNumbersSwitchChannels() throws Exception {
        Activity player = playerFromHome().get();
        // Up moves from 21 to 22 and down moves back to 21. A second down at the first channel
        // stays on 21.
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(LIVE + "22.ts", stream(player));
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(LIVE + "21.ts?audio=English,Arabic,French", stream(player));

        // A digit first shows only in the press holder. The switch happens once the looper is
        // advanced 2000 ms: 4 selects the fourth channel, stream 24, and hides the holder.
        key(player, KeyEvent.KEYCODE_4);
        assertEquals("4", text(player, R.id.txt_press_holder));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(LIVE + "24.ts?audio=English,Turkish", stream(player));
        assertEquals(View.GONE, player.findViewById(R.id.press_holder).getVisibility());
        // Digits typed in a row make one number; one past the package's channels changes nothing
        key(player, KeyEvent.KEYCODE_0);
        key(player, KeyEvent.KEYCODE_5);
        assertEquals("05", text(player, R.id.txt_press_holder));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(LIVE + "24.ts?audio=English,Turkish", stream(player));
        // Down from the fourth channel gives 23, which shows that typing 05 left channel 24
        // playing.
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(LIVE + "23.ts", stream(player));
    }

    /** Favorites: the live grid's popup and key 243, key 244's list (-1), the player's long press, keys and refresh. */
    @Test
    public void favouritesAreToggledInTheLiveGridAndInThePlayerAndOpenTheirChannel() throws Exception {
        // The live grid's popup marks row 1. Key 243 toggles the focused row, so row 2 is added
        // while row 0 is added and then removed, leaving channel 11 unbookmarked.
        Activity live = open(home(), R.id.menu_item_movies);
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("11 Movies"));
        live.findViewById(R.id.item_iptv).performClick();
        waitUntil(() -> text(live, R.id.txt_channels_count).equals("3 Channels"));
        row(live, R.id.rv_channels, 1).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals(View.VISIBLE, item(live, R.id.rv_channels, 1).findViewById(R.id.img_fav).getVisibility());
        row(live, R.id.rv_channels, 2).requestFocus();
        key(live, 243);
        row(live, R.id.rv_channels, 0).requestFocus();
        key(live, 243);
        key(live, 243);
        assertFalse(ContentManager.getInstance().isBookmarked(11, 1));

        // Key 244 switches the grid to the two marked channels, 12 and 13. Clicking the second one
        // starts the player in Favorites on stream 13.
        key(live, 244);
        waitUntil(() -> count(live, R.id.rv_channels) == 2);
        assertEquals("Business Today", title(live, R.id.rv_channels, 1, R.id.txt_name));
        row(live, R.id.rv_channels, 1).performClick();
        Activity player = next(live);
        waitUntil(() -> stream(player) != null);
        assertEquals(LIVE + "13.ts?audio=English", stream(player));
        assertEquals("Favorites", text(player, R.id.txt_category));

        // In the player, a long press removes channel 12 from the favourites and hides its star.
        // Key 243 on the focused row adds it back and shows the star.
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        row(player, R.id.rv_channels, 0).performLongClick();
        assertFalse(ContentManager.getInstance().isBookmarked(12, 1));
        assertEquals(View.GONE, item(player, R.id.rv_channels, 0).findViewById(R.id.img_favorite).getVisibility());
        row(player, R.id.rv_channels, 0).requestFocus();
        key(player, 243);
        assertTrue(ContentManager.getInstance().isBookmarked(12, 1));
        assertEquals(View.VISIBLE, item(player, R.id.rv_channels, 0).findViewById(R.id.img_favorite).getVisibility());

        // a refresh while Favorites is the active package shows and plays the favourites again,
        // from the first one when the one played (the second) is no longer there
        row(player, R.id.rv_channels, 1).performLongClick();
        player.findViewById(R.id.btn_refresh).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitUntil(() -> player.findViewById(R.id.menu_holder).getVisibility() == View.VISIBLE);
        assertEquals(1, count(player, R.id.rv_channels));
        assertEquals(LIVE + "12.ts", stream(player));
    }

    @Test
    public void searchFiltersTheChannelsOfEveryPackage() throws Exception {
        Activity player = playerFromHome().get();
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        SearchView search = player.findViewById(R.id.search_view);
        // The query " CITY " still matches one channel once surrounding spaces and case are
        // disregarded, and that channel lies outside the first package. Clicking it plays stream
        // 12.
        search.setQuery(" CITY ", true);
        assertEquals(1, count(player, R.id.rv_channels));
        row(player, R.id.rv_channels, 0).performClick();
        assertEquals(LIVE + "12.ts", stream(player));
        // Clearing the query brings back the four channels of the first package, listed from the
        // first one and not from the channel just clicked.
        search.setQuery("", true);
        waitUntil(() -> count(player, R.id.rv_channels) == 4);
        assertEquals("Goal TV", title(player, R.id.rv_channels, 0, R.id.txt_channel_title));
    }

    /** The dialog's choices 1, 2, 3 give the player best fit (scale to the screen), 16:9 and 4:3. */
    @Test
    public void aspectRatioChoicesSetThePlayersAspect() throws Exception {
        Activity player = playerFromHome().get();
        // A fixed ratio sets aspectRatio and leaves scale at 0. Best fit clears aspectRatio and
        // sets a scale.
        aspect(player, 1);
        assertEquals("16:9", field(player(player), "aspectRatio"));
        assertEquals((Object) 0f, field(player(player), "scale"));
        aspect(player, 2);
        assertEquals("4:3", field(player(player), "aspectRatio"));
        aspect(player, 0);
        assertNull(field(player(player), "aspectRatio"));
        DisplayMetrics screen = new DisplayMetrics();
        player.getWindowManager().getDefaultDisplay().getMetrics(screen);
        // The stand-in's video is 1280x720
        float fit = screen.widthPixels / (float) screen.heightPixels >= 1280 / 720f ? screen.widthPixels / 1280f : screen.heightPixels / 720f;
        assertEquals((Object) fit, field(player(player), "scale"));
    }

    /**
     * Opens the aspect dialog and idles so the fragment tagged "aspect" is showing, then clicks
     * item which and idles again so the choice reaches the player.
     */
    private static void aspect(Activity player, int which) {
        player.findViewById(R.id.btn_aspect_ratio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) player).getSupportFragmentManager().findFragmentByTag("aspect");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioTrackPickerListsTheStreamsTracksOrSaysThereAreNone() throws Exception {
        ActivityController<PlayerActivity> screen = playerFromHome();
        Activity player = screen.get();
        // Key 186 shows the fragment tagged "tracks" once the main looper idles.
        key(player, 186);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment tracks = (DialogFragment) ((FragmentActivity) player).getSupportFragmentManager().findFragmentByTag("tracks");
        RecyclerView list = tracks.getDialog().findViewById(R.id.rv_tracks);
        // libVLC's "Disable", then the stream's English, Arabic and French
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 2 is read only after advancing the looper 50 ms; findViewHolderForAdapterPosition
        // returns null for a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View arabic = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Arabic", ((TextView) arabic.findViewById(R.id.txt_name)).getText().toString());
        arabic.findViewById(R.id.holder).performClick();
        // Choosing the row at position 2 (Arabic) stores audio track 2 on the player.
        assertEquals((Object) 2, field(player(player), "audioTrack"));

        // Up moves to channel 22, whose URL has no audio query, and key 186 then shows the
        // no-audio-tracks message dialog instead of the list.
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        key(player, 186);
        assertEquals(player.getString(R.string.txt_no_audio_tracks), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());

        // The picker, made again by the system with the screen (as on rotation), lists no tracks
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        key(player, 186);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity and its fragments; the tracks fragment comes back, but
        // its list has no rows.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment restored = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("tracks");
        assertEquals(0, ((RecyclerView) restored.getDialog().findViewById(R.id.rv_tracks)).getAdapter().getItemCount());
    }
}
