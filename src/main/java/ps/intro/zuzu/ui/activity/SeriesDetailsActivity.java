/*
 * Shows the details screen for one series. It reads a series id and a category id from the
 * launching intent, fetches the series through ContentManager and its reviews through ApiClient,
 * and fills text views, a poster, a season list, an episode grid and a comment list. Three
 * RecyclerView adapters are inner classes that read the activity's seasons, episodes and comments
 * fields directly, so a handler replaces those fields first and notifies the adapter after.
 * onCreate applies the saved language and wires the views, and onStart reloads the data each time
 * the screen becomes visible. The favorite, like, dislike and rating buttons send requests, and
 * the like and dislike buttons change counters, colors and stored preference sets only after a
 * successful reply.
 */
package ps.intro.zuzu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import ps.intro.zuzu.content.model.Episode;
import ps.intro.zuzu.content.model.Season;
import ps.intro.zuzu.content.model.Series;
import ps.intro.zuzu.ui.dialog.RatingDialog;

/**
 * The activity is itself the click listener for the five header buttons, and onClick dispatches on
 * the id of the clicked view.
 */
public class SeriesDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until ContentManager delivers the series in onStart. The favorite, rate and episode
     * handlers read its name and poster, so they rely on that load having finished.
     */
    private Series  series;
    /**
     * Taken from the SERIES_ID intent extra, or -1 when it is absent. It is the key for bookmarks,
     * for the stored like and dislike sets and for every API request.
     */
    private int     seriesId;
    private int     categoryId;

    /**
     * Mirrors whether a bookmark of type 3 exists for this id. onStart refreshes it from
     * ContentManager, and each favorite click flips it locally along with the button text.
     */
    private boolean isFavorite;
    /**
     * Loaded from the LIKED_SERIES and DISLIKED_SERIES preference sets in onCreate. After that
     * these flags change only when the server answers a like or dislike request with status 100.
     */
    private boolean isLiked;
    private boolean isDisliked;

    /**
     * Index into series.seasons of the season whose episodes are shown. onLoaded sets it to 0,
     * as it displays the first season, and the episode click uses it to build the video title.
     */
    private int     selectedSeason;

    private Button  btnBack;
    private Button  btnFavorite;
    private Button  btnRate;
    private Button  btnLike;
    private Button  btnDislike;
    private ImageView   imgPoster;
    private ImageView   imgCover;
    private TextView    txtTitle;
    private TextView    txtDate;
    private TextView    txtOverview;
    private TextView    txtCast;
    private AppCompatRatingBar ratingBar;
    private RecyclerView seasonsRecycler;
    private RecyclerView episodesRecycler;
    private RecyclerView commentsRecycler;

    private SeasonsAdapter   seasonsAdapter;
    private EpisodesAdapter episodesAdapter;
    private CommentsAdapter  commentsAdapter;
    /**
     * Backing lists that the adapters read through the outer instance. onLoaded and season clicks
     * put new list objects in these fields, and the following notifyDataSetChanged makes the
     * adapters use them.
     */
    private List<Season>     seasons;
    private List<Episode>    episodes;
    private List<Comment>    comments;

    /**
     * Column count chosen in onCreate. The episode grid is built with one column fewer, and
     * onLoaded repeats the same minus one to size the grid height.
     */
    private int columnCount;
    private Toolbar toolbar;


    private void showError(String errorString) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back :
                finish();
                break;


            // Favorites are stored with type value 3. It has to match the value that isBookmarked
            // checks in onStart, or the button text will disagree with the stored state.
            case R.id.btn_favorite :
                if (isFavorite) {
                    ContentManager.getInstance().removeBookmark(seriesId, 3);
                    btnFavorite.setText(R.string.txt_add_favorite);
                    isFavorite = false;

                } else {
                    // The bookmark carries the series name and poster taken from the loaded
                    // series, so a tap before it arrives does nothing. The first argument is 0
                    // and the fifth is an empty string.
                    if (series == null) return;
                    ContentManager.getInstance().addBookmark(new Bookmark(0, seriesId, series.name, series.poster, "", 3));
                    btnFavorite.setText(R.string.txt_remove_from_favorites);
                    isFavorite = true;

                }
                break;



            case R.id.btn_rate :
                // The dialog gets its header text and poster image through fragment arguments. A
                // review is sent only from onSubmit, and cancelling does nothing. The poster comes
                // from the loaded series, so a tap before it arrives does nothing.
                if (series == null) return;
                RatingDialog dialog = new RatingDialog();

                Bundle args = new Bundle();
                args.putString("HEADER_TEXT", "Rate Series");
                args.putString("HEADER_IMAGE", series.poster);
                dialog.setArguments(args);

                dialog.setCallback(new RatingDialog.RatingCallback() {
                    @Override
                    public void onCancel() {

                    }


                    @Override
                    public void onSubmit(float rating, String name, String comment) {
                        // Builds a review_add request that carries the user's name, comment text
                        // and rating for this series id.
                        JSONObject request = new JSONObject();
                        try {
                            request.put("mode", "review_add");
                            request.put("for", "series");
                            request.put("series_id", seriesId);
                            request.put("comment", comment);
                            request.put("name", name);
                            request.put("ratingPoints", rating);
                        } catch (JSONException e) {
				            e.printStackTrace();
			            }

                        // A failed request and an unparsable reply both show the failure toast. A
                        // reply with any status other than 100 shows no message at all.
                        ApiClient.getInstance().request(request, new ApiClient.ApiObjectCallback() {
					        @Override
					        public void onError(ApiError error) {
                                Log.e("RESPONSE", error.getCode() + "|" + error.getUrl() + "|" + error.getMessage() + "error");
                                Toast.makeText(SeriesDetailsActivity.this, R.string.txt_request_submit_failed, Toast.LENGTH_SHORT).show();
					        }

					        @Override
					        public void onSuccess(JSONObject response) {
						        try {
                                    Log.e("RESPONSE", response.toString() + "res");
                                    if (response.getInt("status") == 100)
                                        Toast.makeText(SeriesDetailsActivity.this, R.string.txt_request_submited_successfully, Toast.LENGTH_SHORT).show();
					            } catch (JSONException e) {
							        Log.e("RESPONSE", e.getMessage() + "exception");
							        e.printStackTrace();
                                    Toast.makeText(SeriesDetailsActivity.this, R.string.txt_request_submit_failed, Toast.LENGTH_SHORT).show();
                                }
			        	    }
                        });
                    }
                });

                dialog.show(getSupportFragmentManager(), "rating_fragment");
                break;



            case R.id.btn_like :
                // If the series is disliked, the dislike button's handler runs first and sends its
                // own request. The two replies arrive independently, and each flag changes only
                // inside its own reply handler. The replies update the loaded series' counts, so a
                // tap before it arrives does nothing.
                if (series == null) return;
                if (isDisliked)
                    btnDislike.performClick();

                String op = (isLiked) ? "remove" : "add";
                JSONObject request = new JSONObject();
                try {
                    request.put("mode", "likes");
                    request.put("for", "series");
                    request.put("series_id", seriesId);
                    request.put("op", op);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.getInstance().request(request, new ApiClient.ApiObjectCallback() {
					@Override
					public void onError(ApiError error) {
						Log.e("RESPONSE", error.getCode() + "|" + error.getUrl() + "|" + error.getMessage() + "error");
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							Log.e("RESPONSE", response.toString() + "res");
							// Only status 100 changes anything. The preference set, the button
							// color, the counter and the flag are then updated together, so they
							// stay in step.
							if (response.getInt("status") == 100) {
								// Update the liked series list (a copy, the stored set must not be modified)
								HashSet<String> likedIds = new HashSet<>(AppPrefs.getPreferences(SeriesDetailsActivity.this).getStringSet("LIKED_SERIES", new HashSet<String>()));
								if (isLiked) {
									// Ids are kept in the set as decimal strings, which is the
									// same form that onCreate looks up with contains.
									likedIds.remove("" + seriesId);
                                    btnLike.setBackgroundColor(Color.parseColor("#64000000"));
                                    // The count is adjusted locally, without refetching the
                                    // series: for example, 12 likes become 11 on removal, and that
                                    // number is written to the button.
                                    series.likes--;
                                    btnLike.setText("" + series.likes);
									isLiked  = false;
								} else {
									likedIds.add("" + seriesId);
                                    btnLike.setBackgroundColor(Color.parseColor("#aa37a5f4"));
                                    series.likes++;
                                    btnLike.setText("" + series.likes);
									isLiked = true;
								}

								// Update storage
								AppPrefs.getPreferences(SeriesDetailsActivity.this).edit().putStringSet("LIKED_SERIES", likedIds).apply();
							}
						} catch (JSONException e) {
							Log.e("RESPONSE", e.getMessage() + "exception");
							e.printStackTrace();
						}
					}
				});
                break;



            // Works like the like case, but on the DISLIKED_SERIES set and the dislikes counter.
            // An active like is cleared first through the like button's own handler.
            case R.id.btn_dislike:
                if (series == null) return;
                if (isLiked)
                    btnLike.performClick();

                op = (isDisliked) ? "remove" : "add";
                request = new JSONObject();
                try {
                    request.put("mode", "dislikes");
                    request.put("for", "series");
                    request.put("series_id", seriesId);
                    request.put("op", op);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.getInstance().request(request, new ApiClient.ApiObjectCallback() {
                    @Override
                    public void onError(ApiError error) {
                        Log.e("RESPONSE", error.getCode() + "|" + error.getUrl() + "|" + error.getMessage() + "error");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            Log.e("RESPONSE", response.toString() + "res");
                            // Same status check as for likes. Any other status, or a reply without
                            // a status key, leaves the buttons and preferences unchanged.
                            if (response.getInt("status") == 100) {
                                // Update the disliked series list (a copy, the stored set must not be modified)
                                HashSet<String> dislikedIds = new HashSet<>(AppPrefs.getPreferences(SeriesDetailsActivity.this).getStringSet("DISLIKED_SERIES", new HashSet<String>()));
                                if (isDisliked) {
                                    dislikedIds.remove("" + seriesId);
                                    btnDislike.setBackgroundColor(Color.parseColor("#64000000"));
                                    series.dislikes--;
                                    btnDislike.setText("" + series.dislikes);
                                    isDisliked  = false;
                                } else {
                                    dislikedIds.add("" + seriesId);
                                    btnDislike.setBackgroundColor(Color.parseColor("#aa37a5f4"));
                                    series.dislikes++;
                                    btnDislike.setText("" + series.dislikes);
                                    isDisliked = true;
                                }

                                // Update storage
                                AppPrefs.getPreferences(SeriesDetailsActivity.this).edit().putStringSet("DISLIKED_SERIES", dislikedIds).apply();
                            }
                        } catch (JSONException e) {
                            Log.e("RESPONSE", e.getMessage() + "exception");
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the locale, the views, the layout managers and the listeners, and reads the
        // local like and dislike state. Loading the series and comments is left to onStart.
        super.onCreate(savedInstanceState);

        // The language preference maps 1 to ar, 2 to en, 3 to fr and 4 to tr. The default of 2 and
        // any other value give en.
        int appLanguage = AppPrefs.getPreferences(this).getInt("SP_APPLICATION_LANGUAGE", 2);

        String lang_code = "en";
        switch (appLanguage) {
            case 1:
                lang_code = "ar";
                break;

            case 2:
                lang_code = "en";
                break;

            case 3:
                lang_code = "fr";
                break;

            case 4:
                lang_code = "tr";
                break;
        }

        // The locale is applied to the base context's resources before setContentView, so strings
        // inflated from the layout, and strings looked up later, use the chosen language.
        if (lang_code.length() > 0) {
            Locale locale = new Locale(lang_code);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_series_details);
        toolbar             = findViewById(R.id.toolbar);
        btnBack             = findViewById(R.id.btn_back);
        btnFavorite         = findViewById(R.id.btn_favorite);
        btnRate         	= findViewById(R.id.btn_rate);
        btnLike             = findViewById(R.id.btn_like);
        btnDislike          = findViewById(R.id.btn_dislike);
        imgPoster           = findViewById(R.id.img_poster);
        imgCover            = findViewById(R.id.img_cover);
        txtTitle            = findViewById(R.id.txt_title);
        txtDate             = findViewById(R.id.txt_date);
        txtOverview         = findViewById(R.id.txt_overview);
        txtCast             = findViewById(R.id.txt_cast);
        ratingBar           = findViewById(R.id.rating_bar);
        seasonsRecycler     = findViewById(R.id.rv_seasons);
        episodesRecycler    = findViewById(R.id.rv_episodes);
        commentsRecycler    = findViewById(R.id.rv_comments);
        seasons             = new ArrayList<>();
        episodes            = new ArrayList<>();
        // A missing extra gives -1, which is passed unchanged to ContentManager and to the API.
        seriesId            = getIntent().getIntExtra("SERIES_ID", -1);
        categoryId          = getIntent().getIntExtra("SERIES_CATEGORY_ID", -1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_series_details));

        seasonsAdapter      = new SeasonsAdapter();
        episodesAdapter     = new EpisodesAdapter();

        RecyclerView.LayoutManager seasonLayoutManager = new LinearLayoutManager(this);
        seasonsRecycler.setLayoutManager(seasonLayoutManager);
        seasonsRecycler.setAdapter(seasonsAdapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // With gridSize 4 the episode grid gets 3 columns. columnCount keeps 4 so that onLoaded
        // can apply the same minus one when it computes rows.
        int gridSize = 4;

        columnCount = gridSize;



        RecyclerView.LayoutManager episodesLayoutManager = new GridLayoutManager(this, gridSize - 1);
        episodesRecycler.setLayoutManager(episodesLayoutManager);
        episodesRecycler.setAdapter(episodesAdapter);

        // The poster's width is the screen width divided by 4.5, and its height is 1.6 times that
        // width. On a 1920 px wide screen, 1920 / 4.5 = 426.67 truncates to 426, and 426 * 1.6 =
        // 681.6 truncates to 681.
        imgPoster.getLayoutParams().width = (int) (dm.widthPixels / 4.5);
        imgPoster.getLayoutParams().height = (int) (imgPoster.getLayoutParams().width * 1.6);

        btnBack.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnRate.setOnClickListener(this);
	    btnLike.setOnClickListener(this);
	    btnDislike.setOnClickListener(this);

        comments        = new ArrayList<>();
        commentsAdapter = new CommentsAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        commentsRecycler.setLayoutManager(layoutManager);
        commentsRecycler.setAdapter(commentsAdapter);

        // The stored set is only read here, never changed, and the id is looked up as a decimal
        // string. Only the active state gets a new background; the inactive look comes from the
        // layout.
        isLiked = AppPrefs.getPreferences(this).getStringSet("LIKED_SERIES", new HashSet<String>()).contains(seriesId + "");
        if (isLiked)
            btnLike.setBackgroundColor(Color.parseColor("#aa37a5f4"));

        isDisliked = AppPrefs.getPreferences(this).getStringSet("DISLIKED_SERIES", new HashSet<String>()).contains(seriesId + "");
        if (isDisliked)
            btnDislike.setBackgroundColor(Color.parseColor("#aa37a5f4"));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen the same way the back button does.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible, so the favorite state, the series details
        // and the comments are all refreshed after returning from the player.
        super.onStart();

        isFavorite = ContentManager.getInstance().isBookmarked(seriesId, 3);
        btnFavorite.setText((isFavorite) ? R.string.txt_remove_from_favorites : R.string.txt_add_favorite);

        // onLoaded fills the header views first, then the season list, and finally picks and sizes
        // the episode grid.
        ContentManager.getInstance().getSeries(categoryId, seriesId, new ContentManager.SeriesCallback() {
            @Override
            public void onError(Exception e) {
                showError("" + e.getMessage());
            }

            @Override
            public void onLoaded(Series series_) {
                Log.e("Series", "Name: " + series_.name + ", Image: " + series_.poster + "");
                series = series_;
                // A series without seasons gets an empty list, so the season adapter reports a
                // size of 0 instead of failing on null.
                seasons = series_.seasons;
                if (seasons == null)
                    seasons = new ArrayList<>();
                txtTitle.setText(series_.name);
                txtDate.setText(series_.releaseDate);
                txtOverview.setText(series_.plot);
                txtCast.setText(series_.cast);
                ratingBar.setRating((float) series_.rating);
                btnLike.setText("" + series_.likes);
                btnDislike.setText("" + series_.dislikes);

                int appLanguage = AppPrefs.getPreferences(SeriesDetailsActivity.this).getInt("SP_APPLICATION_LANGUAGE", 2);
                // For language value 1 the four text views are right-aligned. Other languages keep
                // the alignment set in the layout.
                if (appLanguage == 1) {
                    txtTitle.setGravity(Gravity.RIGHT);
                    txtDate.setGravity(Gravity.RIGHT);
                    txtOverview.setGravity(Gravity.RIGHT);
                    txtCast.setGravity(Gravity.RIGHT);
                }

                // The poster is requested only when the URL is non-empty. Both listener methods
                // return false, so Glide still delivers the result to imgPoster itself.
                if (series_.poster != null && series_.poster.length() > 0)
                    Glide.with(SeriesDetailsActivity.this).load(series_.poster).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Blur the loaded poster into the cover image
                            try {
                                // The bitmap is the loaded poster, as Glide sets it into
                                // imgPoster only after this returns. Any exception, including a
                                // drawable that is not a BitmapDrawable, is swallowed, and the
                                // cover is left as it was.
                                jp.wasabeef.blurry.Blurry.with(SeriesDetailsActivity.this)
                                        .from(((BitmapDrawable) drawable).getBitmap())
                                        .into(imgCover);
                            } catch (Exception ignored) {
                            }
                            return false;
                        }
                    }).into(imgPoster);

                seasonsAdapter.notifyDataSetChanged();
                // The grid starts with the first season's episodes. With no seasons, or with a
                // null episode list, it gets an empty list and keeps its layout height.
                selectedSeason = 0;
                episodes = seasons.isEmpty() ? null : seasons.get(0).episodes;
                if (episodes == null)
                    episodes = new ArrayList<>();
                else {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Each row is 1.5 times 16% of the screen width, which matches the episode
                    // cell size, and the row count is episodes / (columnCount - 1) + 1. On a 1920
                    // px screen, 307.2 becomes 307 and 307 * 1.5 = 460.5 becomes 460. Seven
                    // episodes give 7 / 3 + 1 = 3 rows, so the grid is 1380 px high.
                    int offset = (int) ((int) (dm.widthPixels * 0.16) * 1.5);
                    episodesRecycler.getLayoutParams().height = (episodes.size() / (columnCount - 1) + 1) * offset;
                }

                episodesAdapter.notifyDataSetChanged();
            }
        });

	    // Download comments
	    JSONObject args = new JSONObject();
	    try {
		    // Requests the reviews for this series id. A request error is ignored and the current
		    // list stays.
		    args.put("mode", "review_get");
		    args.put("for", "series");
		    args.put("series_id", seriesId);
	    } catch (JSONException e) {
		    e.printStackTrace();
	    }

	    ApiClient.getInstance().request(args, new ApiClient.ApiObjectCallback() {
		    @Override
		    public void onError(ApiError error) {

		    }

		    @Override
		    public void onSuccess(JSONObject response) {
			    JSONArray jsonArray = null;
			    try {
		            jsonArray = response.getJSONArray("comments");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply without a comments array leaves the existing list untouched.
                if(jsonArray == null) return;

		        Log.e("COMMENTS", "" + jsonArray.toString());

			    // The list is cleared before it is filled, so the repeated onStart calls do not
			    // pile up duplicate comments.
			    comments.clear();
			    commentsAdapter.notifyDataSetChanged();

			    for (int i = 0; i < jsonArray.length(); i++) {
				    try {
					    // Each entry is parsed on its own. An entry missing comment, dtime, name
					    // or rating is skipped while the rest still load, and the adapter is
					    // notified after every entry.
					    JSONObject obj = jsonArray.getJSONObject(i);

					    Comment comment = new Comment();
					    comment.comment = obj.getString("comment");
					    comment.date    = obj.getString("dtime");
					    comment.name    = obj.getString("name");
					    comment.rating  = (float) obj.getDouble("rating");

					    comments.add(comment);
				    } catch (JSONException e) {
					    e.printStackTrace();
				    }
				    commentsAdapter.notifyDataSetChanged();
			    }
		    }
	    });
    }



    /**
     * Binds one review row by looking up its position in the activity's comments list.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView commentView;
        private TextView dateView;
        private RatingBar ratingBar;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            commentView = itemView.findViewById(R.id.txt_comment);
            dateView = itemView.findViewById(R.id.txt_date);
            ratingBar = itemView.findViewById(R.id.rating_bar);
        }

        public void bind(int position) {
            Comment comment = comments.get(position);
            commentView.setText(comment.comment);
            nameView.setText(comment.name);
            dateView.setText(comment.date);
            // The stored float rating is passed straight to the RatingBar without rounding.
            ratingBar.setRating(comment.rating);
        }

    }



    /**
     * Adapter whose item count follows the comments field, so clearing and refilling that list
     * plus a notify is enough to refresh it.
     */
    public class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {
        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		    // The item is inflated with the parent so its layout params apply, but it is not
		    // attached, because RecyclerView attaches the row itself.
		    return new CommentViewHolder(inflater.inflate(R.layout.list_item_comments, viewGroup,false));
        }

        @Override
        public void onBindViewHolder(CommentViewHolder viewHolder, int i) {
            viewHolder.bind(i);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }



    /**
     * One cell of the episode grid. bind stores the adapter position so that a click can look up
     * the same episode later.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout    holder;
        private ImageView       posterView;
        private TextView        titleView;

        private int position;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            holder    = itemView.findViewById(R.id.holder);
            posterView  = itemView.findViewById(R.id.img_item);
            titleView   = itemView.findViewById(R.id.txt_title);
            holder.setOnClickListener(this);
            // When the cell gains focus, for example through keyboard or remote navigation, its
            // title gets the highlight background, and it returns to the dark one when focus
            // leaves.
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        titleView.setBackgroundColor(Color.parseColor("#aa37a5f4"));
                    else
                        titleView.setBackgroundColor(Color.parseColor("#c8000000"));
                }
            });

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // A cell is 16% of the screen width wide and 1.5 times that high. These are the same
            // figures onLoaded uses to compute the grid's row height.
            itemView.getLayoutParams().width = (int) (dm.widthPixels * 0.16);
            itemView.getLayoutParams().height = (int) (itemView.getLayoutParams().width * 1.5);
        }

        public void bind(int position) {
            this.position   = position;
            Episode episode = episodes.get(position);

            // Concatenating with an empty string makes a null title show as the text null instead
            // of throwing.
            titleView.setText(episode.title + "");
            // Every cell shows the series poster. episodes only becomes non-empty inside onLoaded,
            // after series has been set.
            if (series.poster != null && series.poster.length() > 0)
                Glide.with(SeriesDetailsActivity.this).load(series.poster).into(posterView);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.holder :
                    // Starts the video player with the episode id and URL, the series poster, and
                    // a title built from the series name, the season name at selectedSeason and
                    // the episode title.
                    Episode episode = episodes.get(position);

                    Intent intent = new Intent(SeriesDetailsActivity.this, VlcVideoActivity.class);
                    intent.putExtra("MOVIE_ID", episode.id);
                    // selectedSeason indexes series.seasons, which is the same list as seasons
                    // whenever the series has seasons.
                    intent.putExtra("VIDEO_TITLE", series.name + " | Season " + series.seasons.get(selectedSeason).name + " | Episode " + episode.title);
                    intent.putExtra("POSTER_URL", series.poster);
                    intent.putExtra("MOVIE_URL", episode.url);
                    startActivity(intent);
                    break;
            }
        }
    }


    /**
     * Adapter for the episode grid. Its count and bindings follow whichever list the episodes
     * field holds at that moment.
     */
    class EpisodesAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {
        @Override
        public EpisodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new EpisodeViewHolder(inflater.inflate(R.layout.list_item_episodes_series_details__activity, viewGroup,false));
        }

        @Override
        public void onBindViewHolder(EpisodeViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }
    }


    /**
     * One row of the season list. Clicking it makes that season's episodes the contents of the
     * grid.
     */
    class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout    holder;
        private TextView        titleView;

        private int position;

        public SeasonViewHolder(View itemView) {
            super(itemView);

            holder    = itemView.findViewById(R.id.holder);
            titleView   = itemView.findViewById(R.id.txt_title);
            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position   = position;
            Season season = seasons.get(position);

            // The label is the localized season word followed by the season's name.
            titleView.setText(getResources().getString(R.string.txt_season) + " " + season.name);
        }

        @Override
        public void onClick(View v) {
            // Records the clicked index for the video title, swaps in that season's episodes,
            // using an empty list in place of null, and then refreshes the grid.
            selectedSeason = position;
            episodes = seasons.get(position).episodes;
            if (episodes == null)
                episodes = new ArrayList<>();

            episodesAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adapter for the season list, sized from the seasons field, which onCreate sets to an empty
     * list and onLoaded replaces with the series' seasons.
     */
    class SeasonsAdapter extends RecyclerView.Adapter<SeasonViewHolder> {
        @Override
        public SeasonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new SeasonViewHolder(inflater.inflate(R.layout.list_item_side_series, viewGroup,false));
        }

        @Override
        public void onBindViewHolder(SeasonViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return seasons.size();
        }
    }

}
