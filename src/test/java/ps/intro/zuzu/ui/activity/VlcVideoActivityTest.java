/*
 * Drives VlcVideoActivity under Robolectric, starting it from the Intent that a movie details
 * screen's Play button starts. It then checks the libVLC MediaPlayer the screen holds, which it
 * reads from a private field by reflection. Every start and every click is followed by draining
 * the main looper, because the player posts its events there. The screen only reacts once those
 * events are delivered.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.intro.zuzu.ui.activity.DetailsSupport.clickStarts;
import static ps.intro.zuzu.ui.activity.DetailsSupport.openMovie;
import static ps.intro.zuzu.ui.activity.DetailsSupport.text;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.videolan.libvlc.MediaPlayer;

import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VlcVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void playsTheMovieAndItsControlsActOnThePlayer() throws Exception {
        VlcVideoActivity video = play(playIntent(101)).get();
        // The player logs each call as its name followed by a bracketed state dump, so only the
        // start of the line is matched; the URL shows that movie 101 was the one loaded.
        assertTrue(ShadowLog.getLogsForTag("LibVLC-stub").stream()
                .anyMatch(l -> l.msg.startsWith("MediaPlayer.setMedia http://127.0.0.1:8089/stream/movie/101.mp4")));
        assertTrue(player(video).isPlaying());
        assertEquals("Iron Harbor", text(video, R.id.txt_title));

        click(video, R.id.forward);
        click(video, R.id.forward);
        // Two forward taps from 0 land on 120000 ms, so each tap moves 60000 ms, and the one
        // backward tap then takes 60000 off.
        assertEquals(120000, player(video).getTime());
        click(video, R.id.backward);
        assertEquals(60000, player(video).getTime());
        SeekBar seekBar = video.findViewById(R.id.seek_bar);
        seekBar.setProgress(600000);
        // setProgress alone never reaches onStopTrackingTouch, so the test calls it by hand; the
        // player time then equals the progress, which shows the bar counts in ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(600000, player(video).getTime());

        click(video, R.id.play_pause);
        assertFalse(player(video).isPlaying());
        click(video, R.id.play_pause);
        assertTrue(player(video).isPlaying());

        View controls = video.findViewById(R.id.media_controller);
        // Each tap on the video frame flips the controls: the first tap shows them and the second
        // hides them with GONE.
        click(video, R.id.video_surface_frame);
        assertEquals(View.VISIBLE, controls.getVisibility());
        click(video, R.id.video_surface_frame);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void thePositionSavedOnPauseResumesOnlyTheSameItem() throws Exception {
        Intent first = playIntent(101);
        Intent second = playIntent(102);
        ActivityController<VlcVideoActivity> video = play(first);
        click(video.get(), R.id.forward);
        click(video.get(), R.id.forward);
        video.pause();
        // Back on the screen, the movie plays on from there
        video.resume();
        // idle() runs only tasks that are already due, so the player's one-second tick never fires
        // and the times stay exact.
        idle();
        assertTrue(player(video.get()).isPlaying());
        assertEquals(120000, player(video.get()).getTime(), 1);
        video.pause();

        // A different movie starts at 0, so the saved position is kept per item.
        ActivityController<VlcVideoActivity> other = play(second);
        assertEquals(0, player(other.get()).getTime());
        other.pause();

        // Reopening the first movie still finds its 120000 ms, even though the second movie was
        // paused in between.
        assertEquals(120000, player(play(first).get()).getTime(), 1);
    }

    @Test
    public void timeTextShowsHoursMinutesAndSecondsOfTheDuration() throws Exception {
        VlcVideoActivity video = play(playIntent(101)).get();
        SeekBar seekBar = video.findViewById(R.id.seek_bar);
        // The stand-in's media lasts 90 minutes
        seekBar.setProgress(1000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals("0:0:0 / 1:30:0", text(video, R.id.txt_time));
        // Tapping the time jumps to 8 seconds
        click(video, R.id.txt_time);
        assertEquals("0:0:8 / 1:30:0", text(video, R.id.txt_time));
        click(video, R.id.forward);
        assertEquals("0:1:8 / 1:30:0", text(video, R.id.txt_time));
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, shown without zero padding as 1:2:5;
        // the 90-minute duration reads 1:30:0.
        seekBar.setProgress(3725000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals("1:2:5 / 1:30:0", text(video, R.id.txt_time));
    }

    /** The Intent movie details' Play button starts. */
    private static Intent playIntent(int movieId) throws Exception {
        return clickStarts(openMovie(10, movieId), R.id.btn_play);
    }

    private static ActivityController<VlcVideoActivity> play(Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // delivers the events the player posted while the screen started.
        ActivityController<VlcVideoActivity> video = Robolectric.buildActivity(VlcVideoActivity.class, intent).setup();
        idle();
        return video;
    }

    private static void click(VlcVideoActivity video, int id) {
        video.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The libVLC player the screen plays on. */
    private static MediaPlayer player(VlcVideoActivity video) throws Exception {
        // The lookup throws NoSuchFieldException if the activity's field is renamed, so this name
        // must follow it.
        Field field = VlcVideoActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(video);
    }
}
