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

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.model.LiveCategory;
import ps.intro.zuzu.content.model.Movie;
import ps.intro.zuzu.content.model.Series;
import ps.intro.zuzu.content.model.SeriesCategory;

/** Opens the details screens as the browsers do: their category loaded through ContentManager, then the browsers' extras. */
final class DetailsSupport {

    private DetailsSupport() {
    }

    static MovieDetailsActivity openMovie(int catId, int movieId) throws Exception {
        return movieScreen(catId, movieId).get();
    }

    static ActivityController<MovieDetailsActivity> movieScreen(final int catId, int movieId) throws Exception {
        final boolean[] loaded = new boolean[1];
        ContentManager.getInstance().getMovieCategories(new ContentManager.MovieCategoryCallback() {
            @Override
            public void onLoaded(List<LiveCategory> categories) {
                ContentManager.getInstance().getMovies(catId, new ContentManager.MovieListCallback() {
                    @Override
                    public void onLoaded(List<Movie> movies) {
                        loaded[0] = true;
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }

            @Override
            public void onError(Exception e) {
            }
        });
        TestSupport.waitUntil(() -> loaded[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra("MOVIE_ID", movieId).putExtra("MOVIE_CATEGORY_ID", catId);
        ActivityController<MovieDetailsActivity> screen = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup();
        TestSupport.waitUntil(() -> text(screen.get(), R.id.txt_title).length() > 0);
        return screen;
    }

    static SeriesDetailsActivity openSeries(final int catId, int seriesId) throws Exception {
        final boolean[] loaded = new boolean[1];
        ContentManager.getInstance().getSeriesCategories(new ContentManager.SeriesCategoryCallback() {
            @Override
            public void onLoaded(List<SeriesCategory> categories) {
                ContentManager.getInstance().getSeriesList(catId, new ContentManager.SeriesListCallback() {
                    @Override
                    public void onLoaded(List<Series> series) {
                        loaded[0] = true;
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }

            @Override
            public void onError(Exception e) {
            }
        });
        TestSupport.waitUntil(() -> loaded[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class)
                .putExtra("SERIES_ID", seriesId).putExtra("SERIES_CATEGORY_ID", catId);
        SeriesDetailsActivity activity = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> text(activity, R.id.txt_overview).length() > 0);
        return activity;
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
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("rating_fragment")).getDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.txt_comment)).setText(comment);
        dialog.findViewById(R.id.btn_submit).performClick();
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
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** What the stand-in server answers now (likes, reviews), asked with the activated account. */
    static String ask(String request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/api").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject(request).put("username", "demo").put("password", "demo123").toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
