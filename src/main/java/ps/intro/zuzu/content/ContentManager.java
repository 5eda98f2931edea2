/*
 * Keeps one shared store of media content and hands it to callers through callbacks. Live channels
 * and packages are served from a local database, and movies and series from in-memory lists; the
 * remote API is asked only when the local copy is empty. Each fetch builds a JSON request with a
 * "mode" key, sends it through ApiClient, parses the reply into model objects, stores them and
 * then calls back. Movie and series categories are loaded once, each list led by a favorites entry
 * with id -5, and a category's items and an item's details are filled in later by separate
 * requests. Lookups by id go through position caches, so callers must load categories, then a
 * category's list, before asking for a single movie or series.
 */
package ps.intro.zuzu.content;

import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ps.intro.iptvupdate.ApiClient;
import ps.intro.iptvupdate.ApiError;
import ps.intro.iptvupdate.Application;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.model.Bookmark;
import ps.intro.zuzu.content.model.Category;
import ps.intro.zuzu.content.model.Channel;
import ps.intro.zuzu.content.model.Episode;
import ps.intro.zuzu.content.model.LiveCategory;
import ps.intro.zuzu.content.model.Movie;
import ps.intro.zuzu.content.model.Season;
import ps.intro.zuzu.content.model.Series;
import ps.intro.zuzu.content.model.SeriesCategory;

// Singleton Content Manager class

public class ContentManager {

    /**
     * Receives package categories from loadPackages, either read from the database or freshly
     * fetched; onError gets JSON, database or ApiError failures.
     */
    public interface PackageCallback {
        void onLoaded(List<Category> categories);
        void onError(Exception e);
    }

    public interface ChannelCallback {
        void onLoaded(List<Channel> channels);
        void onError(Exception e);
    }

    public interface BookmarkCallback {
        void onLoaded(List<Bookmark> bookmarks);
        void onError(Exception e);
    }

    public interface MovieCategoryCallback {
        void onLoaded(List<LiveCategory> categories);
        void onError(Exception e);
    }

    public interface MovieListCallback {
        void onLoaded(List<Movie> movies);
        void onError(Exception e);
    }

    public interface MovieCallback {
        void onLoaded(Movie movie);
        void onError(Exception e);
    }

    public interface SeriesCategoryCallback {
        void onLoaded(List<SeriesCategory> categories);
        void onError(Exception e);
    }

    public interface SeriesListCallback {
        void onLoaded(List<Series> series);
        void onError(Exception e);
    }

    public interface SeriesCallback {
        void onLoaded(Series series);
        void onError(Exception e);
    }

    /**
     * Created on first use by getInstance and never replaced, so every caller shares the category
     * lists and caches below.
     */
    private static ContentManager instance = null;

    private SparseIntArray movieCacheIndex = new SparseIntArray();

    /**
     * Movie categories in display order, filled by fetchMovieCategories. Each category's movies
     * list is set by fetchMovies, and each movie's details are written in place by
     * fetchMovieDetails.
     */
    public List<LiveCategory> movieCategories = new ArrayList<>();
    /**
     * Set true once the category reply has been parsed and the favorites entry inserted; until
     * then getMovieCategories sends a new request.
     */
    private boolean categoriesLoaded;
    /**
     * Maps category id to its position in movieCategories, with -100 meaning not present; misses
     * are stored as well.
     */
    private SparseIntArray movieCategoryIndexCache = new SparseIntArray();
    /**
     * Maps movie id to its position inside its category's movies list; movieIndex checks each
     * stored position against that list before using it.
     */
    public SparseIntArray movieIndexCache = new SparseIntArray();

    /**
     * Series categories, filled by fetchSeriesCategories, with series lists and details filled in
     * place the same way as for movies.
     */
    public List<SeriesCategory> seriesCategories = new ArrayList<>();
    private boolean seriesCategoriesLoaded;
    /**
     * Category id to position in seriesCategories, with -100 for not present.
     */
    private SparseIntArray seriesCategoryIndexCache = new SparseIntArray();
    /**
     * Series id to position inside its category's series list, verified by seriesIndex before use.
     */
    public SparseIntArray seriesIndexCache = new SparseIntArray();

