/*
 * Plays live channel streams full screen with LibVLC and lets a remote control or touch browse
 * categories and channels on panels over the video. Startup loads the packages into a category
 * list sorted by order, with a favorites entry of id -5 at the head, then loads the chosen
 * category's channels and plays the one at the starting position. playChannel swaps the media and
 * refreshes the name labels. Key-up events step through the channel list, collect typed digits
 * into a channel number, or open the audio track, category and favorite actions. onStart and
 * onStop attach and detach the video views, while resizeVideoSurface and applyAspectRatio fit the
 * picture to the screen size captured at creation.
 */
package ps.intro.zuzu.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.ChannelDbHelper;
import ps.intro.zuzu.content.model.AudioTrackItem;
import ps.intro.zuzu.content.model.Bookmark;
import ps.intro.zuzu.content.model.Category;
import ps.intro.zuzu.content.model.Channel;
import ps.intro.zuzu.ui.dialog.AspectRatioDialog;
import ps.intro.zuzu.ui.dialog.TracksDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The activity is its own click listener for the refresh button, the aspect button and the video
 * frame, and onStart registers it through attachViews for LibVLC's new-video-layout events. Its
 * fields channels, categories, categoryId, activeCategoryId and channelPosition are shared by
 * every callback, and together they decide what the next key press or click plays.
 */
public class PlayerActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, IVLCVout.OnNewVideoLayoutListener {


    // Video related
    private FrameLayout videoFrame = null;
    /**
     * Inflated from its stub in onCreate. While it is non-null, onStart hands it to VLC as the
     * video output and uses the texture view only otherwise.
     */
    private SurfaceView videoSurface = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView videoTextureView = null;
    /**
     * The view whose layout params resizeVideoSurface sets. onCreate points it at the inflated
     * video surface.
     */
    private View videoView = null;
    /**
     * Runs the resize posted by the layout listener on the main thread. The listener removes any
     * pending post first, so a burst of layout changes leads to a single resize.
     */
    private final Handler layoutHandler = new Handler();
    /**
     * Holds a listener only between onStart and onStop. onStop removes it and sets this back to
     * null.
     */
    private View.OnLayoutChangeListener layoutChangeListener = null;

    // Player related
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * onNewVideoLayout writes this field and the five after it. Of these, only the width and
     * height are passed on, to resizeVideoSurface.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int visibleWidth = 0;
    private int visibleHeight = 0;
    private int sarNum = 0;
    private int sarDen = 0;
    /**
     * Selects a case in applyAspectRatio, from 0 to 5. Because the field is static, the choice
     * outlives this activity instance and carries into the next one in the same process. The
     * aspect dialog only ever sets 1, 3 or 4.
     */
    private static int aspectMode = 1;


    //UI Related
    private RecyclerView channelList;
    private ChannelAdapter channelAdapter;
    /**
     * The list the channel rows show and the one that playback indexes into.
     * loadChannelsForCategory can swap this field for the loaded list, so any other reference to
     * the old list goes stale.
     */
    private List<Channel> channels;
    /**
     * Channels used by the search. The list is fetched only while it is empty, on a query, and it
     * is then filtered into channels.
     */
    private List<Channel> allChannels;
    private RecyclerView categoryList;
    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private CategoryAdapter categoryAdapter;
    private List<Category> categories;
    /**
     * Set by playChannel to the category whose id equals activeCategoryId. Its name fills both
     * category labels.
     */
    private Category currentCategory;
    private List<AudioTrackItem> audioTracks;
    /**
     * categoryId is the category whose channels the list shows. activeCategoryId is the category
     * of the playing channel. selectedCategoryPosition is the row last clicked in the category
     * list. categoryPosition is the index of the active category. channelPosition is the index of
     * the playing channel within channels.
     */
    private int categoryId, activeCategoryId, selectedCategoryPosition, categoryPosition, channelPosition;

    /**
     * True while the menu and info panels are open. The up and down keys change channel only while
     * this is false.
     */
    private boolean controlsVisible = false;
    private boolean categoryListVisible = false;
    private LinearLayout infoBar;
    private ImageView channelLogo;
    private TextView channelNumberView, categoryNameView, channelNameView;
    private TextView channelTitleView, categoryTitleView;
    private LinearLayout pressHolder;
    private TextView pressText;
    /**
     * Digits typed on the remote, at most five. pressRunnable parses them into a one-based channel
     * number.
     */
    private String channelNumberBuffer = "";
    private Handler pressHandler;
    private Runnable pressRunnable;
    /**
     * The channel row that last gained focus. The favorite keys act on this row.
     */
    private ChannelHolder currentChannelHolder;
    private SearchView searchView;
    private ImageButton refreshButton, aspectButton;
    /**
     * Display size in pixels, read in onCreate. These fields are set nowhere else, so every resize
     * and aspect computation uses the size from creation.
     */
    private int surfaceWidth, surfaceHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // Passes the verbose logging option to LibVLC.
        ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        libVlc = new LibVLC(this, args);
        // The user agent comes from the preferences and is an empty string when none is stored.
        libVlc.setUserAgent(AppPrefs.getPreferences(this).getString("SP_USER_AGENT", ""),AppPrefs.getPreferences(this).getString("SP_USER_AGENT", ""));

