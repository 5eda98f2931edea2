/*
 * Exercises every SettingsActivity item reached from the home screen's settings tile: package
 * locking behind a password, package refresh, autorun on boot, user demands, language and reset.
 * Each test gets settings through openSettings, which builds the home screen once per test from
 * TestSupport.activate and reuses it. The tests then tap grid items by position and drive the
 * dialog fragments they show, found by tag. Results are checked where they land: shared
 * preferences, ChannelDbHelper's tables, the demands ApiServer received, started Intents and
 * toasts. Every tap and dialog action is followed by a main-looper idle, so fragment transactions
 * and posted work finish before the assertions run.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;
import ps.intro.zuzu.content.ChannelDbHelper;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    // Grid positions, in the order SettingsActivity adds the items
    private static final int LOCK = 0, RESET = 1, REFRESH = 2, AUTORUN = 3, DEMAND = 4, LANGUAGE = 5;

    /**
     * Null at the start of each test, since JUnit makes a new instance per test. openSettings
     * fills it on first use, and the live-browser test opens from it.
     */
    private MasterActivity home;
    private SharedPreferences prefs;
    /**
     * Kept from ApiServer.start so the tests can read the demands the server received.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        server = ApiServer.start();
        prefs = AppPrefs.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everySettingsItemWorksFromTheHomeTile() throws Exception {
        SettingsActivity settings = openSettings();

        // Lock packages: no password yet, so one is set; then the ticked package is stored as locked
        tap(settings, LOCK);
        enterPassword(settings, "4321");
        ListView packages = packagesList(settings);
        // Ticking Sports, package id 2, and pressing OK stores exactly the set {"2"}.
        packages.performItemClick(null, indexOf(packages, "Sports"), 0);
        button(settings, "lock_packages", DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("2")), prefs.getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));

        // Refresh packages: asks, reloads them from the server and says so
        tap(settings, REFRESH);
        confirm();
        TestSupport.waitUntil(() -> settings.getString(R.string.txt_packages_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, new ChannelDbHelper(settings).getCategories().size());

        // Autorun: asks, then turns the flag on
        tap(settings, AUTORUN);
        confirm();
        assertTrue(prefs.getBoolean("SP_VAR_AUTORUN_ON_BOOT", false));

        // User demand: the name and the request reach the server
        tap(settings, DEMAND);
        submitDemand(settings, "Sam", "More cartoons");
        TestSupport.waitUntil(() -> settings.getString(R.string.txt_request_submited_successfully).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray demands = server.demands();
        assertEquals(1, demands.length());
        assertEquals("Sam", demands.getJSONObject(0).getString("name"));
        assertEquals("More cartoons", demands.getJSONObject(0).getString("title"));

        // Language: French is stored; the home screen and the settings start again in it
        tap(settings, LANGUAGE);
        // The item at list position 2 stores language value 3, so the position and the stored
        // value differ by one here.
        dialogOf(settings, "language_fragment").getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(3, prefs.getInt("SP_APPLICATION_LANGUAGE", 0));
        assertTrue(settings.isFinishing());
        // (the host hands the last started first)
        Intent again = shadowOf(settings).getNextStartedActivity();
        // Settings starts two Intents: taken newest first, the first is settings again and the
        // second is the home screen, both to be rebuilt in French.
        Intent homeAgain = shadowOf(settings).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), homeAgain.getComponent().getClassName());
        home = Robolectric.buildActivity(MasterActivity.class, homeAgain).setup().get();
        assertEquals("Paramètres", ((TextView) ((ViewGroup) home.findViewById(R.id.menu_item_settings)).getChildAt(0)).getText().toString());
        SettingsActivity french = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        assertEquals("Paramètres", french.getSupportActionBar().getTitle());
        assertEquals("Verrouiller les bouquets", ((TextView) item(french, LOCK).findViewById(R.id.txt_title)).getText().toString());

        // Reset: asks, clears the preferences and the stored packages and channels, opens activation
        tap(french, RESET);
        confirm();
        // Reset leaves no preference at all, so the password, locked set and autorun flag written
        // earlier are gone too.
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(new ChannelDbHelper(french).getCategories().isEmpty());
        assertTrue(new ChannelDbHelper(french).getAllChannels().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(french).getNextStartedActivity().getComponent().getClassName());
        assertTrue(french.isFinishing());
    }

    /** Refresh empties the stored channels; when they can't be fetched again, the live browser stops waiting. */
    @Test
    public void channelsThatCannotBeFetchedAfterARefreshEndTheWait() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, REFRESH);
        confirm();
        TestSupport.waitUntil(() -> settings.getString(R.string.txt_packages_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
        Activity live = LiveActivityTest.open(home, R.id.menu_item_movies);
        TestSupport.waitUntil(() -> LiveActivityTest.text(live, R.id.txt_channels_count).equals("11 Movies"));
        // The server is stopped after the refresh, so the IPTV channels cannot load. The wait ends
        // once the loader is hidden with no rows.
        ApiServer.stop();
        live.findViewById(R.id.item_iptv).performClick();
        TestSupport.waitUntil(() -> live.findViewById(R.id.items_loader).getVisibility() == View.GONE);
        assertEquals(0, LiveActivityTest.count(live, R.id.rv_channels));
    }

    @Test
    public void lockPasswordIsSetWhenNoneIsStoredThenChecked() throws Exception {
        SettingsActivity settings = openSettings();

        // Nothing stored: the dialog asks for a new password; a short one is refused and not stored
        tap(settings, LOCK);
        assertEquals(settings.getString(R.string.txt_add_packages_lock_password), hint(settings));
        enterPassword(settings, "12");
        assertEquals(settings.getString(R.string.txt_enter_valid_password), ShadowToast.getTextOfLatestToast());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("lock_packages"));
        assertEquals("", prefs.getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));

        tap(settings, LOCK);
        assertEquals(settings.getString(R.string.txt_add_packages_lock_password), hint(settings));
        // The surrounding spaces are dropped before storing: " 4321 " is saved as "4321" and the
        // packages dialog opens.
        enterPassword(settings, " 4321 ");
        assertEquals("4321", prefs.getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));
        assertNotNull(packagesList(settings));
        // Cancel closes the packages dialog, so the next tap starts again from the password
        // dialog, which now asks for the stored password.
        button(settings, "lock_packages", DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Stored: the dialog asks for it; a wrong one is refused, the right one opens the packages
        tap(settings, LOCK);
        assertEquals(settings.getString(R.string.txt_enter_lock_password), hint(settings));
        enterPassword(settings, "1234");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("lock_packages"));
        assertEquals("4321", prefs.getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));

        tap(settings, LOCK);
        enterPassword(settings, "4321");
        assertNotNull(packagesList(settings));
    }

    @Test
    public void packagesDialogShowsTheLockedSetAndStoresTheChosenIds() throws Exception {
        SettingsActivity settings = openSettings();
        // Writing the password and the set {1, 3} directly makes the dialog open with News (id 1)
        // and Kids (id 3) already ticked.
        prefs.edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", "4321")
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>(Arrays.asList("1", "3"))).apply();

        tap(settings, LOCK);
        enterPassword(settings, "4321");
        ListView packages = packagesList(settings);
        assertTrue(packages.isItemChecked(indexOf(packages, "News")));
        assertTrue(packages.isItemChecked(indexOf(packages, "Kids")));
        assertFalse(packages.isItemChecked(indexOf(packages, "Sports")));
        assertFalse(packages.isItemChecked(indexOf(packages, "Cinema")));
        // Each click toggles an item: News is unticked and Cinema ticked, so {1, 3} becomes {3,
        // 4}.
        packages.performItemClick(null, indexOf(packages, "News"), 0);
        packages.performItemClick(null, indexOf(packages, "Cinema"), 0);
        button(settings, "lock_packages", DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("3", "4")), prefs.getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));

        // Cancel keeps the stored set
        tap(settings, LOCK);
        enterPassword(settings, "4321");
        packages = packagesList(settings);
        packages.performItemClick(null, indexOf(packages, "Sports"), 0);
        // Sports was ticked, but Cancel drops the change and the stored set stays {3, 4}.
        button(settings, "lock_packages", DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("3", "4")), prefs.getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));
    }

    @Test
    public void autorunStartsActivationAfterBootOnlyWhenOn() throws Exception {
        SettingsActivity settings = openSettings();
        // While autorun is off, the boot broadcast starts no activity.
        assertNull(boot());

        tap(settings, AUTORUN);
        // The question shows which way the toggle goes: the enable text while off, the disable
        // text while on.
        assertEquals(settings.getString(R.string.txt_enable_autorun_desc), sweetText());
        confirm();
        assertTrue(prefs.getBoolean("SP_VAR_AUTORUN_ON_BOOT", false));
        assertEquals(LoginActivity.class.getName(), boot().getComponent().getClassName());

        tap(settings, AUTORUN);
        assertEquals(settings.getString(R.string.txt_disable_autorun_desc), sweetText());
        confirm();
        assertFalse(prefs.getBoolean("SP_VAR_AUTORUN_ON_BOOT", true));
        assertNull(boot());
    }

    @Test
    public void demandRefusesAnEmptyNameOrRequestAndKeepsTheName() throws Exception {
        SettingsActivity settings = openSettings();

        tap(settings, DEMAND);
        // A name made only of a space is refused with a toast and the dialog stays open.
        Dialog dialog = submitDemand(settings, " ", "More cartoons");
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        submitDemand(settings, "Sam", " ");
        assertEquals("Enter your request", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The name is stored even though the request was refused, while nothing reaches the server
        // until a request is accepted.
        assertEquals("Sam", prefs.getString("SP_USER_NAME", ""));
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, server.demands().length());

        // The kept name is not asked again and goes with the next request
        tap(settings, DEMAND);
        // A null name leaves the field alone; the field is hidden because a name is already
        // stored, and the stored name is sent.
        dialog = submitDemand(settings, null, "More cartoons");
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_name).getVisibility());
        TestSupport.waitUntil(() -> server.demands().length() == 1);
        assertEquals("Sam", server.demands().getJSONObject(0).getString("name"));
    }

    /** Activates, builds the home screen from the Intent LoginActivity starts, taps its settings tile. */
    private SettingsActivity openSettings() throws Exception {
        // The home screen is built only on the first call in a test; later calls reuse it and read
        // the next Intent it started.
        if (home == null) {
            home = Robolectric.buildActivity(MasterActivity.class, TestSupport.activate(TestSupport.CODE)).setup().get();
        }
        home.findViewById(R.id.menu_item_settings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so a bad
     * position fails here with NullPointerException.
     */
    private static View item(SettingsActivity settings, int position) {
        return ((RecyclerView) settings.findViewById(R.id.rv_menu)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the row's holder view rather than the row itself, then idles so any dialog fragment
     * it shows is added.
     */
    private static void tap(SettingsActivity settings, int position) {
        item(settings, position).findViewById(R.id.holder).performClick();
        idle();
    }

    /**
     * Looks up the fragment by tag and returns its dialog; a tag that is not shown gives a
     * NullPointerException, not null.
     */
    private static AlertDialog dialogOf(SettingsActivity settings, String tag) {
        return (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static View button(SettingsActivity settings, String tag, int which) {
        return dialogOf(settings, tag).getButton(which);
    }

    private static String hint(SettingsActivity settings) {
        return ((TextView) dialogOf(settings, "password_fragment").findViewById(R.id.txt_hint)).getText().toString();
    }

    /**
     * Types into the password dialog and presses its positive button; the idle lets the packages
     * dialog or a toast appear before the caller checks.
     */
    private static void enterPassword(SettingsActivity settings, String password) {
        ((EditText) dialogOf(settings, "password_fragment").findViewById(R.id.txt_password)).setText(password);
        button(settings, "password_fragment", DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The list of the "lock_packages" dialog once it holds the four packages of the stand-in server. */
    private static ListView packagesList(SettingsActivity settings) throws Exception {
        // The list is the first child of the dialog's custom frame, and the wait holds until its
        // four packages have loaded.
        ListView list = (ListView) ((ViewGroup) dialogOf(settings, "lock_packages").findViewById(R.id.custom)).getChildAt(0);
        TestSupport.waitUntil(() -> list.getCount() == 4);
        return list;
    }

    /**
     * Compares the name with each adapter item using equals, so the items must be the package
     * names as strings; a name that is absent fails the test.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) return i;
        }
        throw new AssertionError(name);
    }

    /** Fills the demand dialog (a null name leaves that field alone) and taps submit. */
    private static Dialog submitDemand(SettingsActivity settings, String name, String request) {
        Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("user_demand")).getDialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.txt_request)).setText(request);
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
        return dialog;
    }

    private static String sweetText() {
        // Reads the message text of the latest dialog, which is the question the last tapped item
        // asked.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
    }

    /** Taps Yes on the question the item asked. */
    private static void confirm() {
        // Clicks confirm_button on the latest dialog, so it must be called before any other dialog
        // is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
    }

    /** Delivers the boot broadcast; returns the activity it started, if any. */
    private static Intent boot() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Drains the Intents already started, so the one returned comes only from this broadcast.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Null when the boot receiver started nothing, as it does while autorun is off.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        // Runs every task on the main looper that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
