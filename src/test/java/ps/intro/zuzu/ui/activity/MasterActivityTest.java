/*
 * Tests MasterActivity, the home screen, as activation opens it. Before each test the home screen
 * is built from the Intent activation started and held until both rows hold six items and the
 * slider has a slide. Tests click rows, slides and tiles, and read the Intent each click records
 * to build the next screen or check its target. For the external app tiles, the shadow
 * PackageManager is given resolvers and launcher activities so each branch can be reached: web
 * page, install offer, or the app itself.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;

/** The home screen as activation opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    /**
     * Built anew for each test by openHome and read by every helper below.
     */
    private MasterActivity home;

    @Before
    public void openHome() throws Exception {
        TestSupport.freshServer();
        home = Robolectric.buildActivity(MasterActivity.class, TestSupport.activate(TestSupport.CODE)).setup().get();
        // The server's "recently added" list (-2) holds six movies and six series
        TestSupport.waitUntil(() -> count(R.id.rv_movies) == 6 && count(R.id.rv_series) == 6 && slider().getCurrentSlider() != null);
        // Auto-cycling would move the slider on its own; stopping it keeps the slide the test
        // sets.
        slider().stopAutoCycle();
    }

    private int count(int list) {
        return ((RecyclerView) home.findViewById(list)).getAdapter().getItemCount();
    }

    private SliderLayout slider() {
        return home.findViewById(R.id.movie_slider);
    }

    private View item(int list, int position) {
        // Does not scroll, so it works only for rows already laid out, such as the first
        // positions.
        return ((RecyclerView) home.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the details screen from the Intent the home screen started and waits for the item's details. */
    private void opensDetails(Class<? extends Activity> screen, String title, String plot) throws Exception {
        // Takes the Intent the last click recorded and builds the given screen from it; the
        // details load asynchronously, so this polls on the overview before checking the title.
        Activity details = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> plot.equals(((TextView) details.findViewById(R.id.txt_overview)).getText().toString()));
        assertEquals(title, ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void rowsAndSliderFillFromServerAndOpenTheirDetails() throws Exception {
        assertEquals("Red Canyon", ((TextView) item(R.id.rv_movies, 0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("City of Glass", ((TextView) item(R.id.rv_series, 0).findViewById(R.id.txt_title)).getText().toString());
        item(R.id.rv_movies, 1).performClick();
        opensDetails(MovieDetailsActivity.class, "Lucky Tuesday", "Everything goes right, which is the problem.");
        item(R.id.rv_series, 0).performClick();
        opensDetails(SeriesDetailsActivity.class, "City of Glass", "A detective follows a case across one skyline.");
        // Position 2 holds Last Signal; clicking its view opens that movie's details.
        slider().setCurrentPosition(2);
        BaseSliderView slide = slider().getCurrentSlider();
        assertEquals("Last Signal", slide.getDescription());
        slide.getView().performClick();
        opensDetails(MovieDetailsActivity.class, "Last Signal", "A radio operator hears a call from a lost ship.");
    }

    @Test
    public void tilesOpenTheirScreensAndExitCloses() {
        int[] tiles = {R.id.menu_item_iptv, R.id.menu_item_movies, R.id.menu_item_series, R.id.menu_item_settings};
        Class<?>[] screens = {PlayerActivity.class, LiveActivity.class, LiveActivity.class, SettingsActivity.class};
        // The three arrays are read by the same index, e.g. i = 2: the series tile starts
        // LiveActivity with mode 3.
        int[] modes = {0, 2, 3, 0};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // getIntExtra defaults to 0, so the player and settings tiles also pass when they put
            // no mode.
            assertEquals(modes[i], next.getIntExtra("ACTIVITY_MODE", 0));
        }
        // The options menu's exit item finishes the home screen.
        shadowOf(home).clickMenuItem(R.id.action_exit);
        assertTrue(home.isFinishing());
    }

    /** Lists an activity (never installed) as answering the intent. */
    private void answer(Intent intent, String activity) {
        ResolveInfo info = new ResolveInfo();
        // The ResolveInfo names an activity in "other.app" that is never installed, so the intent
        // resolves without any real activity behind it.
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app." + activity;
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void youtubeAndNetflixOpenTheirAppsElseWebPageOrInstallOffer() throws Exception {
        home.findViewById(R.id.menu_item_youtube).performClick();
        // With nothing registered, the tile starts the web page.
        assertEquals("http://www.youtube.com/", shadowOf(home).getNextStartedActivity().getDataString());
        // A launch intent that no activity answers falls back to the web page (a browser answers it)
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube");
        answer(launch, "Gone");
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/")), "Browser");
        // Turns on Robolectric's check of started activities for this click and off again after
        // it, so only this case runs with the check.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.menu_item_youtube).performClick();
        assertEquals("http://www.youtube.com/", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home.getApplication()).checkActivities(false);
        // Removing the launch intent's resolver from "other.app" leaves the Netflix tile no app to
        // start, so it shows the install offer.
        shadowOf(home.getPackageManager()).removeResolveInfosForIntent(launch, "other.app");
        home.findViewById(R.id.menu_item_netflix).performClick();
        SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.netflix_not_installed), offer.getContentText());
        offer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the offer starts a market page for the missing package.
        assertEquals("market://details?id=com.netflix.mediaclient", shadowOf(home).getNextStartedActivity().getDataString());

        for (String app : new String[] {"com.google.android.youtube", "com.netflix.mediaclient"}) {
            ComponentName main = new ComponentName(app, app + ".Main");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            // Registers a launcher activity for each package so the package manager now finds a
            // launch intent for it, and each tile starts its app directly.
            shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        home.findViewById(R.id.menu_item_youtube).performClick();
        assertEquals("com.google.android.youtube", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        home.findViewById(R.id.menu_item_netflix).performClick();
        assertEquals("com.netflix.mediaclient", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }
}
