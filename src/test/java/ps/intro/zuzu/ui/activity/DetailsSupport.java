/*
 * Drives the movie and series details screens under Robolectric by the route a user takes.
 * fromBrowser activates the home screen, opens the movies or series browser, finds the category
 * and the item by their ids, clicks them and returns the Intent the browser started. movieScreen,
 * openMovie and openSeries build the details activity from that Intent and poll until its text is
 * bound. The other helpers read views, drive the rating dialog and post JSON requests to the local
 * server, so tests can compare a screen with what the server now holds.
 */
package ps.intro.zuzu.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.model.Movie;
import ps.intro.zuzu.content.model.Series;

/** Opens the details screens from the movies and series browsers, as a user does. */
final class DetailsSupport {

    private DetailsSupport() {
    }

    /**
     * Hands back only the activity; a test that must pause, stop or restart the screen uses
     * movieScreen to keep the controller.
     */
    static MovieDetailsActivity openMovie(int catId, int movieId) throws Exception {
        return movieScreen(catId, movieId).get();
    }

    static ActivityController<MovieDetailsActivity> movieScreen(int catId, int movieId) throws Exception {
        // setup() runs create, start and resume, but the details arrive asynchronously, so the
        // title is still empty when this returns.
        ActivityController<MovieDetailsActivity> screen = Robolectric.buildActivity(MovieDetailsActivity.class, fromBrowser(true, catId, movieId)).setup();
        // A non-empty title is the sign that the movie's details were bound; openSeries waits on
        // the overview instead.
        TestSupport.waitUntil(() -> text(screen.get(), R.id.txt_title).length() > 0);
        return screen;
    }

    static SeriesDetailsActivity openSeries(int catId, int seriesId) throws Exception {
        SeriesDetailsActivity activity = Robolectric.buildActivity(SeriesDetailsActivity.class, fromBrowser(false, catId, seriesId)).setup().get();
        TestSupport.waitUntil(() -> text(activity, R.id.txt_overview).length() > 0);
        return activity;
    }

    /** The Intent the movies (or series) browser starts for the item, reached as a user does: home, its tile, the category, the item. */
    static Intent fromBrowser(boolean movies, int catId, int itemId) throws Exception {
        Activity live = LiveActivityTest.open(LiveActivityTest.home(), movies ? R.id.menu_item_movies : R.id.menu_item_series);
        // The grid fills only once ContentManager has loaded the categories, so waiting for a
        // non-zero count keeps the scan below from reading empty lists.
        TestSupport.waitUntil(() -> count(live, R.id.rv_items_vod) > 0);
        ContentManager content = ContentManager.getInstance();
        int category = 0;
        // The list index doubles as the row position in the categories list, e.g. catId found at
        // index 3 clicks row 3; an id that is absent runs past the end and throws
        // IndexOutOfBoundsException.
        while ((movies ? content.movieCategories.get(category).id : content.seriesCategories.get(category).id) != catId)
            category++;
        LiveActivityTest.row(live, R.id.rv_categories_vod, category).performClick();
        // The lambda below needs an effectively final copy of the index the loop advanced.
        final int chosen = category;
        Supplier<List<?>> items = () -> movies ? content.movieCategories.get(chosen).movies : content.seriesCategories.get(chosen).series;
        // Waits until the category's items have arrived and the grid shows exactly that many, so
        // the position found below is the grid row of that item.
        TestSupport.waitUntil(() -> !items.get().isEmpty() && count(live, R.id.rv_items_vod) == items.get().size());
        int item = 0;
        // Same linear scan over the items, cast to Movie or Series by the flag; an itemId that is
        // absent throws IndexOutOfBoundsException.
        while ((movies ? ((Movie) items.get().get(item)).id : ((Series) items.get().get(item)).id) != itemId)
            item++;
        LiveActivityTest.row(live, R.id.rv_items_vod, item).performClick();
        // Pops the Intent the row click recorded; it is null if the click started nothing.
        return shadowOf(live).getNextStartedActivity();
    }

    /** Clicks the view and returns the Intent of the activity it starts. */
    static Intent clickStarts(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Rates through the screen's Rate button and its dialog, as a user does, until the screen says it was sent. */
    static void rate(AppCompatActivity screen, float stars, String name, String comment) throws InterruptedException {
        screen.findViewById(R.id.btn_rate).performClick();
        // Idling the main looper lets the DialogFragment the click showed attach and create its
        // dialog before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("rating_fragment")).getDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.txt_comment)).setText(comment);
        dialog.findViewById(R.id.btn_submit).performClick();
        // The only confirmation of the submission is the success toast, so this polls until the
        // latest toast text equals that string.
        TestSupport.waitUntil(() -> screen.getString(R.string.txt_request_submited_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** The list's row at the position, made and bound by the screen's own adapter. */
    @SuppressWarnings("unchecked")
    static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates a holder of view type 0 and binds it directly, so a row can be read without
        // being laid out, unlike LiveActivityTest.item, which scrolls to it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** What the stand-in server answers now (likes, reviews), asked with the activated account. */
    static String ask(String request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/api").openConnection();
        // setDoOutput makes HttpURLConnection send the body, so the request goes out as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The request is parsed by JSONObject, so callers may pass lenient JSON such as
            // single-quoted strings; the account's username and password are added before it is
            // sent as UTF-8.
            out.write(new JSONObject(request).put("username", "demo").put("password", "demo123").toString().getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the input stream sends the request; the whole reply is read and decoded as
        // UTF-8.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