        mediaPlayer = new MediaPlayer(libVlc);

        videoFrame = findViewById(R.id.video_surface_frame);
        videoFrame.setOnClickListener(this);

        // Inflating a ViewStub replaces it with its layout. Each stub can be inflated only once,
        // which ties these surfaces to this single onCreate.
        videoSurface = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();
        subtitlesSurface = (SurfaceView) ((ViewStub) findViewById(R.id.subtitles_surface_stub)).inflate();
        // The subtitle surface sits over the video as a media overlay. Its translucent format lets
        // the video show through.
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        videoView = videoSurface;

        channelTitleView = findViewById(R.id.txt_channel_title);
        categoryTitleView = findViewById(R.id.txt_category_title);

        channelList = findViewById(R.id.rv_channels);
        categoryList = findViewById(R.id.rv_categories);
        searchView = findViewById(R.id.search_view);
        refreshButton = findViewById(R.id.btn_refresh);
        aspectButton = findViewById(R.id.btn_aspect_ratio);


        channelAdapter = new ChannelAdapter();
        categoryAdapter = new CategoryAdapter();
        channelLayoutManager = new LinearLayoutManager(this);
        categoryLayoutManager = new LinearLayoutManager(this);
        channelList.setLayoutManager(channelLayoutManager);
        channelList.setAdapter(channelAdapter);

        categoryList.setLayoutManager(categoryLayoutManager);
        categoryList.setAdapter(categoryAdapter);


        // The display metrics give the full window size in pixels, and the video frame and surface
        // are later set to exactly this size.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        surfaceHeight = metrics.heightPixels;
        surfaceWidth = metrics.widthPixels;

        infoBar = findViewById(R.id.info_bar);
        channelLogo = findViewById(R.id.img_channel);
        categoryNameView = findViewById(R.id.txt_category);
        channelNameView = findViewById(R.id.txt_channel);
        channelNumberView = findViewById(R.id.txt_channel_num);
        pressHolder = findViewById(R.id.press_holder);
        pressText = findViewById(R.id.txt_press_holder);

