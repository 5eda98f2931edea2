/*
 * Drives the main browse screen with three tabs (live channels, movies and series), each made of a
 * category list and a five-column item grid filled through ContentManager callbacks. Each tab
 * method clears every shared list, attaches that tab's adapters to the recyclers and requests
 * categories, and the category callback starts the first item load. Clicking a category reloads
 * the items, and clicking an item opens the player or a details screen with the current category
 * id. The adapters read the activity's list fields directly, so every load mutates those lists and
 * then calls notifyDataSetChanged. The search view filters the shown list against an unfiltered
 * copy, and onKeyUp handles two remote keys that toggle a favorite or reload items.
 */
package ps.intro.zuzu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.ChannelDbHelper;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.model.Bookmark;
import ps.intro.zuzu.content.model.Category;
import ps.intro.zuzu.content.model.Channel;
import ps.intro.zuzu.content.model.LiveCategory;
import ps.intro.zuzu.content.model.Movie;
import ps.intro.zuzu.content.model.Series;
import ps.intro.zuzu.content.model.SeriesCategory;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Implements View.OnClickListener for the back button and the five tab and action buttons wired in
 * onCreate. The inner adapters and holders are non-static, so they read and write this activity's
 * list fields and category ids directly.
 */
public class LiveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * categoriesRecycler lists live packages vertically. vodCategoriesRecycler is a horizontal row
     * shared by the movies and series tabs, which swap adapters on it and on vodItemsRecycler.
     */
    private RecyclerView categoriesRecycler, vodCategoriesRecycler;
    private RecyclerView channelsRecycler, vodItemsRecycler;

    /**
     * Each adapter is created once in onCreate and attached again by the tab methods, so switching
     * tabs reuses the same instances. vodCategoryAdapter serves the movies tab and
     * seriesCategoryAdapter the series tab.
     */
    private CategoryAdapter categoryAdapter;
    private LiveCategoryAdapter vodCategoryAdapter;
    private SeriesCategoryAdapter seriesCategoryAdapter;
    private ChannelAdapter channelAdapter;
    private MovieAdapter movieAdapter;
    private SeriesAdapter seriesAdapter;

    private GridLayoutManager channelsLayoutManager;
    /**
     * channels, movies and series hold what the grids show and may be filtered. allChannels,
     * allMovies and allSeries keep the unfiltered copy that filterItems restores from. Adapters
     * size themselves from these fields at call time, so any change must be followed by
     * notifyDataSetChanged.
     */
    private List<Category> categories;
    private List<Channel> channels, allChannels;
    private List<LiveCategory> liveCategories;
    private List<Movie> movies, allMovies;
    private List<SeriesCategory> seriesCategories;
    private List<Series> series, allSeries;

    private Toolbar toolbar;
    /**
     * The last channel holder that gained focus, used by onKeyUp. It is set to null whenever the
     * lists are cleared, reloaded or filtered, since its stored position may no longer match a
     * row.
     */
    private BaseItemHolder selectedHolder;

    // 1: live channels, 2: movies, 3: series
    private int mode = 1;
    /**
     * Category ids of the last load per tab. Live uses -1 for favorites. Movies and series use -5
     * for favorites and -1 after a search or a load with -1. These values go into the intents
     * built by openPlayer and the details openers.
     */
    private int categoryId = 0, movieCategoryId = 0, seriesCategoryId = 0;

    private Button backButton;
    private SearchView searchView;
    private TextView titleText, channelsCountText, channelTitleText;
    private FrameLayout iptvButton, moviesButton, seriesButton, settingsButton, helpButton;
    /**
     * categoriesLoader and itemsLoader cover the live tab; vodLoader and vodItemsLoader cover the
     * movie and series category row and grid. The request methods set them to GONE in their
     * callbacks.
     */
    private FrameLayout categoriesLoader, itemsLoader, vodLoader, vodItemsLoader;
    private LinearLayout liveHolder, vodHolder;

    /**
     * Shows an error dialog with the localized error title. The dialog can be dismissed with
     * back, and it has no confirm handler.
     */
    private void showError (String text){
        SweetAlertDialog dialog = new SweetAlertDialog(LiveActivity.this, SweetAlertDialog.ERROR_TYPE);

        dialog.setTitleText(getResources().getString(R.string.txt_error));
        dialog.setCancelable(true);
        dialog.setContentText(text);

        dialog.show();
    }

    /**
     * Fills the channel grid for a package id, or with favorites for -1. Favorites come from
     * ContentManager bookmarks of type 1 and are wrapped as Channel objects; other ids go to
     * ContentManager.getChannels. Both success paths copy the result into allChannels for search,
     * update the count text and notify the adapter. Errors only hide the loader.
     */
    private void loadChannels(final int cid) {
        selectedHolder = null;
        itemsLoader.setVisibility(View.VISIBLE);
        // category id -1 holds the favorite channels
        if (cid == -1) {
            // Cleared before the request, so the previous package's channels are gone even if the
            // bookmark load fails. The other branch keeps them until its result arrives.
            channels.clear();
            ContentManager.getInstance().getBookmarks(1, new ContentManager.BookmarkCallback() {
                @Override
                public void onLoaded(List<Bookmark> marks) {
                    Channel channel;
                    for (Bookmark bookmark : marks) {
                        channel = new Channel(bookmark.itemId, bookmark.name, bookmark.image, -1, bookmark.extension, 0, true);
                        channels.add(channel);
                    }
                    allChannels.clear();
                    allChannels.addAll(channels);
                    // Example: three bookmarks give the text "3 " followed by the localized
                    // channels label.
                    channelsCountText.setText(channels.size() + " " + getResources().getString(R.string.txt_channels));
                    channelAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getChannels(cid, new ContentManager.ChannelCallback() {
                @Override
                public void onLoaded(List<Channel> loaded) {
                    // The field now points at the list the callback delivered instead of a copy,
                    // so the adapter, filterItems and clearLists all work on that object from here
                    // on. allChannels gets its own copy of the elements.
                    channels = loaded;
                    allChannels.clear();
                    allChannels.addAll(loaded);
                    channelsCountText.setText(loaded.size() + " " + getResources().getString(R.string.txt_channels));
                    channelAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Narrows the current mode's grid to items whose trimmed, lower-cased name or title contains
     * the trimmed, lower-cased query. It rebuilds from the all* copy each time, so a shorter query
     * widens the results again, and a blank query restores the full copy. Example: " News "
     * becomes "news", so "BBC NEWS" stays and "Sports" is dropped. toLowerCase uses the default
     * locale, which onCreate sets from the language preference.
     */
    private void filterItems(String query) {
        selectedHolder = null;
        switch (this.mode) {
            case 1:
                if (query.trim().length() == 0) {
                    channels.clear();
                    channels.addAll(allChannels);
                } else {
                    channels.clear();
                    for (Channel channel : allChannels) {
                        if (channel.name.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            this.channels.add(channel);
                        }
                    }
                }
                channelAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Search results span all categories, so the movie category id becomes -1 for any
                // details screen opened from them.
                this.movieCategoryId = -1;
                if (query.trim().length() == 0) {
                    movies.clear();
                    movies.addAll(allMovies);
                } else {
                    movies.clear();
                    for (Movie movie : allMovies) {
                        if (movie.title.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            this.movies.add(movie);
                        }
                    }
                }
                movieAdapter.notifyDataSetChanged();
                break;
            case 3:
                // Same as the movies branch: results come from the full series list, so the
                // category id becomes -1.
                seriesCategoryId = -1;
                if (query.trim().length() == 0) {
                    this.series.clear();
                    this.series.addAll(allSeries);
                } else {
                    series.clear();
                    for (Series item : allSeries) {
                        if (item.name.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            this.series.add(item);
                        }
                    }
                }
                seriesAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the movie grid for a category id; -5 builds the list from type-2 bookmarks instead.
     * The grid is cleared first, so a failed request leaves it empty. movieCategoryId is set only
     * in the success callbacks, so a failure keeps the previous id for openMovieDetails.
     */
    private void loadMovies(final int id) {
        vodItemsLoader.setVisibility(View.VISIBLE);
        movies.clear();
        // category id -5 holds the favorite movies
        if (id == -5) {
            ContentManager.getInstance().getBookmarks(2, new ContentManager.BookmarkCallback() {
                @Override
                public void onLoaded(List<Bookmark> bookmarks) {
                    movieCategoryId = -5;
                    Movie movie;
                    for (Bookmark bookmark : bookmarks) {
                        // A bookmark keeps only id, name, image and extension. The plot is null, so
                        // the details screen fetches the details; the other fields get empty or zero values.
                        movie = new Movie(bookmark.itemId, bookmark.name, 0, bookmark.image, bookmark.extension, null, "", "", "", 0.0, "", 0, 0);
                        movies.add(movie);
                    }
                    // The bookmark-built list object becomes the movies of entry 0 of
                    // ContentManager.movieCategories after movieIndexCache is cleared. It stays
                    // shared with the movies field, so later clears of movies also empty that
                    // entry.
                    ContentManager.getInstance().movieIndexCache.clear();
                    ContentManager.getInstance().movieCategories.get(0).movies = movies;
                    movieAdapter.notifyDataSetChanged();
                    channelsCountText.setText(movies.size() + getResources().getString(R.string.txt_movies));
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getMovies(id, new ContentManager.MovieListCallback() {
                @Override
                public void onLoaded(List<Movie> loaded) {
                    movies.addAll(loaded);
                    movieAdapter.notifyDataSetChanged();
                    movieCategoryId = id;
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(loaded.size() + getResources().getString(R.string.txt_movies));
                }

                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null to setContentText.
                    showError(""+e.getMessage());
                }
            });
        }
    }

    /**
     * Mirrors loadMovies for series: -5 builds the list from type-3 bookmarks, other ids use
     * getSeriesList, and seriesCategoryId changes only on success.
     */
    private void loadSeries(final int id) {
        vodItemsLoader.setVisibility(View.VISIBLE);
        series.clear();
        // category id -5 holds the favorite series
        if (id == -5) {
            ContentManager.getInstance().getBookmarks(3, new ContentManager.BookmarkCallback() {
                @Override
                public void onLoaded(List<Bookmark> bookmarks) {
                    seriesCategoryId = -5;

                    for (Bookmark bookmark : bookmarks) {
                        // The local variable shadows the series field, so the field is reached
                        // through LiveActivity.this. Bookmarks carry only id, name and image; the
                        // other constructor arguments are empty, zero or a new empty list.
                        Series series = new Series(bookmark.itemId, bookmark.name, 0, bookmark.image, "", "", 0.0, "", new ArrayList<>(), 0, 0);
                        LiveActivity.this.series.add(series);
                    }
                    // As with movies, the shown list object is handed to entry 0 of
                    // ContentManager.seriesCategories after seriesIndexCache is cleared, and it
                    // stays shared with the field.
                    ContentManager.getInstance().seriesIndexCache.clear();
                    ContentManager.getInstance().seriesCategories.get(0).series = LiveActivity.this.series;
                    seriesAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(LiveActivity.this.series.size() + getResources().getString(R.string.txt_series));
                }

                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getSeriesList(id, new ContentManager.SeriesListCallback() {
                @Override
                public void onLoaded(List<Series> loaded) {
                    series.addAll(loaded);
                    seriesAdapter.notifyDataSetChanged();
                    seriesCategoryId = id;
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(loaded.size() + getResources().getString(R.string.txt_series));
                }

                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                    showError(""+e.getMessage());
                }
            });
        }
    }

    /**
     * CATEGORY_ID is the category last picked in the live tab; the favorites (-1 here) are -5 in
     * the player. CHANNEL_ID is whatever value the caller passes.
     */
    private void openPlayer(int id) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // filterItems never changes categoryId, so after a search this extra still names the
        // package whose unfiltered list was last loaded.
        intent.putExtra("CATEGORY_ID", categoryId == -1 ? -5 : categoryId);
        intent.putExtra("CHANNEL_ID", id);
        startActivity(intent);
    }

    private void openMovieDetails(int id) {
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        intent.putExtra("MOVIE_ID", id);
        // This is -1 after a search or a load with -1, -5 for favorites, and otherwise the
        // category of the last successful loadMovies.
        intent.putExtra("MOVIE_CATEGORY_ID", this.movieCategoryId);
        startActivity(intent);
    }

    private void openSeriesDetails(int id) {
        Intent intent = new Intent(this, SeriesDetailsActivity.class);
        intent.putExtra("SERIES_ID", id);
        intent.putExtra("SERIES_CATEGORY_ID", seriesCategoryId);
        startActivity(intent);
    }

    /**
     * Locked packages are stored as strings in the preference set; the id is compared by its
     * decimal text, so id 7 matches "7" but not "07". With no stored set, the empty default is
     * used and nothing is locked.
     */
    private boolean isCategoryLocked(int id) {
        Set<String> locked = AppPrefs.getPreferences(this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>());

        for (String s : locked) {
            if (s.equals("" + id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches to the live tab: shows its holder, clears every shared list, attaches the live
     * adapters and requests the packages. The package callback drops locked packages, adds the
     * favorites entry and starts the first channel load, whose callback hides itemsLoader. On
     * error, only the category loader is hidden and the error dialog is shown.
     */
    private void showLiveTab() {
        vodHolder.setVisibility(View.INVISIBLE);
        liveHolder.setVisibility(View.VISIBLE);

        // Clearing before setAdapter means the attached adapters report zero items until the
        // callbacks fill the lists.
        clearLists();

        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);

        categoriesRecycler.setAdapter(categoryAdapter);
        channelsRecycler.setAdapter(channelAdapter);

        titleText.setText(getResources().getString(R.string.txt_channels_list));
        ContentManager.getInstance().loadPackages(new ContentManager.PackageCallback() {

            @Override
            public void onLoaded(List<Category> categoryRS) {
                Log.i("CATEGORIES SIZE",""+categoryRS.size());
                for (Category cat : categoryRS) {
                    // Each package is checked against the preference set, so a locked package
                    // never reaches the list or the first-load choice.
                    if (!isCategoryLocked(cat.id)) {
                        categories.add(cat);
                    }
                }
                // Inserted at index 0 after filtering, so the favorites row is always first and
                // never subject to locking. Example: packages A, B and C with B locked give
                // [Favorites, A, C], and the first load uses A.
                categories.add(0, new Category(-1, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                categoryAdapter.notifyDataSetChanged();
                categoriesLoader.setVisibility(View.GONE);
                // The first channel load uses the first package of the list shown, after the
                // favorites entry; with every package locked, the favorites.
                categoryId = categories.size() > 1 ? categories.get(1).id : -1;
                loadChannels(categoryId);
            }

            @Override
            public void onError(Exception e) {
                categoriesLoader.setVisibility(View.GONE);
                showError(""+e.getMessage());
            }
        }, false);
    }

    /**
     * Movies counterpart of showLiveTab on the shared VOD views. The category load fills
     * liveCategories, then the first movie load uses the category at index 1 and skips index 0.
     * The delivered list therefore needs at least two entries.
     */
    private void showMoviesTab() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);

        clearLists();

        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);

        vodCategoriesRecycler.setAdapter(vodCategoryAdapter);
        vodItemsRecycler.setAdapter(movieAdapter);

        titleText.setText(getResources().getString(R.string.txt_movies_list));
        ContentManager.getInstance().getMovieCategories(new ContentManager.MovieCategoryCallback() {
            @Override
            public void onLoaded(List<LiveCategory> loaded) {
                liveCategories.addAll(loaded);
                vodCategoryAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                loadMovies(liveCategories.get(1).id);
            }

            @Override
            public void onError(Exception e) {
                vodLoader.setVisibility(View.GONE);
                showError(""+e.getMessage());
            }
        });

    }

    /**
     * Series counterpart of showMoviesTab: seriesCategories is filled, then the first series load
     * uses index 1, so at least two categories are needed.
     */
    private void showSeriesTab() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);

        clearLists();

        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);

        vodCategoriesRecycler.setAdapter(seriesCategoryAdapter);
        vodItemsRecycler.setAdapter(seriesAdapter);

        titleText.setText(getResources().getString(R.string.txt_series_list));
        ContentManager.getInstance().getSeriesCategories(new ContentManager.SeriesCategoryCallback() {
            @Override
            public void onLoaded(List<SeriesCategory> loaded) {
                seriesCategories.addAll(loaded);
                seriesCategoryAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                loadSeries(seriesCategories.get(1).id);
            }

            @Override
            public void onError(Exception e) {
                vodLoader.setVisibility(View.GONE);
                showError(""+e.getMessage());
            }
        });
    }

    /**
     * Empties every shown list and every unfiltered copy, so after a tab switch the next search
     * fetches its full list with -1 again. selectedHolder is dropped because its position belongs
     * to the old list.
     */
    private void clearLists(){
        selectedHolder = null;
        categories.clear();
        channels.clear();
        liveCategories.clear();
        movies.clear();
        seriesCategories.clear();
        series.clear();
        allChannels.clear();
        allMovies.clear();
        allSeries.clear();
    }

    /**
     * The back button finishes the activity. Tab buttons set mode before calling the tab method,
     * because the search listener, filterItems and onKeyUp all branch on mode. Settings opens
     * SettingsActivity without changing the tab.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.btn_back) {
            switch (id) {

                case R.id.item_iptv:
                    this.mode = 1;
                    showLiveTab();
                    break;

                case R.id.item_movies:
                    this.mode = 2;
                    showMoviesTab();
                    break;

                case R.id.item_series:
                    this.mode = 3;
                    showSeriesTab();
                    break;

                case R.id.item_settings:
                    startActivity(new Intent(LiveActivity.this, SettingsActivity.class));
                    break;

                case R.id.item_help:
                    // A warning-style confirmation dialog. Confirming closes the activity, and
                    // cancelling only dismisses the dialog.
                    new SweetAlertDialog(LiveActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getResources().getString(R.string.txt_are_you_sure))
                        .setCancelText(getResources().getString(R.string.txt_no))
                        .setConfirmText(getResources().getString(R.string.txt_yes))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                            }
                        })
                        .show();
                    break;

                default:
                    break;
            }
        }
        else {
            finish();
        }
    }

    /**
     * Applies the saved language before setContentView so the inflated layout and later getString
     * calls use it. It then binds views, builds lists and adapters, installs the search listener
     * and shows the tab named by the ACTIVITY_MODE extra.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language values: 1 ar, 2 en, 3 fr, 4 tr. The default preference is 2, and any other
        // value keeps "en". Example: a stored 3 gives Locale("fr").
        int language = AppPrefs.getPreferences(this).getInt("SP_APPLICATION_LANGUAGE", 2);
        String languageCode = "en";
        switch (language) {
            case 1:
                languageCode = "ar";
                break;
            case 2:
                languageCode = "en";
                break;
            case 3:
                languageCode = "fr";
                break;
            case 4:
                languageCode = "tr";
                break;
            default:
                break;
        }
        if (languageCode.length() > 0) {
            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates the base context's resources in place with the new locale; Locale.setDefault
            // above also changes the locale that toLowerCase uses in filterItems.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_live);

        this.toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.backButton = (Button)findViewById(R.id.btn_back);

        this.iptvButton = (FrameLayout)findViewById(R.id.item_iptv);
        this.moviesButton = (FrameLayout)findViewById(R.id.item_movies);
        this.seriesButton = (FrameLayout)findViewById(R.id.item_series);
        this.settingsButton = (FrameLayout)findViewById(R.id.item_settings);
        this.helpButton = (FrameLayout)findViewById(R.id.item_help);

        this.searchView = (SearchView)findViewById(R.id.search_view);
        this.titleText = (TextView)findViewById(R.id.txt_title);
        this.channelsCountText = (TextView)findViewById(R.id.txt_channels_count);
        this.channelTitleText = (TextView)findViewById(R.id.txt_channel_title);

        this.categoriesLoader = (FrameLayout)findViewById(R.id.categories_loader);
        this.itemsLoader = (FrameLayout)findViewById(R.id.items_loader);
        this.vodLoader = (FrameLayout)findViewById(R.id.vod_loader);
        this.vodItemsLoader = (FrameLayout)findViewById(R.id.vod_items_loader);

        this.liveHolder = (LinearLayout)findViewById(R.id.live_holder);
        this.vodHolder = (LinearLayout)findViewById(R.id.vod_holder);

        this.categoriesRecycler = (RecyclerView)findViewById(R.id.rv_categories);
        this.vodCategoriesRecycler = (RecyclerView)findViewById(R.id.rv_categories_vod);

        this.channelsRecycler = (RecyclerView)findViewById(R.id.rv_channels);
        this.vodItemsRecycler = (RecyclerView)findViewById(R.id.rv_items_vod);

        this.backButton.setOnClickListener(this);
        this.iptvButton.setOnClickListener(this);
        this.moviesButton.setOnClickListener(this);
        this.seriesButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        this.helpButton.setOnClickListener(this);

        setSupportActionBar(toolbar);
        // The title comes from a string resource, so it follows the locale applied above.
        getSupportActionBar().setTitle(R.string.txt_live_iptv);

        // The lists must exist before the adapters are attached and before the first tab call,
        // because every adapter's getItemCount reads them.
        this.categories = new ArrayList<>();
        this.channels = new ArrayList<>();
        this.allChannels = new ArrayList<>();

        this.liveCategories = new ArrayList<>();
        this.movies = new ArrayList<>();
        this.allMovies = new ArrayList<>();

        this.series = new ArrayList<>();
        this.seriesCategories = new ArrayList<>();
        this.allSeries = new ArrayList<>();

        this.categoryAdapter = new CategoryAdapter();
        this.channelAdapter = new ChannelAdapter();

        this.vodCategoryAdapter = new LiveCategoryAdapter();
        this.movieAdapter = new MovieAdapter();

        this.seriesCategoryAdapter = new SeriesCategoryAdapter();
        this.seriesAdapter = new SeriesAdapter();

        // Live packages scroll vertically, VOD categories scroll horizontally, and both item grids
        // use five columns.
        this.categoriesRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.vodCategoriesRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        this.channelsLayoutManager = new GridLayoutManager(this,5);
        this.channelsRecycler.setLayoutManager(channelsLayoutManager);
        this.vodItemsRecycler.setLayoutManager(new GridLayoutManager(this,5));

        // Overrides the field default from the launching intent. The switch at the end shows the
        // matching tab.
        this.mode = getIntent().getIntExtra("ACTIVITY_MODE", 1);

        // Searching filters the channels shown, movies and series; the full movie and series lists
        // are loaded (category -1) on first use
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                switch (mode) {
                    case 2:
                        // The -1 fetch runs only while allMovies is empty. The query is captured
                        // as final, so the callback filters with the text present when the request
                        // started. A failed fetch is ignored, leaving the grid unfiltered.
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onLoaded(List<Movie> loaded) {
                                    allMovies.clear();
                                    allMovies.addAll(loaded);
                                    filterItems(query);
                                }

                                @Override
                                public void onError(Exception e) { }
                            });
                            // Returning here skips the direct filterItems call below; the callback
                            // filters once the list arrives.
                            return true;
                        }
                        break;
                    case 3:
                        // Same as the movies branch, using getSeriesList(-1) and allSeries.
                        if (allSeries.size() == 0) {
                            ContentManager.getInstance().getSeriesList(-1, new ContentManager.SeriesListCallback() {
                                @Override
                                public void onLoaded(List<Series> loaded) {
                                    allSeries.clear();
                                    allSeries.addAll(loaded);
                                    filterItems(query);
                                }

                                @Override
                                public void onError(Exception e) { }
                            });
                            return true;
                        }
                        break;
                    case 1:
                        break;
                    default:
                        return true;
                }
                // Channels filter at once, movies and series once the full list is cached. Any
                // other mode returns early above and never filters.
                filterItems(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Runs the same logic on every text change. Until the first -1 fetch returns,
                // allMovies is still empty, so each further keystroke starts another fetch. Each
                // callback clears the copy before adding and filters with its own captured query.
                switch (mode) {
                    case 2:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onLoaded(List<Movie> loaded) {
                                    allMovies.clear();
                                    allMovies.addAll(loaded);
                                    filterItems(query);
                                }

                                @Override
                                public void onError(Exception e) { }
                            });
                            return true;
                        }
                        break;
                    case 3:
                        if (allSeries.size() == 0) {
                            ContentManager.getInstance().getSeriesList(-1, new ContentManager.SeriesListCallback() {
                                @Override
                                public void onLoaded(List<Series> loaded) {
                                    allSeries.clear();
                                    allSeries.addAll(loaded);
                                    filterItems(query);
                                }

                                @Override
                                public void onError(Exception e) { }
                            });
                            return true;
                        }
                        break;
                    case 1:
                        break;
                    default:
                        return true;
                }
                filterItems(query);
                return true;
            }
        });

        // Starts the first load for the mode from the intent. Values other than 1, 2 and 3 load no
        // tab, so the screen stays empty until a tab button is pressed.
        switch (mode) {
            case 1:
                showLiveTab();
                break;
            case 2:
                showMoviesTab();
                break;
            case 3:
                showSeriesTab();
                break;
            default:
                break;
        }
    }

    /**
     * Handles two remote keys by their raw codes and consumes them; all other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        // key 243 toggles the favorite state of the focused item
        if (key == 243) {
            // selectedHolder is set only by channel focus and dropped when the lists change. Until
            // a channel is focused, key 243 is consumed and does nothing.
            if (selectedHolder != null) {
                selectedHolder.toggleFavorite();
            }
            return true;
        }
        // key 244 reloads the current list with category -1
        else if (key == 244) {
            // In mode 1, categoryId also becomes -1, so a channel opened next goes to the player
            // with CATEGORY_ID -5. In modes 2 and 3, the id is set by the load callback.
            switch (this.mode) {
                case 1:
                    categoryId = -1;
                    loadChannels(-1);
                    break;
                case 2:
                    loadMovies(-1);
                    break;
                case 3:
                    loadSeries(-1);
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The home button maps to onBackPressed, and the superclass result is returned in every case.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter for the live package column, sized by categories at each call.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        @Override public LiveActivity.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new LiveActivity.CategoryHolder(inflater.inflate(R.layout.list_item_categories, parent, false));
        }
        @Override public void onBindViewHolder(LiveActivity.CategoryHolder holder, int position) {
            holder.bind(position);
        }
        @Override public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Position is stored at bind time and read on click, because a holder is reused for different
     * rows.
     */
    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private LinearLayout holder;
        private ImageView imageView;
        private TextView titleText;

        public CategoryHolder(View view) {
            super(view);
            this.holder = (LinearLayout) view.findViewById(R.id.holder);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.titleText = (TextView) view.findViewById(R.id.txt_title);

            this.holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            Category category = categories.get(position);
            // Id -1 is the favorites entry added by showLiveTab and gets the built-in icon. Other
            // packages load their image with Glide or get resource 0, which clears the view so a
            // reused holder does not keep the previous row's image.
            if (category.id != -1) {
                if (category.image != null && category.image.length() > 0) {
                    Glide.with(LiveActivity.this).load(category.image).into(this.imageView);
                } else {
                    this.imageView.setImageResource(0);
                }
            }
            else {
                this.imageView.setImageResource(R.drawable.ic_favorites_list);
            }
            if (category.name != null && category.name.length() > 0) {
                this.titleText.setText(category.name);
            }
            else {
                this.titleText.setText("");
            }
        }

        /**
         * categoryId is set before loading, so openPlayer reports this package even while its
         * channels are still loading.
         */
        @Override public void onClick(View v) {
            categoryId = categories.get(position).id;
            loadChannels(categoryId);
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter<ChannelHolder> {
        @Override public LiveActivity.ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new LiveActivity.ChannelHolder(inflater.inflate(R.layout.list_item_channels, parent, false));
        }
        @Override public void onBindViewHolder(LiveActivity.ChannelHolder holder, int position) {
            holder.bind(position);
        }
        @Override public int getItemCount() {
            return channels.size();
        }
    }

    /**
     * Shared base of the channel, movie and series item holders. It gives onKeyUp one type on
     * which to call toggleFavorite through selectedHolder.
     */
    public abstract class BaseItemHolder extends RecyclerView.ViewHolder {

        public BaseItemHolder(View view) {
            super(view);
        }

        public abstract void toggleFavorite();
    }

    /**
     * Channel tile showing name, logo and favorite badge. Focus publishes it as selectedHolder, a
     * click opens the player, and a long click opens a favorite menu.
     */
    class ChannelHolder extends BaseItemHolder implements View.OnClickListener {
        private int position;
        private LinearLayout holder;
        private ImageView imageView, favIcon;
        private TextView titleText;
        private PopupMenu popupMenu;
        private boolean isFavorite;

        public ChannelHolder(View view) {
            super(view);
            this.holder = (LinearLayout) view.findViewById(R.id.holder);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.favIcon = (ImageView) view.findViewById(R.id.img_fav);
            this.titleText = (TextView) view.findViewById(R.id.txt_name);

            // One PopupMenu per holder, anchored to the logo. Item 0 is the favorite action, and
            // bind and the menu handler switch its title between add and remove.
            this.popupMenu = new PopupMenu(LiveActivity.this, this.imageView);
            this.popupMenu.inflate(R.menu.channels_list_item_menu);

            this.holder.setOnClickListener(this);
            this.holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus acts. Losing focus leaves selectedHolder in place until
                    // another channel gains focus or the lists change.
                    if (hasFocus) {
                        channelTitleText.setText(channels.get(position).name);
                        selectedHolder = ChannelHolder.this;
                    }
                }
            });
            this.holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    popupMenu.show();
                    return true;
                }
            });
            this.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    // The menu path goes through ContentManager and tracks its state in
                    // isFavorite. toggleFavorite uses ChannelDbHelper directly and leaves
                    // isFavorite and the menu title unchanged until the next bind.
                    if (id == R.id.action_favorite) {
                        if (isFavorite) {
                            // Removal goes through ContentManager.removeBookmark with type 1.
                            // Adding saves a Bookmark with id 0 and type 1.
                            ContentManager.getInstance().removeBookmark(channels.get(position).id, 1);
                            popupMenu.getMenu().getItem(0).setTitle(R.string.txt_add_favorite);
                            isFavorite = false;
                            favIcon.setVisibility(View.GONE);
                        }
                        else {
                            Channel channel = channels.get(position);
                            Bookmark bookmark = new Bookmark(0, channel.id, channel.name, channel.image, channel.url, 1);
                            ContentManager.getInstance().addBookmark(bookmark);
                            popupMenu.getMenu().getItem(0).setTitle(R.string.txt_remove_from_favorites);
                            isFavorite = true;
                            favIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * Checks the bookmark table for this channel with type 1 and does the opposite. It either
         * adds a bookmark that stores the channel url as extension or removes the bookmark, and it
         * updates the badge to match.
         */
        @Override
        public void toggleFavorite() {
            ChannelDbHelper helper = new ChannelDbHelper(LiveActivity.this);
            Channel channel = channels.get(position);
            if (!helper.isBookmarked(channel.id, 1)) {
                Bookmark bookmark = new Bookmark();
                bookmark.itemId = channel.id;
                bookmark.name = channel.name;
                bookmark.image = channel.image;
                bookmark.type = 1;
                bookmark.extension = channel.url;
                helper.addBookmark(bookmark);
                favIcon.setVisibility(View.VISIBLE);
            } else {
                helper.removeBookmark(channel.id, 1);
                favIcon.setVisibility(View.GONE);
            }
        }

        /**
         * isFavorite is reset and then read from ContentManager, so a reused holder never keeps
         * the previous row's state; the badge and menu title follow it.
         */
        public void bind(int position) {
            this.isFavorite = false;
            this.position = position;
            Channel channel = channels.get(position);
            this.titleText.setText(channel.name + "");
            if (channel.image != null && channel.image.length() > 0) {
                Glide.with(LiveActivity.this).load(channel.image).into(this.imageView);
            } else {
                this.imageView.setImageResource(0);
            }
            this.isFavorite = ContentManager.getInstance().isBookmarked(channel.id, 1);
            this.favIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            this.popupMenu.getMenu().getItem(0).setTitle(isFavorite ? R.string.txt_remove_from_favorites : R.string.txt_add_favorite);
        }

        @Override public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.holder:
                    channelTitleText.setText(channels.get(position).name);
                    // Passes the row position, not channel.id, as CHANNEL_ID; after a search, the
                    // position indexes the filtered list.
                    openPlayer(position);
                    break;
            }
        }
    }

    /**
     * Adapter for movie categories in the shared horizontal row, sized by liveCategories.
     */
    class LiveCategoryAdapter extends RecyclerView.Adapter<LiveCategoryHolder> {
        @Override public LiveCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new LiveCategoryHolder(inflater.inflate(R.layout.list_item_categories_h, parent, false));
        }
        @Override public void onBindViewHolder(LiveCategoryHolder holder, int position) {
            holder.bind(position);
        }
        @Override public int getItemCount() {
            return liveCategories.size();
        }
    }

    class LiveCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private LinearLayout holder;
        private ImageView imageView;
        private TextView titleText;

        public LiveCategoryHolder(View view) {
            super(view);
            this.holder = (LinearLayout) view.findViewById(R.id.holder);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.titleText = (TextView) view.findViewById(R.id.txt_title);

            this.holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            LiveCategory category = liveCategories.get(position);
            // -5 marks the favorites category and gets the built-in icon; the image and name rules
            // otherwise match CategoryHolder.bind.
            if (category.id != -5) {
                if (category.image != null && category.image.length() > 0) {
                    Glide.with(LiveActivity.this).load(category.image).into(this.imageView);
                } else {
                    this.imageView.setImageResource(0);
                }
            }
            else {
                this.imageView.setImageResource(R.drawable.ic_favorites_list);
            }
            if (category.name != null && category.name.length() > 0) {
                this.titleText.setText(category.name);
            }
            else {
                this.titleText.setText("");
            }
        }

        /**
         * movieCategoryId is updated only when this load succeeds, so a failed load keeps the
         * previous id.
         */
        @Override public void onClick(View v) {
            loadMovies(liveCategories.get(position).id);
        }
    }

    class SeriesCategoryAdapter extends RecyclerView.Adapter<SeriesCategoryHolder> {
        @Override public SeriesCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new SeriesCategoryHolder(inflater.inflate(R.layout.list_item_categories_h, parent, false));
        }
        @Override public void onBindViewHolder(SeriesCategoryHolder holder, int position) {
            holder.bind(position);
        }
        @Override public int getItemCount() {
            return seriesCategories.size();
        }
    }

    class SeriesCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private LinearLayout holder;
        private ImageView imageView;
        private TextView titleText;

        public SeriesCategoryHolder(View view) {
            super(view);
            this.holder = (LinearLayout) view.findViewById(R.id.holder);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.titleText = (TextView) view.findViewById(R.id.txt_title);

            this.holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            SeriesCategory category = seriesCategories.get(position);
            if (category.id != -5) {
                if (category.image != null && category.image.length() > 0) {
                    Glide.with(LiveActivity.this).load(category.image).into(this.imageView);
                } else {
                    this.imageView.setImageResource(0);
                }
            }
            else {
                this.imageView.setImageResource(R.drawable.ic_favorites_list);
            }
            if (category.name != null && category.name.length() > 0) {
                this.titleText.setText(category.name);
            }
            else {
                this.titleText.setText("");
            }
        }

        /**
         * Same flow as movie categories, with seriesCategoryId set by the load callback.
         */
        @Override public void onClick(View v) {
            loadSeries(seriesCategories.get(this.position).id);
        }
    }
    
    class SeriesAdapter extends RecyclerView.Adapter<SeriesItemHolder> {
        @Override public SeriesItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new SeriesItemHolder(inflater.inflate(R.layout.list_item_series, parent, false));
        }
        @Override public void onBindViewHolder(SeriesItemHolder holder, int position) {
            holder.bind(position);
        }
        @Override public int getItemCount() {
            return series.size();
        }
    }

    /**
     * Series poster tile sized from the screen width. It is dimmed while focused and opens the
     * series details on click.
     */
    class SeriesItemHolder extends BaseItemHolder implements View.OnClickListener {
        private int position;
        private LinearLayout holder;
        private ImageView imageView, favIcon;
        private TextView titleText;

        public SeriesItemHolder(View view) {
            super(view);
            this.holder = (LinearLayout) view.findViewById(R.id.holder);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.favIcon = (ImageView) view.findViewById(R.id.img_fav);
            this.titleText = (TextView) view.findViewById(R.id.txt_title);
            this.holder.setOnClickListener(this);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Tile width is one sixth of the screen width, and height is 1.5 times that,
            // truncated. Example: a screen 1920 px wide gives 320 by 480.
            view.getLayoutParams().width = metrics.widthPixels/6;
            view.getLayoutParams().height = ((int) (view.getLayoutParams().width * 1.5));
            this.holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus lowers the opacity to 0.3 as the highlight, and losing focus restores
                    // it to 1.
                    if (hasFocus) {
                        holder.setAlpha(0.3f);
                    }
                    else {
                        holder.setAlpha(1f);
                    }
                }
            });
        }
        
        @Override
        public void toggleFavorite() {
            ChannelDbHelper helper = new ChannelDbHelper(LiveActivity.this);
            Series series = LiveActivity.this.series.get(position);
            // Type-3 bookmarks store id, name and poster; unlike channels and movies, no extension
            // is set.
            if (!helper.isBookmarked(series.id, 3)) {
                Bookmark bookmark = new Bookmark();
                bookmark.itemId = series.id;
                bookmark.name = series.name;
                bookmark.image = series.poster;
                bookmark.type = 3;
                helper.addBookmark(bookmark);
                favIcon.setVisibility(View.VISIBLE);
            }
            else {
                helper.removeBookmark(series.id, 3);
                favIcon.setVisibility(View.GONE);
            }
        }
        
        public void bind(int position) {
            this.position = position;
            Series series = LiveActivity.this.series.get(position);
            this.titleText.setText(series.name + "");
            imageView.setImageResource(R.drawable.placeholder);
            if (series.poster != null && series.poster.length() > 0) {
                Glide.with(LiveActivity.this).load(series.poster).into(this.imageView);
            } else {
                this.imageView.setImageResource(0);
            }
            // The favorite badge is read from the bookmark table at each bind, with a new helper
            // each time.
            if (!new ChannelDbHelper(LiveActivity.this).isBookmarked(series.id, 3)) {
                this.favIcon.setVisibility(View.GONE);
            }
            else {
                this.favIcon.setVisibility(View.VISIBLE);
            }
        }
        
        @Override public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.holder:
                    // Shows the series name in the shared title view, then opens details with the
                    // series id and the current seriesCategoryId.
                    channelTitleText.setText(LiveActivity.this.series.get(this.position).name+"");
                    openSeriesDetails(LiveActivity.this.series.get(this.position).id);
                    break;
            }
        }
    }

    class MovieAdapter extends RecyclerView.Adapter<MovieItemHolder> {
        @Override public MovieItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new MovieItemHolder(inflater.inflate(R.layout.list_item_movies, parent, false));
        }
        @Override public void onBindViewHolder(MovieItemHolder holder, int position) {
            holder.bind(position);
        }
        @Override public int getItemCount() {
            return movies.size();
        }
    }

    /**
     * Movie poster tile with no title view; the title appears in channelTitleText only on click.
     * Sizing and focus dimming match SeriesItemHolder.
     */
    class MovieItemHolder extends BaseItemHolder implements View.OnClickListener {
        private int position;
        private FrameLayout holder;
        private ImageView imageView, favIcon;

        public MovieItemHolder(View view) {
            super(view);
            this.holder = (FrameLayout) view.findViewById(R.id.holder);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.favIcon = (ImageView) view.findViewById(R.id.img_fav);
            this.holder.setOnClickListener(this);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            view.getLayoutParams().width = metrics.widthPixels/6;
            view.getLayoutParams().height = ((int) (view.getLayoutParams().width * 1.5));
            this.holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.setAlpha(0.3f);
                    }
                    else {
                        holder.setAlpha(1f);
                    }
                }
            });
        }

        @Override
        public void toggleFavorite() {
            ChannelDbHelper helper = new ChannelDbHelper(LiveActivity.this);
            Movie movie = movies.get(position);
            // Type-2 bookmarks keep the movie url as extension, which the favorites branch of
            // loadMovies passes back into the Movie constructor.
            if (!helper.isBookmarked(movie.id, 2)) {
                Bookmark bookmark = new Bookmark();
                bookmark.itemId = movie.id;
                bookmark.name = movie.title;
                bookmark.image = movie.posterUrl;
                bookmark.type = 2;
                bookmark.extension = movie.movieUrl;
                helper.addBookmark(bookmark);
                favIcon.setVisibility(View.VISIBLE);
            }
            else {
                helper.removeBookmark(movie.id, 2);
                favIcon.setVisibility(View.GONE);
            }
        }

        public void bind(int position) {
            ChannelDbHelper channelDbHelper = new ChannelDbHelper(LiveActivity.this);
            this.position = position;
            Movie movie = movies.get(position);
            if (movie.posterUrl != null && movie.posterUrl.length() > 0) {
                Glide.with(LiveActivity.this).load(movie.posterUrl).into(this.imageView);
            } else {
                this.imageView.setImageResource(0);
            }
            // As with series, the badge comes from the bookmark table on each bind, so toggles
            // made by key 243 show after the row is bound again.
            if (!channelDbHelper.isBookmarked(movie.id, 2)) {
                this.favIcon.setVisibility(View.GONE);
            }
            else {
                this.favIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.holder:
                    channelTitleText.setText(movies.get(this.position).title+"");
                    // Opens details with the movie id and the current movieCategoryId, which is -1
                    // when the grid holds search results.
                    openMovieDetails(movies.get(this.position).id);
                    break;
            }
        }
    }
}
