/*
 * Shows the home screen reached after activation: menu tiles that open other screens or external
 * apps, horizontal rows of movies and series, and a slider of movie covers. onCreate applies the
 * stored language, binds the views and attaches adapters over empty lists. onStart starts chained
 * ContentManager requests once per instance. Their final callbacks replace the movie and series
 * lists, notify the adapters and build the slider. The inner view holders read the outer lists by
 * index, so each list must be replaced and its adapter notified together.
 */
package ps.intro.zuzu.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ps.intro.iptvupdate.Application;
import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.model.LiveCategory;
import ps.intro.zuzu.content.model.Movie;
import ps.intro.zuzu.content.model.Series;
import ps.intro.zuzu.content.model.SeriesCategory;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class MasterActivity extends AppCompatActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener {

    private Toolbar toolbar;
    private RecyclerView moviesList;
    private RecyclerView seriesList;
    private TextView expireDateText;
    private MovieAdapter moviesAdapter;
    private SeriesAdapter seriesAdapter;
    /**
     * Replaced as a whole by the load callbacks. Both adapters and holders read these fields
     * directly at call time.
     */
    private List<Movie> movies;
    private List<Series> series;
    private SliderLayout movieSlider;

    private LinearLayout iptvItem;
    private LinearLayout moviesItem;
    private LinearLayout seriesItem;
    private LinearLayout youtubeItem;
    private LinearLayout netflixItem;
    private LinearLayout settingsItem;

    /**
     * Keeps onStart from fetching again when the screen returns from the background. It is set as
     * soon as the requests are sent, not when they succeed, so a failed load is not retried in
     * this instance.
     */
    private boolean dataLoaded = false;

    private void showError(String error) {
        SweetAlertDialog errorSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        errorSweetAlertDialog.setTitleText(getResources().getString(R.string.txt_error));
        errorSweetAlertDialog.setCancelable(true);
        errorSweetAlertDialog.setContentText(error);
        errorSweetAlertDialog.show();
    }

    /**
     * The confirm button opens the Netflix store page through the market: scheme. If no app
     * handles that, it opens the same page on the Play website instead.
     */
    private void showInstallDialog(String error) {
        SweetAlertDialog errorSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        errorSweetAlertDialog.setTitleText(getResources().getString(R.string.txt_error));
        errorSweetAlertDialog.setCancelable(true);
        errorSweetAlertDialog.showCancelButton(true);
        errorSweetAlertDialog.setContentText(error);
        errorSweetAlertDialog.setConfirmText(getResources().getString(R.string.txt_install));
        errorSweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.netflix.mediaclient"));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.netflix.mediaclient"));
                    startActivity(intent);
                }
            }
        });
        errorSweetAlertDialog.show();
    }

    /**
     * The slider width is 27% of the screen; for example, 1920 px wide gives (int)518.4 = 518.
     * addSlider appends, and no earlier slides are removed here.
     */
    private void setupSlider() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = this.movieSlider.getLayoutParams();
        layoutParams.width = (int)(width * 0.27);
        // Up to the first ten movies that have a web cover image
        for (int i = 0; i < 10 && i < this.movies.size(); i++) {
            Movie movie = this.movies.get(i);
            // A cover must be non-blank and start with "http", which also accepts "https". Movies
            // that fail this are skipped, so there can be fewer than ten slides.
            if (movie.posterUrl != null && movie.posterUrl.trim().length() != 0 && movie.posterUrl.startsWith("http")) {
                TextSliderView sliderView = new TextSliderView(this);
                sliderView.description(movie.title).image(movie.posterUrl).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
                // The bundle carries the movie id and category -2 to onSliderClick, which has only
                // the slider view to work from.
                sliderView.bundle(new Bundle());
                sliderView.getBundle().putInt("MOVIE_ID", movie.id);
                sliderView.getBundle().putInt("MOVIE_CATEGORY", -2);
                this.movieSlider.addSlider(sliderView);
            }
        }
        this.movieSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        this.movieSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        this.movieSlider.setCustomAnimation(new DescriptionAnimation());
        this.movieSlider.setDuration(4000);
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        // Turns the slide's stored MOVIE_CATEGORY into the MOVIE_CATEGORY_ID extra that the
        // details screen receives.
        intent.putExtra("MOVIE_ID", baseSliderView.getBundle().getInt("MOVIE_ID"));
        intent.putExtra("MOVIE_CATEGORY_ID", baseSliderView.getBundle().getInt("MOVIE_CATEGORY"));
        this.startActivity(intent);
    }

    /**
     * The index saved in bind() is used again in onClick to look the movie up in the current
     * movies list.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int position;
        private FrameLayout holder;
        private ImageView image;
        private TextView title;

        public MovieViewHolder(View itemView) {
            super(itemView);
            holder = (FrameLayout) itemView.findViewById(R.id.holder);
            image = (ImageView) itemView.findViewById(R.id.img_item);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            holder.setOnClickListener(this);
            // Focus changes the title background between two ARGB colours: "#BE00A6FF" is blue
            // with alpha 0xBE (190) and "#c8000000" is black with alpha 0xC8 (200).
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        title.setBackgroundColor(Color.parseColor("#BE00A6FF"));
                    } else {
                        title.setBackgroundColor(Color.parseColor("#c8000000"));
                    }
                }
            });

            // Each item is 15% of the screen width; for example, 1280 px gives 192. The layout
            // params exist because the item was inflated against its parent.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int)(width * 0.15);
        }

        public void bind(int position) {
            this.position = position;
            Movie movie = movies.get(this.position);
            // The placeholder is set first, so a recycled holder never shows the previous movie's
            // cover when the new movie has none.
            this.image.setImageResource(R.drawable.placeholder);
            if (movie.posterUrl != null && movie.posterUrl.length() > 0) {
                // Loaded only when a cover string is present.
                Glide.with(MasterActivity.this).load(movie.posterUrl).into(this.image);
            }
            this.title.setText(movie.title);
        }

        @Override
        public void onClick(View view) {
            Movie movie = movies.get(this.position);
            Intent intent = new Intent(MasterActivity.this, MovieDetailsActivity.class);
            intent.putExtra("MOVIE_ID", movie.id);
            intent.putExtra("MOVIE_CATEGORY_ID", -2);
            startActivity(intent);
        }
    }

    /**
     * Uses the raw adapter type. The cast in onBindViewHolder holds because onCreateViewHolder
     * only ever returns MovieViewHolder.
     */
    class MovieAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMovieHolder(parent, viewType);
        }

        public void bindMovieHolder(MovieViewHolder holder, int position) {
            holder.bind(position);
        }

        public MovieViewHolder createMovieHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_item_movies_master_activity, parent, false);
            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMovieHolder((MovieViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Logs each time RecyclerView asks for the count, which happens often during layout.
            Log.i("Movies Count: ", "" + movies.size());
            return movies.size();
        }
    }

    class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int position;
        private FrameLayout holder;
        private ImageView image;
        private TextView title;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            holder = (FrameLayout) itemView.findViewById(R.id.holder);
            image = (ImageView) itemView.findViewById(R.id.img_item);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            holder.setOnClickListener(this);
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        title.setBackgroundColor(Color.parseColor("#BE00A6FF"));
                    } else {
                        title.setBackgroundColor(Color.parseColor("#c8000000"));
                    }
                }
            });

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int)(width * 0.15);
        }

        public void bind(int position) {
            this.position = position;
            Series series = MasterActivity.this.series.get(this.position);
            // The placeholder is set first, so a recycled holder never shows the previous series'
            // cover when the new series has none.
            this.image.setImageResource(R.drawable.placeholder);
            if (series.poster != null && series.poster.trim().length() > 0) {
                // Loads with the application context, so Glide ties this request to the app's
                // lifetime rather than the activity's.
                Glide.with(Application.getInstance()).load(series.poster).into(this.image);
            }
            this.title.setText(series.name);
        }

        @Override
        public void onClick(View view) {
            Series series = MasterActivity.this.series.get(this.position);
            Intent intent = new Intent(MasterActivity.this, SeriesDetailsActivity.class);
            intent.putExtra("SERIES_ID", series.id);
            intent.putExtra("SERIES_CATEGORY_ID", -1);
            startActivity(intent);
        }
    }

    class SeriesAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSeriesHolder(parent, viewType);
        }

        public void bindSeriesHolder(SeriesViewHolder holder, int position) {
            holder.bind(position);
        }

        public SeriesViewHolder createSeriesHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Series rows reuse the movie item layout, which is why the holder looks up the same
            // view ids.
            View view = layoutInflater.inflate(R.layout.list_item_movies_master_activity, parent, false);
            return new SeriesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSeriesHolder((SeriesViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            Log.i("Series Count: ", "" + series.size());
            return series.size();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Movies and series both open LiveActivity and differ only in ACTIVITY_MODE: 2 for movies,
        // 3 for series.
        switch (view.getId()) {
            case R.id.menu_item_iptv: {
                intent = new Intent(this, PlayerActivity.class);
                this.startActivity(intent);
            }
            break;
            case R.id.menu_item_movies: {
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 2);
                this.startActivity(intent);
            }
            break;
            case R.id.menu_item_series: {
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 3);
                this.startActivity(intent);
            }
            break;
            case R.id.menu_item_youtube: {
                // getLaunchIntentForPackage returns null when no launchable YouTube app exists:
                // the web page opens then, and on ActivityNotFoundException. Any other exception
                // shows the error dialog.
                Intent youtubeIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/"));
                try {
                    this.startActivity(youtubeIntent != null ? youtubeIntent : webIntent);
                } catch (ActivityNotFoundException ex) {
                    this.startActivity(webIntent);
                } catch (Exception ex) {
                    showError(getResources().getString(R.string.youtube_not_installed));
                }
            }
            break;
            case R.id.menu_item_netflix: {
                try {
                    // Any failure to launch, including a missing app, offers the install dialog
                    // instead.
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.netflix.mediaclient"));
                } catch (Exception e) {
                    showInstallDialog(getResources().getString(R.string.netflix_not_installed));
                }
            }
            break;
            case R.id.menu_item_settings: {
                intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same number-to-language mapping as LoginActivity, here applied after
        // super.onCreate but before the layout is inflated.
        int appLang = AppPrefs.getPreferences(this).getInt("SP_APPLICATION_LANGUAGE", 2);
        String lang = "en";
        switch (appLang) {
            case 1: lang = "ar";
            break;
            case 2: lang = "en";
            break;
            case 3: lang = "fr";
            break;
            case 4: lang = "tr";
            break;
            default:
                break;
        }
        if (lang.length() > 0) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_master);

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.expireDateText = (TextView) this.findViewById(R.id.txt_expire_date);
        this.moviesList = (RecyclerView) this.findViewById(R.id.rv_movies);
        this.seriesList = (RecyclerView) this.findViewById(R.id.rv_series);
        this.movieSlider = (SliderLayout) this.findViewById(R.id.movie_slider);

        this.iptvItem = (LinearLayout) this.findViewById(R.id.menu_item_iptv);
        this.moviesItem = (LinearLayout) this.findViewById(R.id.menu_item_movies);
        this.seriesItem = (LinearLayout) this.findViewById(R.id.menu_item_series);
        this.youtubeItem = (LinearLayout) this.findViewById(R.id.menu_item_youtube);
        this.netflixItem = (LinearLayout) this.findViewById(R.id.menu_item_netflix);
        this.settingsItem = (LinearLayout) this.findViewById(R.id.menu_item_settings);

        this.iptvItem.setOnClickListener(this);
        this.moviesItem.setOnClickListener(this);
        this.seriesItem.setOnClickListener(this);
        this.youtubeItem.setOnClickListener(this);
        this.netflixItem.setOnClickListener(this);
        this.settingsItem.setOnClickListener(this);

        this.toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("");
        this.getSupportActionBar().setSubtitle("");
        // Starting with empty lists lets the adapters report zero items until content arrives.
        this.movies = new ArrayList<>();
        this.series = new ArrayList<>();
        this.moviesAdapter = new MovieAdapter();
        this.seriesAdapter = new SeriesAdapter();
        // Both rows scroll horizontally and are not reversed.
        this.moviesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.moviesList.setAdapter(this.moviesAdapter);
        this.seriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.seriesList.setAdapter(this.seriesAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_master_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Exit only closes this activity; the item is still passed on to the superclass.
            case R.id.action_exit:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Content is requested only once per activity instance
        if (!dataLoaded) {
            // Movie categories are fetched first, then the list for -2. An error at either step is
            // ignored, so the row and slider stay empty.
            ContentManager.getInstance().getMovieCategories(new ContentManager.MovieCategoryCallback() {
                @Override
                public void onError(Exception ex) {
                }

                @Override
                public void onLoaded(List<LiveCategory> categories) {
                    ContentManager.getInstance().getMovies(-2, new ContentManager.MovieListCallback() {
                        @Override
                        public void onError(Exception ex) {
                        }

                        @Override
                        public void onLoaded(List<Movie> movies) {
                            // Capped at 50 movies; for example, 120 gives the first 50 and 30
                            // gives all 30. subList returns a view backed by the list the callback
                            // received.
                            MasterActivity.this.movies = movies.subList(0, movies.size() <= 50 ? movies.size() : 50);
                            MasterActivity.this.moviesAdapter.notifyDataSetChanged();
                            // Built after the list is set, so the slider draws from the capped
                            // list and uses at most its first ten entries.
                            MasterActivity.this.setupSlider();
                        }
                    });
                }
            });

            // The series chain runs categories, the list for -1, categories again, then the list
            // for -2. The row shows only the result of the -2 request, and any error along the way
            // leaves it empty.
            ContentManager.getInstance().getSeriesCategories(new ContentManager.SeriesCategoryCallback() {
                @Override
                public void onError(Exception ex) {
                }

                @Override
                public void onLoaded(List<SeriesCategory> categories) {
                    ContentManager.getInstance().getSeriesList(-1, new ContentManager.SeriesListCallback() {
                        @Override
                        public void onError(Exception ex) {
                        }

                        @Override
                        public void onLoaded(List<Series> series) {
                            ContentManager.getInstance().getSeriesCategories(new ContentManager.SeriesCategoryCallback() {
                                @Override
                                public void onError(Exception ex) {
                                }

                                @Override
                                public void onLoaded(List<SeriesCategory> categories) {
                                    ContentManager.getInstance().getSeriesList(-2, new ContentManager.SeriesListCallback() {
                                        @Override
                                        public void onError(Exception ex) {
                                        }

                                        @Override
                                        public void onLoaded(List<Series> series) {
                                            // Uses the same 50-item cap as movies; for example, 75
                                            // series gives the first 50.
                                            MasterActivity.this.series = series.subList(0, series.size() <= 50 ? series.size() : 50);
                                            MasterActivity.this.seriesAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
            // Set straight after the requests are sent, before any callback runs, whatever their
            // outcome.
            this.dataLoaded = true;
        }
    }

}