        pressHandler = new Handler();
        // Runs two seconds after the last digit. It plays the channel with that one-based number;
        // for example, a buffer of "12" plays channels.get(11) when the list holds at least 12
        // channels. A number of 0 or one past the list plays nothing, and every path clears the
        // buffer and hides the prompt.
        pressRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    int number = Integer.parseInt(channelNumberBuffer);
                    if (number > 0 && number <= channels.size()) {
                        playChannel(channels.get(number - 1));
                        channelPosition = number - 1;
                    }
                    channelNumberBuffer = "";
                    pressHolder.setVisibility(View.GONE);

                } catch (Exception ex) {
                    Log.i("Press Exception", "" + ex.getMessage());
                    channelNumberBuffer = "";
                    pressHolder.setVisibility(View.GONE);
                }
            }
        };

        // CHANNEL_ID is used as an index into the category's channel list, not as a channel id. A
        // missing CATEGORY_ID gives 0, which the package callback turns into the first sorted
        // category.
        categoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
        activeCategoryId = categoryId;
        channelPosition = getIntent().getIntExtra("CHANNEL_ID", 0);

        audioTracks = new ArrayList<>();
        categories = new ArrayList<>();
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();

        refreshButton.setOnClickListener(this);
        aspectButton.setOnClickListener(this);
        // Submitting and typing both filter the list. While allChannels is empty, each query
        // requests channels with id -1 and filters inside the callback with that query. If two
        // queries arrive before the first load returns, both results are added.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                if (allChannels.size() == 0) {
                    ContentManager.getInstance().getChannels(-1, new ContentManager.ChannelCallback() {
                        @Override
                        public void onLoaded(List<Channel> list) {
                            allChannels.addAll(list);
                            filterChannels(s);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                } else {
                    filterChannels(s);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                if (allChannels.size() == 0) {
                    ContentManager.getInstance().getChannels(-1, new ContentManager.ChannelCallback() {
                        @Override
                        public void onLoaded(List<Channel> list) {
                            allChannels.addAll(list);
                            filterChannels(s);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                } else {
                    filterChannels(s);
                }

                return true;
            }
        });

        // Passes false here, whereas the refresh passes true after clearing the stored tables.
        ContentManager.getInstance().loadPackages(new ContentManager.PackageCallback() {
            @Override
            public void onLoaded(List<Category> list) {
                Log.i("CATEGORIES SIZE", "" + list.size());
                for (Category category : list) {
                    Log.e("Category", "Name: " + category.name + ", Image: " + category.image);
                    if (isPackageLocked(category.id))
                        continue;
                    // An insertion sort on order. The loop stops only at a strictly greater order,
                    // so equal orders keep their arrival order. For example, with orders [1, 3], a
                    // new 3 goes to index 2 and a new 2 goes to index 1.
                    int i;
                        for (i = 0; i < categories.size(); i++) {
                            if (category.order < categories.get(i).order)
                                break;
                        }
                        categories.add(i, category);

                }
                for (int index = 0; index < categories.size(); index++) {
                    Log.e("ORDER--------", categories.get(index).name + " | " + categories.get(index).order);
                }
                // The default category is picked before favorites is inserted, so it is never the
                // favorites entry. With every package locked, categoryId stays 0.
                if (categoryId == 0 && categories.size() > 0) {
                    categoryId = categories.get(0).id;
                    activeCategoryId = categories.get(0).id;
                }

                // The favorites entry uses id -5, which loadChannelsForCategory and the category
                // rows treat specially. Inserting it at index 0 shifts every real category up by
                // one.
                categories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                categoryAdapter.notifyDataSetChanged();

                // A favorite opened from the live browser plays from the stored bookmarks, which
                // loadChannelsForCategory reads at once.
                if (categoryId == -5) {
                    loadChannelsForCategory(categoryId);
                    playChannel(channels.get(channelPosition));
                    return;
                }
                // Plays the channel at the position from the intent. An empty result shows the
                // same toast as a failure.
                ContentManager.getInstance().getChannels(categoryId, new ContentManager.ChannelCallback() {
                    @Override
                    public void onLoaded(List<Channel> list) {
                        channels.addAll(list);
                        channelAdapter.notifyDataSetChanged();
                        if (channels.size() > 0)
                            playChannel(channels.get(channelPosition));
                        else {
                            Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the LibVLC instance it was created from.
        mediaPlayer.release();
        libVlc.release();
    }

    /**
     * Up moves to the next index and down to the previous one. At either end of the list the key
     * only reaches the superclass. Every branch except back with open panels also ends in
     * super.onKeyUp.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (!controlsVisible) {
                if (channelPosition < channels.size() - 1) {
                    channelPosition++;
                    playChannel(channels.get(channelPosition));
                } else
                    return super.onKeyUp(keyCode, event);
            } else return super.onKeyUp(keyCode, event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!controlsVisible) {
                // At the first channel, the down key does nothing beyond the default handling.
                if (channelPosition == 0) {
                    return super.onKeyUp(keyCode, event);
                } else {
                    channelPosition--;
                    playChannel(channels.get(channelPosition));
                }
            } else return super.onKeyUp(keyCode, event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Toggles between pause and play on the current media.
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            else
                mediaPlayer.play();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (!controlsVisible) {
                toggleInfoPanels();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // With panels open, back only closes them and consumes the key. Otherwise it falls to
            // the default handling.
            if (controlsVisible) {
                toggleInfoPanels();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
            // The info bar toggles only while the panels are closed.
            if (!controlsVisible)
                if (infoBar.getVisibility() == View.GONE) infoBar.setVisibility(View.VISIBLE);
                else infoBar.setVisibility(View.GONE);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
            // Each digit key appends to the channel number buffer and restarts its two-second
            // timer.
            appendChannelDigit(0);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
            appendChannelDigit(1);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
            appendChannelDigit(2);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
            appendChannelDigit(3);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
            appendChannelDigit(4);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
            appendChannelDigit(5);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
            appendChannelDigit(6);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
            appendChannelDigit(7);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
            appendChannelDigit(8);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
            appendChannelDigit(9);
        } else if (event.getKeyCode() == 67
                || event.getKeyCode() == 238
                || event.getKeyCode() == 135
                || event.getKeyCode() == 246
                || event.getKeyCode() == 186
                || event.getKeyCode() == 5090) {
            // remote keys for the audio track picker
            showAudioTrackPicker();
        } else if (event.getKeyCode() == 244
                || event.getKeyCode() == 184
                || event.getKeyCode() == 5088) {
            // remote keys for the category list
            toggleCategoryPanel();
        } else if (event.getKeyCode() == 243
                || event.getKeyCode() == 183
                || event.getKeyCode() == 5087) {
            // remote keys for toggling the favorite state
            if (currentChannelHolder != null) {
                // Acts on the last row that gained focus, even if focus has since left the channel
                // list. Nothing happens before any row has been focused.
                currentChannelHolder.toggleFavorite();
            }
        }

        // Handled keys still pass to the superclass, and its result is returned.
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Matching is a case-insensitive substring test on the trimmed name and query; for example, a
     * query of " one " matches "Sport One". A blank query reloads a category asynchronously, and
     * that load notifies the adapter again when it arrives.
     */
    private void filterChannels(String search) {
        if (search.trim().length() == 0) {
            // An empty or blank query restores the first real category, index 1 after favorites,
            // rather than the previous category; with every package locked, the favorites.
            loadChannelsForCategory(categories.size() > 1 ? categories.get(1).id : -5);
        } else {
            // The filtered result replaces channels, so row numbers, digit entry and
            // channelPosition all refer to positions within the filtered list.
            channels.clear();
            for (Channel c : allChannels) {
                if (c.name.trim().toLowerCase().contains(search.trim().toLowerCase())) {
                    channels.add(c);
                }
            }
        }
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the layout VLC reports and triggers a resize. resizeVideoSurface sizes by the stored
     * screen size, so the reported width and height do not change the result.
     */
    @Override
    @TargetApi(17)
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        resizeVideoSurface(videoWidth, videoHeight);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The views must be attached before play so VLC has a surface to draw on. The subtitle
        // view is set only together with the surface view.
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();

        if (videoSurface != null) {
            vlcVout.setVideoView(videoSurface);
            if (subtitlesSurface != null)
                vlcVout.setSubtitlesView(subtitlesSurface);
        } else
            vlcVout.setVideoView(videoTextureView);

        // attachViews with this activity registers it for onNewVideoLayout.
        vlcVout.attachViews(this);
        // The media that onStop stopped plays again; before the first channel there is none.
        mediaPlayer.play();
        // The listener is created only once per start and registered on the video frame. onStop
        // removes and nulls it, so each onStart builds a fresh one.
        if (layoutChangeListener == null)
            layoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        resizeVideoSurface(surfaceWidth, surfaceHeight);
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds posts a resize. Posting runs it after the
                    // current layout pass instead of inside it.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        layoutHandler.removeCallbacks(layoutRunnable);
                        layoutHandler.post(layoutRunnable);
                    }
                }
            };
        videoFrame.addOnLayoutChangeListener(layoutChangeListener);

        // The arguments are ignored, so this sizes the frame and surface to the stored screen size
        // straight after attaching.
        resizeVideoSurface(0, 0);

    }


    @Override
    protected void onStop() {
        super.onStop();
        if(layoutChangeListener!= null) {
            videoFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }

        // Playback stops and the views are detached on stop. onStart attaches them again and
        // plays on.
        mediaPlayer.stop();
        // Stopping before detaching leaves VLC nothing drawing into the surfaces while they go
        // away.
        mediaPlayer.getVLCVout().detachViews();
    }


    /**
     * Row count and binding read the channels field at each call, so a list assigned to that field
     * shows after the next notify.
     */
    class ChannelAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChannelHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((ChannelHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        /**
         * Inflated without attaching; RecyclerView adds the row to the parent itself.
         */
        public ChannelHolder createChannelHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.list_item_channels_player_activity, parent, false);
            return new ChannelHolder(v);
        }

        public void bindChannel(ChannelHolder holder, int pos) {
            holder.bind(pos);
        }


    }


    /**
     * position is the adapter index from the last bind. Clicks, long presses and the favorite keys
     * look the channel up in channels by this index when they run.
     */
    class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public TextView numberView;
        public ImageView logoView;
        public TextView titleView;
        public LinearLayout holderLayout;
        public ImageView favoriteIcon;
        /**
         * Caches the bookmark state read in bind. The long press flips it; toggleFavorite reads
         * the database instead and updates only the icon.
         */
        private boolean isFavorite;

        public ChannelHolder(View itemView) {
            super(itemView);
            holderLayout = itemView.findViewById(R.id.holder);
            numberView = itemView.findViewById(R.id.txt_channel_number);
            titleView = itemView.findViewById(R.id.txt_channel_title);
            logoView = itemView.findViewById(R.id.img_channel);
            favoriteIcon = itemView.findViewById(R.id.img_favorite);
            holderLayout.setOnClickListener(this);
            // The focused row is the one the favorite keys toggle.
            holderLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        currentChannelHolder = ChannelHolder.this;
                }
            });
            // The long press toggles the favorite through ContentManager and consumes the event,
            // so no click follows.
            holderLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isFavorite) {
                        // The unfavorite and favorite actions use status 1, the same value that
                        // bind() and toggleFavorite() check.
                        ContentManager.getInstance().removeBookmark(channels.get(position).id, 1);
                        favoriteIcon.setVisibility(View.GONE);
                        isFavorite = false;
                    } else {
                        Channel c = channels.get(position);
                        ContentManager.getInstance().addBookmark(new Bookmark(0, c.id, c.name, c.image, c.url, 1));
                        isFavorite = true;
                        favoriteIcon.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
        }

        /**
         * Checks the stored bookmark state through a new ChannelDbHelper rather than the cached
         * flag. The channel url goes into extension, the field the favorites list passes on when
         * it rebuilds Channel objects.
         */
        public void toggleFavorite() {
            ChannelDbHelper dbHelper = new ChannelDbHelper(PlayerActivity.this);
            Channel channelData = channels.get(position);
            if (!dbHelper.isBookmarked(channelData.id, 1)) {
                Bookmark bookmark = new Bookmark();
                bookmark.itemId = channelData.id;
                bookmark.name = channelData.name;
                bookmark.image = channelData.image;
                bookmark.type = 1;
                bookmark.extension = channelData.url;
                dbHelper.addBookmark(bookmark);
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                dbHelper.removeBookmark(channelData.id, 1);
                favoriteIcon.setVisibility(View.GONE);
            }

        }

        /**
         * The number shown is the one-based position, the same number that digit entry selects.
         */
        public void bind(int pos) {
            this.position = pos;
            Channel c = channels.get(pos);
            Log.i("ImageChannel----", c.image + " img");
            numberView.setText("" + (pos + 1));
            titleView.setText("" + c.name);
            // Resetting to the launcher icon keeps a recycled row from showing the previous
            // channel's logo while Glide loads the new one.
            logoView.setImageResource(R.mipmap.ic_launcher);
            if (c.image != null && c.image.length() != 0)
                com.bumptech.glide.Glide.with(PlayerActivity.this).load(c.image).into(logoView);
            else
                com.bumptech.glide.Glide.with(PlayerActivity.this).load(R.drawable.placeholder).into(logoView);
            // Each bind asks ContentManager for the bookmark state, so scrolling refreshes the
            // star from stored data.
            isFavorite = ContentManager.getInstance().isBookmarked(c.id, 1);
            if (isFavorite) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.GONE);
            }

        }

        /**
         * A click records the shown category as active and its row as categoryPosition.
         * toggleInfoPanels later restores both when the panels close.
         */
        @Override
        public void onClick(View v) {
            channelPosition = position;
            activeCategoryId = categoryId;
            categoryPosition = selectedCategoryPosition;
            playChannel(channels.get(position));
        }
    }


    /**
     * Row count and binding read the categories field, including the favorites entry at index 0.
     */
    class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((PlayerActivity.CategoryHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public PlayerActivity.CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.list_item_categories_player_activity, parent, false);
            return new PlayerActivity.CategoryHolder(v);
        }

        public void bindCategory(PlayerActivity.CategoryHolder holder, int pos) {
            holder.bind(pos);
        }

    }


    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public ImageView logoView;
        public TextView titleView;
        public LinearLayout holderLayout;

        public CategoryHolder(View itemView) {
            super(itemView);
            holderLayout = itemView.findViewById(R.id.holder);
            logoView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.txt_title);
            holderLayout.setOnClickListener(this);
        }

        /**
         * The favorites entry, id -5, gets a fixed icon. Other categories load their image, or the
         * placeholder when it is null or empty.
         */
        public void bind(int pos) {
            this.position = pos;
            Category c = categories.get(pos);
            if (c.id == -5) {
                com.bumptech.glide.Glide.with(PlayerActivity.this).load(R.drawable.ic_favorites_list).into(logoView);
            } else {
                if (c.image != null && c.image.length() > 0)
                    com.bumptech.glide.Glide.with(PlayerActivity.this).load(c.image).into(logoView);
                else
                    com.bumptech.glide.Glide.with(PlayerActivity.this).load(R.drawable.placeholder).into(logoView);
            }
            if (c.name != null && c.name.length() > 0)
                titleView.setText(c.name);
            else
                titleView.setText("");
        }

        /**
         * Only loads the category's channels into the list. The playing channel and
         * activeCategoryId stay as they are until a channel row is clicked.
         */
        @Override
        public void onClick(View v) {
            categoryId = categories.get(position).id;
            selectedCategoryPosition = position;
            loadChannelsForCategory(categoryId);
        }
    }


    /**
     * Mode 0 leaves the ratio to VLC at scale 0, which libvlc uses to fit the window. Modes 1 and
     * 2 need the current video track. Modes 3 and 4 force 16:9 and 4:3. Mode 5 sets a scale of 1.
     * Modes outside 0 to 5 change nothing.
     */
    private void applyAspectRatio(int surfaceWidth, int surfaceHeight) {


        switch (aspectMode) {
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1:
            case 2:
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                Log.i("STEP", "BEFORE");
                // Until VLC knows the video track, modes 1 and 2 return without changing the
                // player's settings.
                if (vtrack == null)
                    return;
                Log.i("STEP", "AFTER");
                // the LeftBottom and RightTop orientations are rotated by 90 degrees
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                // Mode 1 scales along the screen side that is relatively shorter, which fills the
                // screen and crops the rest. For example, 640x480 video on a 1920x1080 screen
                // gives ar 1.33 and dar 1.78, so the scale is 1920/640 = 3 and 1440 rows are
                // cropped to 1080.
                if (aspectMode == 1) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    Log.i("STEP", videoW + " : " + videoH);

                    if (videoSwapped) {
                        final int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }

                    // Stretches the width by the sample aspect ratio in integer math; for example,
                    // 720 at 16:15 becomes 768.
                    if (vtrack.sarNum != vtrack.sarDen) /* apply the sample aspect ratio */
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = surfaceWidth / (float) surfaceHeight;

                    float scale;
                    if (dar >= ar)
                        scale = surfaceWidth / (float) videoW; /* horizontal */
                    else
                        scale = surfaceHeight / (float) videoH; /* vertical */
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    mediaPlayer.setScale(0);
                    // Mode 2 forces the screen ratio on the picture. For rotated video the ratio
                    // is given as height:width, so the result still fills the screen.
                    mediaPlayer.setAspectRatio(!videoSwapped ? "" + surfaceWidth + ":" + surfaceHeight
                            : "" + surfaceHeight + ":" + surfaceWidth);
                }
                break;
            case 3:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            case 5:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;

        }
    }

    /**
     * The arguments are only logged; the size comes from the fields set in onCreate. A zero width
     * or height stops the resize before VLC or any view is touched.
     */
    private void resizeVideoSurface(int surfaceWidth, int surfaceHeight) {
        Log.i("DIMES", "" + surfaceWidth + " : " + surfaceHeight);

        /* the surface always takes the screen size */

        int sw = this.surfaceWidth;
        int sh = this.surfaceHeight;

        if (sw * sh == 0) {

            Log.e("JavaActivity", "Invalid surface size");
            return;
        }

        // Tells VLC the output window size so its scaling and aspect settings refer to the full
        // screen.
        mediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.width = sw;
        lp.height = sh;
        videoView.setLayoutParams(lp);

        // The cast requires the frame's parent to be a LinearLayout. Zero margins and padding let
        // the frame cover the whole screen.
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
        frameParams.width = sw;
        frameParams.height = sh;
        frameParams.topMargin = 0;
        frameParams.rightMargin = 0;
        videoFrame.setLayoutParams(frameParams);
        videoFrame.setPadding(0,0,0,0);

        // The aspect settings depend on the new window size, so they are applied only after it is
        // set.
        applyAspectRatio(sw, sh);

        videoView.invalidate();
    }


    private void onChannelChanged(Channel c) {

    }

    /**
     * Each digit restarts the two-second timer, so pressing 1 and then 2 within two seconds
     * selects channel 12.
     */
    private void appendChannelDigit(int digit) {
        // A sixth digit is ignored and does not restart the timer.
        if (channelNumberBuffer.length() == 5)
            return;

        pressHolder.setVisibility(View.VISIBLE);
        channelNumberBuffer += digit;
        pressText.setText(channelNumberBuffer);
        pressHandler.removeCallbacks(pressRunnable);
        pressHandler.postDelayed(pressRunnable, 2000);
    }

    /**
     * Locked ids are stored as decimal strings in a string set. A missing preference gives an
     * empty set, so nothing is locked.
     */
    private boolean isPackageLocked(int id) {
        Set<String> lockedPackages = AppPrefs.getPreferences(this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());
        for (String item : lockedPackages) {
            if (item.equals("" + id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Favorites (-5) are rebuilt from the type 1 bookmarks, and the list is emptied first, so it
     * stays empty until the callback. Any other id replaces channels with the loaded list. Both
     * paths leave channelPosition unchanged and scroll to the top 10 ms later, once the adapter
     * has laid out.
     */
    private void loadChannelsForCategory(int id) {
        if (id == -5) {
            channels.clear();
            ContentManager.getInstance().getBookmarks(1, new ContentManager.BookmarkCallback() {
                @Override
                public void onLoaded(List<Bookmark> list) {
                    for (Bookmark bookmark : list) {
                        // Each bookmark becomes a Channel built from its item id, name, image and
                        // extension, with -1 in the position the category lists leave to
                        // getChannels.
                        channels.add(new Channel(bookmark.itemId, bookmark.name, bookmark.image, -1, bookmark.extension, 0, true));
                    }
                    channelAdapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelList.scrollToPosition(0);

                        }
                    }, 10);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            ContentManager.getInstance().getChannels(id, new ContentManager.ChannelCallback() {
                @Override
                public void onLoaded(List<Channel> list) {
                    channels = list;
                    channelAdapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelList.scrollToPosition(0);

                        }
                    }, 10);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Rebuilds the track list from the player on each call. Two or fewer tracks show a message
     * instead of the picker.
     */
    private void showAudioTrackPicker() {
        audioTracks.clear();
        for (MediaPlayer.TrackDescription track : mediaPlayer.getAudioTracks()) {
            audioTracks.add(new AudioTrackItem(track.id, track.name, false));
        }
        Log.e("TRACKS", "" + audioTracks.size());
        if (audioTracks.size() <= 2) {
            AppPrefs.showMessage(this, getResources().getString(R.string.txt_audio_tracks), getResources().getString(R.string.txt_no_audio_tracks));
        } else {
            TracksDialog dialog = new TracksDialog();
            dialog.setTracks(audioTracks);
            dialog.setListener(new TracksDialog.TrackSelectListener() {
                @Override
                public void onTrackSelected(int position, AudioTrackItem item) {
                    // Switches the player to the chosen track id and marks only that item as
                    // selected.
                    mediaPlayer.setAudioTrack(item.id);
                    item.selected = true;
                }
            });
            dialog.show(getSupportFragmentManager(), "tracks");
        }
    }

    /**
     * Closing restores the active category and its row, then reloads that category, so the list
     * shows the playing channel's category again. Opening scrolls the lists after a short delay,
     * once the rows are laid out.
     */
    private void toggleInfoPanels() {
        LinearLayout menuHolder = findViewById(R.id.menu_holder);
        LinearLayout mainHolder = findViewById(R.id.player_holder);
        LinearLayout infoHolder = findViewById(R.id.info_holder);

        if (controlsVisible) {
            menuHolder.setVisibility(View.GONE);
            infoHolder.setVisibility(View.GONE);
            controlsVisible = false;
            categoryId = activeCategoryId;
            selectedCategoryPosition = categoryPosition;
            loadChannelsForCategory(categoryId);
        } else {
            menuHolder.setVisibility(View.VISIBLE);
            infoHolder.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }


        if (controlsVisible) {
            if (categoryListVisible) {
                Log.i("POSITIONS", categoryPosition + " - " + channelPosition);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int firstPosition = categoryLayoutManager.findFirstVisibleItemPosition();
                        int lastPosition = categoryLayoutManager.findLastVisibleItemPosition();

                        // Scrolls one screenful, minus one, past the target so the target lands
                        // near the top. For example, with rows 0 to 9 visible and category 20
                        // active, this scrolls to 28, showing rows 19 to 28.
                        categoryList.scrollToPosition(categoryPosition + (lastPosition - firstPosition) - 1);

                    }
                }, 100);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int firstPosition = channelLayoutManager.findFirstVisibleItemPosition();
                    int lastPosition = channelLayoutManager.findLastVisibleItemPosition();
                    // Same scroll rule as the category list, applied to the playing channel. It
                    // uses channelPosition, the index in the list being shown.
                    channelList.scrollToPosition(channelPosition + (lastPosition - firstPosition) - 1);
                }
            }, 10);
        }

    }

    /**
     * Shows or hides the category list. On showing, it scrolls the active category into view with
     * a full visible span, not span minus one.
     */
    private void toggleCategoryPanel() {
        if (categoryListVisible) {
            categoryList.setVisibility(View.GONE);
            categoryListVisible = false;
        } else {
            categoryList.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int firstPosition = categoryLayoutManager.findFirstVisibleItemPosition();
                    int lastPosition = categoryLayoutManager.findLastVisibleItemPosition();
                    categoryList.scrollToPosition(categoryPosition + (lastPosition - firstPosition));
                }
            }, 10);
            categoryListVisible = true;
        }
    }

    /**
     * Stops the current stream, sets a new Media from the channel's stream url and plays it. The
     * player keeps its own reference after setMedia, so releasing the local Media follows the
     * usual libvlc pattern.
     */
    public void playChannel(Channel channel){
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        Media media = new Media(libVlc, Uri.parse(channel.getStreamUrl()));
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.play();
        onChannelChanged(channel);
        // If no category has the active id, currentCategory keeps its earlier value. Before any
        // match it is null, and the label update below would fail.
        for (Category cat : categories) {
            if (cat.id == activeCategoryId) {
                currentCategory = cat;
                categoryPosition = categories.indexOf(cat);
                break;
            }
        }
        categoryNameView.setText("" + currentCategory.name);
        channelNameView.setText("" + channel.name);
        categoryTitleView.setText("" + currentCategory.name);
        channelTitleView.setText("" + channel.name);
    }

    /**
     * Asks for confirmation before reloading every package and channel.
     */
    public void confirmRefreshPackages() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getResources().getString(R.string.txt_are_you_sure));
        dialog.setContentText(getResources().getString(R.string.txt_refresh_packages_desc));
        dialog.setCancelText(getResources().getString(R.string.txt_no));
        dialog.setConfirmText(getResources().getString(R.string.txt_yes));
        dialog.showCancelButton(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // A refresh clears both lists and the stored packages and channels first, and
                // reloads with true passed to loadPackages. The later sort and favorites insertion
                // repeat the startup rules.
                categories.clear();
                channels.clear();
                // Toggles the panels as a key press would, so open panels close and the active
                // category is reloaded.
                toggleInfoPanels();
                Toast.makeText(PlayerActivity.this, R.string.txt_updating_packages, Toast.LENGTH_SHORT).show();
                ChannelDbHelper helper = new ChannelDbHelper(PlayerActivity.this);
                helper.open();
                // Empties the stored tables, so the reload cannot fall back on old data.
                helper.clearTables();
                helper.close();
                ContentManager.getInstance().loadPackages(new ContentManager.PackageCallback() {
                    @Override
                    public void onLoaded(List<Category> list) {
                        for (Category category : list) {
                            if (isPackageLocked(category.id))
                                continue;
                            int i;
                                for (i = 0; i < categories.size(); i++) {
                                    if (category.order < categories.get(i).order)
                                        break;
                                }
                                categories.add(i, category);

                        }
                        if (categoryId == 0 && categories.size() > 0) {
                            categoryId = categories.get(0).id;
                            activeCategoryId = categories.get(0).id;
                        }

                        categories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                        categoryAdapter.notifyDataSetChanged();

                        ContentManager.getInstance().getChannels(categoryId, new ContentManager.ChannelCallback() {
                            @Override
                            public void onLoaded(List<Channel> list) {
                                // Favorites play from the stored bookmarks, as at the start.
                                if (categoryId == -5) {
                                    loadChannelsForCategory(categoryId);
                                } else {
                                    channels.clear();
                                    channels.addAll(list);
                                }
                                channelAdapter.notifyDataSetChanged();
                                if (channels.size() > 0) {
                                    // A reloaded list shorter than the position played starts
                                    // again at its first channel.
                                    if (channelPosition >= channels.size())
                                        channelPosition = 0;
                                    playChannel(channels.get(channelPosition));
                                } else {
                                    Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                                }
                                // Forcing the flag to false makes the following toggle open the
                                // panels instead of closing them.
                                controlsVisible = false;
                                toggleInfoPanels();

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        // Shown once the packages arrive, before the channel request returns.
                        Toast.makeText(PlayerActivity.this, R.string.txt_packages_updated_successfully, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(PlayerActivity.this, R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT).show();

                    }
                }, true);
                // The dialog closes right after the reload starts, without waiting for its
                // callbacks.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches by view id to the refresh, the panel toggle or the aspect dialog. Other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                confirmRefreshPackages();
                break;
            case R.id.video_surface_frame:
                toggleInfoPanels();
                break;
            case R.id.btn_aspect_ratio:
                AspectRatioDialog aspectRatioDialog = new AspectRatioDialog();
                aspectRatioDialog.setListener(new AspectRatioDialog.AspectRatioListener() {
                    @Override
                    public void onRatioSelected(int aspectRatio) {
                        // map the dialog choice to the aspect mode used by applyAspectRatio
                        switch (aspectRatio) {
                            case 1:
                                aspectMode = 1;
                                break;
                            case 2:
                                aspectMode = 3;
                                break;
                            case 3:
                                aspectMode = 4;
                                break;
                            // Any other choice returns and leaves the current mode and scaling
                            // untouched.
                            default:
                                return;
                        }
                        // Applies the new mode at once, using the screen size from onCreate.
                        applyAspectRatio(surfaceWidth, surfaceHeight);
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                aspectRatioDialog.show(getSupportFragmentManager(), "aspect");
                break;
        }
    }
}