    private ContentManager(){
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ContentManager getInstance() {
        if(instance == null)
            instance = new ContentManager();
        return  instance;
    }


    /**
     * Requests the package categories and saves each parsed one to the database as it goes, so the
     * next loadPackages call without dontUseCache can answer from the database.
     */
    private void fetchCategories(final PackageCallback callback){

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "packages");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().request(obj, new ApiClient.ApiCallback() {
            // Collects parsed categories across the loop; it belongs to this anonymous callback,
            // so each request gets its own list.
            public List<Category> categories = new ArrayList<>();

            @Override
            public void onLoaded(JSONArray array) {

                try {
                    ChannelDbHelper dbHelper = new ChannelDbHelper(Application.getContext());
                    dbHelper.open();

                    // An entry with a missing or mistyped field is logged and skipped, so one bad
                    // entry neither stops the loop nor reaches the database.
                    for (int i = 0; i < array.length(); i++){
                        try {
                            JSONObject curCategory = array.getJSONObject(i);
                            Category category = new Category();
                            category.id = curCategory.getInt("id");
                            category.name = curCategory.getString("category_name");
                            category.image = curCategory.getString("category_icon");
                            category.parent = curCategory.getInt("parent");
                            category.order = curCategory.getInt("view_order");


                            categories.add(category);
                            dbHelper.insertCategory(category);

                        } catch (Exception e){
                            Log.e("CONTENT_MANAGER", "" + e.getMessage());
                        }
                    }
                }catch (Exception e){
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                // This call also runs after the outer catch, so a caller can get onError followed
                // by onLoaded with whatever was collected before the failure.
                callback.onLoaded(categories);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * Downloads every channel, stores them in the database and passes the full list on;
     * getChannels calls it and applies the category filter itself.
     */
    private void fetchChannels(final ChannelCallback callback){
        final ChannelDbHelper dbHelper = new ChannelDbHelper(Application.getContext());
        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "channels");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().request(obj, new ApiClient.ApiCallback() {
            @Override
            public void onLoaded(JSONArray array) {
                Log.e("DATA", array.toString());


                try {
                    final List<Channel> channels = new ArrayList<>();
                    // Channels with a missing field are logged and dropped; the rest keep the
                    // order of the reply.
                    for (int i = 0; i < array.length(); i++){
                        try {
                            JSONObject channel = array.getJSONObject(i);
                            Channel chanObj = new Channel();
                            chanObj.id = channel.getInt("id");
                            chanObj.name = channel.getString("stream_display_name");
                            chanObj.image = channel.getString("stream_icon");
                            chanObj.categoryId = channel.getInt("category_id");
                            chanObj.url = channel.getString("stream_url");
                            channels.add(chanObj);
                        } catch (Exception e){
                            Log.e("CONTENT_MANAGER", "" + e.getMessage());
                            Log.e("XYZ", "channel json to object error");
                        }
                    }

                    Log.e("XYZ", "channels size: " + channels.size());
                    dbHelper.close();
                    /*
                        Storing data in local database and return.
                     */

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("STEP", "8");
                            // Because run() is called directly rather than start(), this body
                            // executes on the current thread, so the insert completes before the
                            // callback and both finish before onLoaded returns.
                            dbHelper.insertChannels(channels);
                            callback.onLoaded(channels);
                        }
                    }).run();


                }catch (Exception e){
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                    Log.e("XYZ", "get channels failed");
                }
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }


    /**
     * Returns a movie category's position by id, or -100 when absent, searching linearly on the
     * first request and caching the result. Example: with favorites inserted at 0 and category 12
     * second in the reply, catId 12 gives 2, and later calls read 2 from the cache. Cached
     * positions, misses included, are not refreshed when the list changes, so they hold only while
     * movieCategories keeps its order and members.
     */
    private int movieCategoryIndex(int catId){
        int cachedIndex = movieCategoryIndexCache.get(catId, -100);
        if(cachedIndex != -100)
            return  cachedIndex;

        int v = -100;
        for(int i = 0; i < movieCategories.size(); i++){
            if(movieCategories.get(i).id == catId){
                v = i;
                break;
            }
        }
        movieCategoryIndexCache.put(catId, v);
        return v;
    }

    /**
     * Same lookup for series categories, with the same -100 sentinel and the same caching of hits
     * and misses.
     */
    private int seriesCategoryIndex(int catId){
        int cachedIndex = seriesCategoryIndexCache.get(catId, -100);
        if(cachedIndex != -100)
            return  cachedIndex;

        int v = -100;
        for(int i = 0; i < seriesCategories.size(); i++){
            if(seriesCategories.get(i).id == catId){
                v = i;
                break;
            }
        }
        seriesCategoryIndexCache.put(catId, v);
        return v;
    }

    /**
     * Returns a series with its seasons, fetching details only when none are stored. The category
     * and the series must already be in the lists, which getSeriesCategories and getSeriesList
     * provide; otherwise the list lookups throw.
     */
    public void getSeries(final int catId, int seriesId, final SeriesCallback callback){

        SeriesCategory category = seriesCategories.get(seriesCategoryIndex(catId));
        int i = seriesIndex(catId, seriesId);
        Log.e("SERIES CAT", category.name + " : " + category.series.size() + " : " + i);
        final Series series = category.series.get(i);
        // An empty seasons list marks details as not yet loaded. After fetchSeriesDetails
        // succeeds, the series holds its seasons and the next call answers at once; a series whose
        // reply had no seasons is requested again on each call.
        if(series.seasons.size() > 0){
            callback.onLoaded(series);
        } else {
            fetchSeriesDetails(catId, seriesId, callback);
        }


    }

    /**
     * Serves a category's movies from memory when they have been fetched, otherwise requests them.
     * An empty stored list counts as not loaded, so a category with no movies is requested on
     * every call.
     */
    public void getMovies(final int catId, final MovieListCallback callback){
        List<Movie> movies = null;
        int cachedIndex  = movieCategoryIndex(catId);
        if(cachedIndex != -100){
            movies = movieCategories.get(cachedIndex).movies;
        }

        if(movies != null && movies.size() > 0){
            callback.onLoaded(movies);
        } else {
            fetchMovies(catId, callback);
        }
    }

    /**
     * Same pattern as getMovies for series; an unknown category or an empty list sends a
     * fetchSeries request.
     */
    public void getSeriesList(final int catId, final SeriesListCallback callback){
        List<Series> series = null;
        int cachedIndex  = seriesCategoryIndex(catId);
        if(cachedIndex != -100){
            // The index is looked up a second time, but the first call cached it, so this is a
            // cache read.
            series = seriesCategories.get(seriesCategoryIndex(catId)).series;
        }

        if(series != null && series.size() > 0){
            callback.onLoaded(series);
        } else {
            fetchSeries(catId, callback);
        }
    }

    /**
     * Returns a movie's details, with a null plot marking that fetchMovieDetails hasn't filled
     * them yet. Both indexes must resolve, so the category's movie list has to be loaded first.
     */
    public void getMovie(int catId, int movieId, final MovieCallback callback){
        Log.e("MOVIE_CAT_INDEX","" + movieCategoryIndex(catId));
        final Movie movie = movieCategories.get(movieCategoryIndex(catId)).movies.get(movieIndex(catId, movieId));
        if(movie.plot != null){
            callback.onLoaded(movie);
        } else {
            fetchMovieDetails(catId, movieId, callback);
        }
    }

    /**
     * Requests the seasons and episodes of one series and writes them, with the info fields, into
     * the Series object already held in seriesCategories, so every holder of that object sees the
     * update.
     */
    private void fetchSeriesDetails(final int catId, final int seriesId, final SeriesCallback callback){

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "series_details");
            obj.put("series_id", seriesId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().request(obj, new ApiClient.ApiObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // The target is looked up when the reply arrives, not when the request is sent, so
                // it is the object at the series' position at that moment.
                Series series = seriesCategories.get(seriesCategoryIndex(catId)).series.get(seriesIndex(catId, seriesId));

                try {

                    JSONObject info = response.getJSONObject("info");

                    series.id = info.getInt("id");
                    series.name = info.getString("title");
                    series.poster = info.getString("icon");
                    series.plot = info.getString("plot");
                    series.cast = info.getString("cast");
                    series.releaseDate = info.getString("releaseDate");
                    series.rating = info.getDouble("rating");
                    series.likes = info.getInt("likes");
                    series.dislikes = info.getInt("dislikes");

                    List<Season> seasons = new ArrayList<>();

                    JSONArray sArr = response.getJSONArray("seasons");

                    for(int i = 0; i < sArr.length(); i++){
                        JSONObject jSeason = sArr.getJSONObject(i);
                        Season season = new Season();
                        season.number = jSeason.getInt("season_num");
                        // getString on a numeric value yields its text, so a season numbered 2 is
                        // also named "2".
                        season.name = jSeason.getString("season_num");

                        List<Episode> episodeList = new ArrayList<>();

                        JSONArray eArr = jSeason.getJSONArray("episodes");

                        // Episodes keep reply order; any missing field aborts the whole parse
                        // through the catch below.
                        for(int j = 0; j < eArr.length(); j++){
                            JSONObject ep = eArr.getJSONObject(j);
                            Episode episode = new Episode();

                            episode.id = ep.getInt("id");
                            episode.number = ep.getInt("episode_num");
                            episode.title = ep.getString("episode_name");
                            episode.url = ep.getString("stream_url");
                            episodeList.add(episode);
                        }
                        season.episodes = episodeList;
                        seasons.add(season);
                    }

                    // seasons is assigned only if the whole response parsed. On a JSONException
                    // the callback gets the error, though some info fields may already be
                    // overwritten.
                    series.seasons = seasons;
                }catch (JSONException e){
                    e.printStackTrace();
                    callback.onError(e);
                    return;
                }

                callback.onLoaded(series);
            }

            @Override
            public void onError(ApiError error) {

                Log.i("Series Details Err: ", "" + error.getUrl());
                callback.onError(error);
            }
        });
    }

    /**
     * Requests one movie's details and writes them into the Movie object already in its category
     * list, so later getMovie calls find plot set and skip the request.
     */
    private void fetchMovieDetails(final int catId, final int movieId, final MovieCallback callback){

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "movies_info");
            obj.put("movie_id", movieId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().request(obj, new ApiClient.ApiCallback() {
            @Override
            public void onLoaded(JSONArray array) {

                // The details response is an array, and only its first element is read. An empty
                // array, or a missing field, throws JSONException, which is caught and handed to
                // the callback.
                Movie movie = movieCategories.get(movieCategoryIndex(catId)).movies.get(movieIndex(catId, movieId));

                try {

                    JSONObject info = array.getJSONObject(0);

                    movie.id = info.getInt("id");
                    movie.title = info.getString("title");
                    movie.plot = info.getString("plot");
                    movie.cast = info.getString("cast");
                    movie.releaseDate = info.getString("release_date");
                    movie.rating = info.getDouble("user_rating");
                    movie.trailerId = info.getString("trailer");
                    movie.likes = info.getInt("likes");
                    movie.dislikes = info.getInt("dislikes");

                }catch (JSONException e){
                    e.printStackTrace();
                    callback.onError(e);
                    return;
                }

                callback.onLoaded(movie);
            }

            @Override
            public void onError(ApiError error) {

                Log.i("Movie Details Err: ", "" + error.getUrl());
                callback.onError(error);
            }
        });
    }

    /**
     * Requests the series of one category, keeping only id, name, poster and category id for each;
     * details come later from fetchSeriesDetails.
     */
    private void fetchSeries(final int catId, final SeriesListCallback callback){

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "series_list");
            obj.put("catid", catId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().request(obj, new ApiClient.ApiCallback() {
            @Override
            public void onLoaded(JSONArray array) {
                List<Series> series = new ArrayList<>();
                // An entry with a missing field has its stack trace printed and is skipped; the
                // others are kept in reply order.
                for (int i = 0; i < array.length(); i++){
                    try {
                        JSONObject curSeries = array.getJSONObject(i);
                        Series item = new Series();
                        item.id = curSeries.getInt("id");
                        item.name = curSeries.getString("title");
                        item.poster = curSeries.getString("icon");
                        item.categoryId = catId;

                        series.add(item);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

                // When catId isn't a known series category the lookup throws, the exception is
                // dropped, and the list reaches the callback without being stored.
                try{
                    seriesCategories.get(seriesCategoryIndex(catId)).series = series;
                }catch (Exception e){

                }
                callback.onLoaded(series);
            }

            @Override
            public void onError(ApiError error) {
                Log.i("Series Categories Err: ", "" + error.getUrl());
                callback.onError(error);
            }
        });
    }

    /**
     * Requests the movies of one category, keeping id, category, title, poster and stream URL for
     * each movie.
     */
    private void fetchMovies(final int catId, final MovieListCallback callback){

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "movies_list");
            obj.put("catid", catId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().request(obj, new ApiClient.ApiCallback() {
            @Override
            public void onLoaded(JSONArray array) {
                List<Movie> movies = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    try {
                        JSONObject curMovie = array.getJSONObject(i);
                        Movie movie = new Movie();
                        movie.id = curMovie.getInt("id");
                        // Entries with this id are left out of every list.
                        if(movie.id == 4673)
                            continue;
                        // A missing category_id is only logged, and the movie is kept with
                        // categoryId left unset.
                        try{
                            movie.categoryId = curMovie.getInt("category_id");
                        } catch (Exception e){
                            Log.e("MOVIE-ERROR", curMovie.toString());
                        }
                        movie.title = curMovie.getString("stream_display_name");
                        movie.posterUrl = curMovie.getString("stream_icon");
                        movie.movieUrl = curMovie.getString("stream_url");

                        movies.add(movie);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

                // Stores the list only when the category is known; otherwise it goes to the
                // callback alone. Replacing the list can leave movieIndexCache positions that no
                // longer match, which movieIndex detects by comparing ids.
                if(movieCategoryIndex(catId) != -100){
                    movieCategories.get(movieCategoryIndex(catId)).movies = movies;
                }

                callback.onLoaded(movies);
            }

            @Override
            public void onError(ApiError error) {
                Log.i("Movies Err: ", "" + error.getUrl());
                callback.onError(error);
            }
        });
    }

    /**
     * Requests the top-level movie categories (parent 0), appends each to movieCategories and then
     * puts the favorites entry in front.
     */
    private void fetchMovieCategories(final MovieCategoryCallback callback){

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "movies_cat");
            obj.put("parent", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().request(obj, new ApiClient.ApiCallback() {
            @Override
            public void onLoaded(JSONArray array) {

                try {

                    for (int i = 0; i < array.length(); i++){
                        try {
                            JSONObject curCategory = array.getJSONObject(i);
                            LiveCategory category = new LiveCategory();
                            category.id = curCategory.getInt("id");
                            category.name = curCategory.getString("category_name");
                            category.image = curCategory.getString("category_icon");
                            category.parentId = curCategory.getInt("parent_id");

                            movieCategories.add(category);

                        } catch (Exception e){
                            Log.e("CONTENT_MANAGER", "" + e.getMessage());
                        }
                    }
                    // The favorite movies (-5, read from the bookmarks) lead the list at index 0.
                    LiveCategory favorites = new LiveCategory();
                    favorites.id = -5;
                    favorites.name = Application.getContext().getString(R.string.txt_favorites);
                    insertMovieCategory(favorites, 0);
                    // Set even when some entries were skipped, so from now on getMovieCategories
                    // serves the stored list without a request.
                    categoriesLoaded = true;
                }catch (Exception e){
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                // Runs after a caught error too, so onError may be followed by onLoaded with the
                // list as it stands.
                callback.onLoaded(movieCategories);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same as fetchMovieCategories for series, but without a parent filter in the request;
     * favorites again takes index 0 with id -5.
     */
    private void fetchSeriesCategories(final SeriesCategoryCallback callback){

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "series_cat");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().request(obj, new ApiClient.ApiCallback() {
            @Override
            public void onLoaded(JSONArray array) {

                try {

                    for (int i = 0; i < array.length(); i++){
                        try {
                            JSONObject curCategory = array.getJSONObject(i);
                            SeriesCategory category = new SeriesCategory();
                            category.id = curCategory.getInt("id");
                            category.name = curCategory.getString("category_name");
                            category.image = curCategory.getString("category_icon");
                            category.parentId = curCategory.getInt("parent_id");

                            seriesCategories.add(category);

                        } catch (Exception e){
                            Log.e("CONTENT_MANAGER", "" + e.getMessage());
                        }
                    }
                    SeriesCategory favorites = new SeriesCategory();
                    favorites.id = -5;
                    favorites.name = Application.getContext().getString(R.string.txt_favorites);
                    insertSeriesCategory(favorites, 0);
                    seriesCategoriesLoaded = true;
                }catch (Exception e){
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                callback.onLoaded(seriesCategories);
            }

            @Override
            public void onError(ApiError error) {
                Log.i("Series Categories Err: ", "" + error.getUrl());
                callback.onError(error);
            }
        });
    }


    /**
     * The cache is keyed by seriesId alone, not by category. A cached position is used only while
     * the series at it in this category has that id; otherwise it is searched again.
     */
    private int seriesIndex(int catId, int seriesId){
        int catIndex = seriesCategoryIndex(catId);
        // Example: a series with id 77 cached at position 3 is returned only if the list's item 3
        // still has id 77; if the list was replaced and 77 moved to 5, the loop below finds 5 and
        // overwrites the cache entry.
        int cachedIndex = seriesIndexCache.get(seriesId, -1);
        if(cachedIndex != -1 && cachedIndex < seriesCategories.get(catIndex).series.size() && seriesCategories.get(catIndex).series.get(cachedIndex).id == seriesId)
            return cachedIndex;

        // -1 when the id isn't in the list, and that miss is cached too; because the check above
        // rejects -1, the id is searched again on the next call.
        int v = -1;
        for(int i = 0; i < seriesCategories.get(catIndex).series.size(); i++){
            if(seriesCategories.get(catIndex).series.get(i).id == seriesId){
                v = i;
                break;
            }
        }
        seriesIndexCache.put(seriesId, v);
        return v;
    }

    /**
     * Mirrors seriesIndex for movies: the result is the position within the category's movie list,
     * and the cache is keyed by movieId only, checked against the category's list. -1 means not found.
     */
    private int movieIndex(int catId, int movieId){
        int catIndex = movieCategoryIndex(catId);
        // The size check comes before get, so a stored position beyond the end of a shorter,
        // replaced list is rejected instead of throwing.
        int cachedIndex = movieIndexCache.get(movieId, -1);
        if(cachedIndex != -1 && cachedIndex < movieCategories.get(catIndex).movies.size() && movieCategories.get(catIndex).movies.get(cachedIndex).id == movieId)
            return cachedIndex;

        int v = -1;
        for(int i = 0; i < movieCategories.get(catIndex).movies.size(); i++){
            if(movieCategories.get(catIndex).movies.get(i).id == movieId){
                v = i;
                break;
            }
        }
        movieIndexCache.put(movieId, v);
        return v;
    }

    /**
     * Returns channels from the database, with categoryId -1 meaning all of them. When the
     * database holds none, it first fetches and stores every channel, then reads the requested
     * category back from the database.
     */
    public void getChannels(final int categoryId, final ChannelCallback callback){

        final ChannelDbHelper dbHelper = new ChannelDbHelper(Application.getContext());
        List<Channel> hits = dbHelper.getAllChannels();

        if(hits.size() == 0){
            this.fetchChannels(new ChannelCallback() {
                @Override
                public void onLoaded(List<Channel> channels) {
                    // new Handler() binds to the Looper of the thread running onLoaded, so the
                    // result is posted back to that thread. After a fetch the result always comes
                    // from getChannelsByCategory.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(dbHelper.getChannelsByCategory(categoryId));
                        }
                    });



                }

                @Override
                public void onError(Exception e) {
                    Log.e("XYZ", "failed to get channels");
                    callback.onError(e);
                }
            });
        } else {
            if(categoryId == -1){
                callback.onLoaded(hits);
            } else {
                callback.onLoaded(dbHelper.getChannelsByCategory(categoryId));
            }

        }
    }

    /**
     * Reads package categories from the database unless dontUseCache is true or the database is
     * empty; in either case it fetches them and saves them.
     */
    public void loadPackages(final PackageCallback callback, boolean dontUseCache){
        if(dontUseCache == false){
            ChannelDbHelper dbHelper = new ChannelDbHelper(Application.getContext());
            List<Category> hits = dbHelper.getCategories();

            if(hits.size() != 0){
                callback.onLoaded(hits);
                return;
            }
        }
        fetchCategories(callback);
    }

    /**
     * Reads bookmarks of the given type straight from the database; a failure, including in
     * constructing the helper, goes to onError.
     */
    public void getBookmarks(int type, final BookmarkCallback callback) {
        ChannelDbHelper dbHelper;
        try {
            dbHelper = new ChannelDbHelper(Application.getContext());
            callback.onLoaded(dbHelper.getBookmarks(type));
        }catch (Exception e){
            callback.onError(e);
        }
    }
    /**
     * Answers from memory once categoriesLoaded is set; before that, every call issues its own
     * request.
     */
    public void getMovieCategories(final MovieCategoryCallback callback) {
        if(categoriesLoaded == false){
            fetchMovieCategories(callback);
        } else {
            callback.onLoaded(movieCategories);
        }
    }

    /**
     * Same as getMovieCategories, gated by seriesCategoriesLoaded.
     */
    public void getSeriesCategories(final SeriesCategoryCallback callback) {
        if(seriesCategoriesLoaded == false){
            fetchSeriesCategories(callback);
        } else {
            callback.onLoaded(seriesCategories);
        }
    }
    /**
     * Each bookmark call opens a new ChannelDbHelper and returns what it returns; no bookmark
     * state is kept in this class, so isBookmarked reads the database each time.
     */
    public long addBookmark(Bookmark b){
        ChannelDbHelper dbHelper = new ChannelDbHelper(Application.getContext());

        return dbHelper.addBookmark(b);
    }
    public boolean isBookmarked(int itemId, int type){
        ChannelDbHelper dbHelper = new ChannelDbHelper(Application.getContext());

        return dbHelper.isBookmarked(itemId, type);
    }
    public void removeBookmark(int itemId, int type){
        ChannelDbHelper dbHelper = new ChannelDbHelper(Application.getContext());

        dbHelper.removeBookmark(itemId, type);
    }

    /**
     * Inserting shifts later categories one place, so positions stored in movieCategoryIndexCache
     * before the insert no longer match.
     */
    public void insertMovieCategory(LiveCategory category, int position){
        movieCategories.add(position, category);
    }

    /**
     * Same as insertMovieCategory; positions in seriesCategoryIndexCache made before the insert no
     * longer match.
     */
    public void insertSeriesCategory(SeriesCategory category, int position){
        seriesCategories.add(position, category);
    }
}
