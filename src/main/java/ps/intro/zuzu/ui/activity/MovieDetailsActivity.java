/*
 * Shows the details screen for one movie. It reads a movie id and a category id from the launching
 * intent, applies the saved app language, and routes every button to the single onClick handler.
 * On each start it fetches the movie through ContentManager and the reviews through ApiClient. The
 * loaded Movie is kept in the movie field and later read by the play, trailer, favorite and rate
 * actions, so those actions depend on the fetch having finished. Like and dislike state lives in
 * two fields that are mirrored into preference string sets keyed by the movie id as text.
 */
package ps.intro.zuzu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ps.intro.iptvupdate.ApiClient;
import ps.intro.iptvupdate.ApiError;
import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.model.Bookmark;
import ps.intro.zuzu.content.model.Comment;
import ps.intro.zuzu.content.model.Movie;
import ps.intro.zuzu.ui.dialog.RatingDialog;

/**
 * One listener serves all seven buttons and dispatches on view id, so a new button needs both a
 * setOnClickListener call in onCreate and a case in onClick.
 */
public class MovieDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar;
    private Button backButton, playButton, favoriteButton, rateButton, trailerButton, likeButton, dislikeButton;
    private ImageView posterImage, coverImage;
    private TextView titleText, dateText, overviewText, castText;
    private AppCompatRatingBar ratingBar;
    private RecyclerView commentsList;

    /**
     * Both come from intent extras and default to -1 when absent. movieId is also the key in the
     * liked and disliked preference sets, written as text, so id 42 is stored as "42".
     */
    private int movieId, categoryId;
    /**
     * Set in onStart from isBookmarked(movieId, 2) and flipped locally on each favorite tap.
     */
    private boolean favorite;
    /**
     * Restored from the LIKED_MOVIES and DISLIKED_MOVIES sets in onCreate. After that they change
     * only inside a successful like or dislike response.
     */
    private boolean liked, disliked;

    /**
     * Stays null until getMovie's onLoaded runs. Play and trailer return early while it is null.
     */
    private Movie movie;
    /**
     * Backing list read directly by the adapter and view holder, and refilled from the
     * review_get response.
     */
    private List<Comment> comments;
    private CommentAdapter commentsAdapter;


    private void showError(String s) {

    }

    @Override
    public void onClick(View v) {

        // Ids not listed here fall through and the click has no effect.
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_play:

                // The movie is loaded asynchronously in onStart, so a tap before it arrives does
                // nothing.
                if (movie == null) return;

                // Passes the loaded movie's id, title, poster URL and stream URL to the player
                // screen as extras.
                Intent i = new Intent(this, VlcVideoActivity.class);
                i.putExtra("MOVIE_ID", movie.id);
                i.putExtra("VIDEO_TITLE", movie.title);
                i.putExtra("POSTER_URL", movie.posterUrl);
                i.putExtra("MOVIE_URL", movie.movieUrl);
                startActivity(i);
                break;

            case R.id.btn_favorite:

                // When already a favorite, removeBookmark is called with the id and type 2.
                // Otherwise a Bookmark with id 0 and the same type 2 is saved, matching the
                // isBookmarked check in onStart. The label and the field flip at once, with no result
                // awaited.
                if (favorite)
                {
                    ContentManager.getInstance().removeBookmark(movieId, 2);
                    favoriteButton.setText(R.string.txt_add_favorite);
                    favorite = false;
                }
                else
                {
                    // Reads title, poster and stream URL from the loaded movie, so a tap before
                    // it arrives does nothing.
                    if (movie == null) return;
                    ContentManager.getInstance().addBookmark(new Bookmark(0, movieId, movie.title, movie.posterUrl, movie.movieUrl, 2));
                    favoriteButton.setText(R.string.txt_remove_from_favorites);
                    favorite = true;
                }
                break;

            case R.id.btn_rate:

                // The dialog gets a header text and the poster URL as arguments. The review is
                // sent only from its onSubmit callback, and cancelling sends nothing. The poster
                // comes from the loaded movie, so a tap before it arrives does nothing.
                if (movie == null) return;
                RatingDialog dialog = new RatingDialog();
                Bundle args = new Bundle();
                args.putString("HEADER_TEXT","Rate Movie");
                args.putString("HEADER_IMAGE", movie.posterUrl);
                dialog.setArguments(args);
                dialog.setCallback(new RatingDialog.RatingCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSubmit(float rating, String name, String comment) {

                        // Builds a review_add request carrying the dialog's rating, name and
                        // comment together with movieId. A JSONException here is only printed, and
                        // the request is still sent.
                        JSONObject request = new JSONObject();
                        try
                        {
                            request.put("mode", "review_add");
                            request.put("for", "movie");
                            request.put("movie_id", movieId);
                            request.put("name", name);
                            request.put("comment", comment);
                            request.put("ratingPoints", rating);
                        }
                        catch (JSONException e) { e.printStackTrace(); }

                        // Only a status of 100 shows the success toast, and any other status shows
                        // nothing. A network error or a response without a status field shows the
                        // failure toast.
                        ApiClient.getInstance().request(request, new ApiClient.ApiObjectCallback() {
                            @Override
                            public void onError(ApiError error) {
                                Log.e("RESPONSE", "" + error.getCode() + "|" + error.getUrl() + "|" + error.getMessage() + "error");
                                Toast.makeText(MovieDetailsActivity.this, R.string.txt_request_submit_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                try
                                {
                                    Log.e("RESPONSE", "" + response.toString() + "res");
                                    if(response.getInt("status") == 100)
                                    {
                                        Toast.makeText(MovieDetailsActivity.this, R.string.txt_request_submited_successfully, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch (JSONException e)
                                {
                                    Log.e("RESPONSE", "" + e.getMessage()+ "exception");
                                    e.printStackTrace();
                                    Toast.makeText(MovieDetailsActivity.this, R.string.txt_request_submit_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                dialog.show(getSupportFragmentManager(), "rating_fragment");
                break;

            case R.id.btn_trailer:

                // Like play, this waits for the movie to load. The trailer id is passed both as an
                // extra and as the intent's data URI.
                if (movie == null) return;

                Intent trailerIntent = new Intent(this, YoutubeActivity.class);
                trailerIntent.putExtra("VIDEO_ID", movie.trailerId);
                trailerIntent.setData(Uri.parse(movie.trailerId));
                startActivity(trailerIntent);
                break;

            case R.id.btn_like:

                // The answer updates the loaded movie's count, so a tap before it arrives does
                // nothing. A movie cannot be liked and disliked at once
                if (movie == null) return;
                if (disliked) dislikeButton.performClick();

                // The op is chosen from the liked flag as it stands before the request. The flag
                // itself changes only in onSuccess below, so until the server answers the button
                // still shows the old state.
                String likeOp = liked ? "remove" : "add";
                JSONObject likeRequest = new JSONObject();
                try
                {
                    likeRequest.put("mode", "likes");
                    likeRequest.put("for", "movie");
                    likeRequest.put("movie_id", movieId);
                    likeRequest.put("op", likeOp);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // On error only a log line is written, and flag, count and colour stay unchanged.
                ApiClient.getInstance().request(likeRequest, new ApiClient.ApiObjectCallback() {

                    @Override
                    public void onError(ApiError error) {
                        Log.e("RESPONSE", "" + error.getCode() + "|" + error.getUrl() + "|" + error.getMessage() + "error");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        try
                        {
                            Log.e("RESPONSE", "" + response.toString() + "res");
                            // Status 100 is the only response that changes anything. Other
                            // statuses leave the flag, count, colour and stored set as they were.
                            if(response.getInt("status") == 100)
                            {
                                // Copies the stored set before editing, because the set returned
                                // by getStringSet must not be modified in place.
                                HashSet<String> liked = new HashSet<String>(AppPrefs.getPreferences(MovieDetailsActivity.this).getStringSet("LIKED_MOVIES", new HashSet<String>()));

                                // Flips all local state together. For example, a liked movie with
                                // 10 likes becomes unliked: the background goes back to the
                                // unselected colour, the label shows "9" and the id leaves the
                                // set. From the same 10, the other branch adds the id, highlights
                                // the button and shows "11".
                                if (MovieDetailsActivity.this.liked)
                                {
                                    liked.remove(""+movieId);
                                    MovieDetailsActivity.this.likeButton.setBackgroundColor(Color.parseColor("#64000000"));
                                    movie.likes--;
                                    MovieDetailsActivity.this.likeButton.setText(""+movie.likes);

                                    MovieDetailsActivity.this.liked = false;
                                }
                                else
                                {
                                    liked.add(""+movieId);
                                    MovieDetailsActivity.this.likeButton.setBackgroundColor(Color.parseColor("#aa37a5f4"));
                                    movie.likes++;
                                    MovieDetailsActivity.this.likeButton.setText(""+movie.likes);

                                    MovieDetailsActivity.this.liked = true;
                                }

                                // Writes the whole updated set back with apply, so the choice
                                // survives restarts and onCreate can restore it.
                                AppPrefs.getPreferences(MovieDetailsActivity.this).edit().putStringSet("LIKED_MOVIES", liked).apply();
                            }
                        }
                        catch (JSONException e)
                        {
                            Log.e("RESPONSE", "" + e.getMessage()+ "exception");
                            e.printStackTrace();
                        }
                    }
                });

                break;

            case R.id.btn_dislike:

                // Mirrors the like case: an active like is cleared first by clicking the like
                // button, which sends its own request. It too waits for the movie to load.
                if (movie == null) return;
                if (liked) likeButton.performClick();

                // As with likes, the op comes from the flag before the request, and the flag is
                // updated only on a successful response.
                String dislikeOp = disliked ? "remove" : "add";
                JSONObject dislikeRequest = new JSONObject();
                try
                {
                    dislikeRequest.put("mode", "dislikes");
                    dislikeRequest.put("for", "movie");
                    dislikeRequest.put("movie_id", movieId);
                    dislikeRequest.put("op", dislikeOp);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // On error only a log line is written, and the dislike state stays as it was.
                ApiClient.getInstance().request(dislikeRequest, new ApiClient.ApiObjectCallback() {

                    @Override
                    public void onError(ApiError error) {
                        Log.e("RESPONSE", "" + error.getCode() + "|" + error.getUrl() + "|" + error.getMessage() + "error");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        try
                        {
                            Log.e("RESPONSE", "" + response.toString() + "res");
                            // Same status rule as the like handler. On success the dislike flag,
                            // count, colour and DISLIKED_MOVIES entry all flip together.
                            if(response.getInt("status") == 100)
                            {
                                // A copy again, so the set held by the preferences is never edited
                                // directly.
                                HashSet<String> disliked = new HashSet<String>(AppPrefs.getPreferences(MovieDetailsActivity.this).getStringSet("DISLIKED_MOVIES", new HashSet<String>()));

                                if (MovieDetailsActivity.this.disliked)
                                {
                                    disliked.remove(""+movieId);
                                    MovieDetailsActivity.this.dislikeButton.setBackgroundColor(Color.parseColor("#64000000"));
                                    movie.dislikes--;
                                    MovieDetailsActivity.this.dislikeButton.setText(""+movie.dislikes);

                                    MovieDetailsActivity.this.disliked = false;
                                }
                                else
                                {
                                    disliked.add(""+movieId);
                                    MovieDetailsActivity.this.dislikeButton.setBackgroundColor(Color.parseColor("#aa37a5f4"));
                                    movie.dislikes++;
                                    MovieDetailsActivity.this.dislikeButton.setText(""+movie.dislikes);

                                    MovieDetailsActivity.this.disliked = true;
                                }

                                AppPrefs.getPreferences(MovieDetailsActivity.this).edit().putStringSet("DISLIKED_MOVIES", disliked).apply();
                            }
                        }
                        catch (JSONException e)
                        {
                            Log.e("RESPONSE", "" + e.getMessage()+ "exception");
                            e.printStackTrace();
                        }
                    }
                });



                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the saved application language before inflating the layout
        String locale = "en";
        // Maps the stored code to a locale: 1 is ar, 2 is en, 3 is fr and 4 is tr. A missing value
        // defaults to 2, and any other code keeps en.
        switch (AppPrefs.getPreferences(this).getInt("SP_APPLICATION_LANGUAGE", 2))
        {
            case 1:
                locale = "ar";
                break;
            case 2:
                locale = "en";
                break;
            case 3:
                locale = "fr";
                break;
            case 4:
                locale ="tr";
                break;
        }
        if(locale.length()>0) {
            Locale myLocale = new Locale(locale);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            // Updating the base context's resources before setContentView makes the layout
            // inflation and string lookups below resolve in the chosen language.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // All findViewById calls below depend on this layout providing every id, and each cast
        // must match the view's type in it.
        setContentView(R.layout.activity_movie_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (Button) findViewById(R.id.btn_back);
        playButton = (Button) findViewById(R.id.btn_play);
        favoriteButton = (Button) findViewById(R.id.btn_favorite);
        rateButton = (Button) findViewById(R.id.btn_rate);
        trailerButton = (Button) findViewById(R.id.btn_trailer);
        likeButton = (Button) findViewById(R.id.btn_like);
        dislikeButton = (Button) findViewById(R.id.btn_dislike);
        posterImage = (ImageView) findViewById(R.id.img_poster);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        titleText = (TextView) findViewById(R.id.txt_title);
        dateText = (TextView) findViewById(R.id.txt_date);
        overviewText = (TextView) findViewById(R.id.txt_overview);
        castText = (TextView) findViewById(R.id.txt_cast);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.rating_bar);
        commentsList = (RecyclerView) findViewById(R.id.rv_comments);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_series_details));

        // A missing extra gives -1, which is passed on unchanged to getMovie, the bookmark calls
        // and every API request.
        movieId = getIntent().getIntExtra("MOVIE_ID", -1);
        categoryId = getIntent().getIntExtra("MOVIE_CATEGORY_ID", -1);

        // Setting the toolbar again with the movie details title replaces the title set just
        // above. The up arrow enabled here is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_movie_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        trailerButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        // The list must exist before the adapter is attached, since getItemCount reads its size.
        comments = new ArrayList<>();
        commentsAdapter = new CommentAdapter();


        commentsList.setLayoutManager(new LinearLayoutManager(this));
        commentsList.setAdapter(commentsAdapter);


        // Restores the highlight from the preference sets that the like and dislike handlers keep
        // in step. The counts are filled in later, once the movie loads.
        liked = AppPrefs.getPreferences(this).getStringSet("LIKED_MOVIES", new HashSet<String>()).contains(""+movieId);
        if (liked) likeButton.setBackgroundColor(Color.parseColor("#aa37a5f4"));

        disliked = AppPrefs.getPreferences(this).getStringSet("DISLIKED_MOVIES", new HashSet<String>()).contains(""+movieId);
        if (disliked) dislikeButton.setBackgroundColor(Color.parseColor("#aa37a5f4"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow closes the screen, the same as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the favorite label reflects any bookmark change made while
        // another screen was shown.
        super.onStart();


        favorite = ContentManager.getInstance().isBookmarked(movieId, 2);
        if(favorite) favoriteButton.setText(R.string.txt_remove_from_favorites);
        else favoriteButton.setText(R.string.txt_add_favorite);

        // The callback stores the movie for the button handlers and fills the texts, rating bar
        // and like and dislike counts.
        ContentManager.getInstance().getMovie(categoryId, movieId, new ContentManager.MovieCallback() {

            @Override
            public void onError(Exception e) {


                // Only the exception's message text is passed on, and nothing else on the screen
                // changes.
                showError(""+e.getMessage());
            }

            @Override
            public void onLoaded(Movie item) {

                Log.e("Movie", "Name: " + item.title + ", Image: " + item.posterUrl);

                movie = item;
                titleText.setText(item.title);
                dateText.setText(item.releaseDate);
                overviewText.setText(item.plot);
                castText.setText(item.cast);
                ratingBar.setRating((float) item.rating);
                likeButton.setText(""+item.likes);
                dislikeButton.setText(""+item.dislikes);

                // Arabic texts are aligned to the right
                if(AppPrefs.getPreferences(MovieDetailsActivity.this).getInt("SP_APPLICATION_LANGUAGE", 2) == 1)
                {
                    titleText.setGravity(Gravity.RIGHT);
                    dateText.setGravity(Gravity.RIGHT);
                    overviewText.setGravity(Gravity.RIGHT);
                    castText.setGravity(Gravity.RIGHT);
                }

                // Visibility is only ever set to visible here. When the id is blank the button
                // keeps whatever the layout declares.
                if (item.trailerId.trim().length() > 0) trailerButton.setVisibility(View.VISIBLE);

                // Poster and cover load the same URL. The listener returns false from both
                // callbacks, so Glide still shows the image or handles the failure itself.
                if (item.posterUrl != null && item.posterUrl.length() > 0)
                {
                    Glide.with(MovieDetailsActivity.this)
                            .load(item.posterUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(posterImage);

                    Glide.with(MovieDetailsActivity.this)
                            .load(item.posterUrl)
                            .into(coverImage);
                }
            }
        });

        // Reviews are requested separately from the movie load, so comments may arrive before or
        // after the details.
        JSONObject json = new JSONObject();
        try
        {
            json.put("mode", "review_get");
            json.put("for", "movie");
            json.put("movie_id", movieId);
        }
        catch (JSONException e) {e.printStackTrace();}


        // A failed review request is ignored, leaving the comment list as it was.
        ApiClient.getInstance().request(json, new ApiClient.ApiObjectCallback() {
            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onSuccess(JSONObject response) {

                JSONArray array = null;
                try { array = response.getJSONArray("comments"); }
                catch (JSONException e) { e.printStackTrace(); }
                // A response without a comments array leaves the list unchanged.
                if (array == null) return;

                Log.e("COMMENTS", ""+array.toString());
                // Cleared first, so a restart (back from the player) does not list the reviews twice.
                comments.clear();
                // Each entry needs comment, dtime, name and rating. An entry missing any of them
                // is skipped by its catch while the others are still added; for example, three
                // entries where the second lacks rating add two comments.
                for (int i=0; i<array.length(); ++i)
                {
                    try
                    {
                        JSONObject object = array.getJSONObject(i);
                        Comment comment = new Comment();
                        comment.comment = object.getString("comment");
                        comment.date = object.getString("dtime");
                        comment.name = object.getString("name");
                        comment.rating = (float) object.getDouble("rating");

                        comments.add(comment);
                    }
                    catch (JSONException e) { e.printStackTrace(); }

                    commentsAdapter.notifyDataSetChanged();
                }
            }
        });


    }

    /**
     * Holds the four views of one list_item_comments row. bind reads the row's Comment from the
     * activity's comments list by position.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, commentText, dateText;
        private RatingBar ratingBar;

        public CommentViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            commentText = (TextView) itemView.findViewById(R.id.txt_comment);
            dateText = (TextView) itemView.findViewById(R.id.txt_date);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        }

        /**
         * The position must be within the comments list, which holds because the adapter reports
         * comments.size() as its count.
         */
        public void bind(int position)
        {
            Comment item = comments.get(position);
            commentText.setText(item.comment);
            nameText.setText(item.name);
            dateText.setText(item.date);
            ratingBar.setRating(item.rating);
        }


    }


    /**
     * The adapter has no list of its own: its count and rows come straight from the activity's
     * comments field, so changes there only show after a notify call.
     */
    public class CommentAdapter extends RecyclerView.Adapter
    {

        @Override
        public int getItemCount() {
            // An empty list shows no rows.
            return comments.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only source of holders for this adapter.
            bindHolder( (CommentViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void bindHolder(CommentViewHolder holder, int position)
        {
            holder.bind(position);
        }

        public CommentViewHolder createHolder(ViewGroup parent, int position)
        {
            // Inflates against the parent with attachToRoot false, so the row takes the parent's
            // layout params while the RecyclerView attaches it itself.
            return new CommentViewHolder(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_comments, parent, false));
        }
    }

}
