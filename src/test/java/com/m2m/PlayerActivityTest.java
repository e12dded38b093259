/*
 * Robolectric tests drive PlayerActivity through its lifecycle with an ActivityController and act
 * as the media player themselves: they fire the VideoView shadow's prepared and completion
 * listeners, set the position with seekTo, and advance the main looper so the activity's periodic
 * check can react. launch() stores the controller, so video(), pressKey() and the @After teardown
 * all act on the most recent launch. The tests check the loading dialog, the error dialogs,
 * toasts, volume, pause and resume, and finishing.
 */
package com.m2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.VideoView;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ActivityController<PlayerActivity> controller;

    @After
    public void destroy() {
        // Assumes launch() ran in the test; otherwise controller is null and teardown throws.
        controller.destroy();
    }

    private PlayerActivity launch(Intent intent) {
        // setup() runs create, start, resume and visible, so the activity has already read its
        // intent by the time this returns.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    private VideoView video() {
        // Looked up again on every call through the current controller, so after a second launch
        // it returns the new activity's view.
        return controller.get().findViewById(R.id.videoView);
    }

    /** Plays the media player's part: prepared, then the position moves on past the 500 ms poll. */
    private void prepareAndPlayTo(int position) {
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        playTo(position);
    }

    private void playTo(int position) {
        // The shadow VideoView reports the seekTo value as its current position. Idling 600 ms
        // then runs every main-looper task due within that window.
        video().seekTo(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void pressKey(int keyCode) {
        // Only an ACTION_DOWN event is sent, with no matching ACTION_UP.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void playsThePathFromTheExtraAndFinishesAtTheEnd() {
        PlayerActivity activity = launch(new Intent().putExtra("vedioPath", "file:///sdcard/a.mp4"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading...\nPlease Wait!", shadowOf((AlertDialog) loading).getMessage().toString());
        assertEquals("file:///sdcard/a.mp4", shadowOf(video()).getVideoURIString());
        // Reads VideoView's private field by reflection to confirm a media controller was attached
        // during setup.
        assertNotNull(ReflectionHelpers.getField(video(), "mMediaController"));
        assertFalse(video().isPlaying());

        prepareAndPlayTo(1000);
        assertTrue(video().isPlaying());
        assertFalse(loading.isShowing());

        // Completion is simulated directly, and the activity is expected to finish in response.
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsThePathFromALink() {
        // The query value is percent-encoded, and the expected URI shows it arrives decoded at the
        // VideoView.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("m2m://play?vedioPath=http%3A%2F%2Fexample.org%2Fv.mp4")));
        assertEquals("http://example.org/v.mp4", shadowOf(video()).getVideoURIString());
        prepareAndPlayTo(1000);
        assertTrue(video().isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusesALaunchWithoutAPath() {
        // An intent with neither extra nor action gets one title. A VIEW intent with no data gets
        // the other. Both cases toast and finish.
        assertRefused(new Intent(), "검색 오류");
        assertRefused(new Intent(Intent.ACTION_VIEW), "네트워크 오류");
    }

    private void assertRefused(Intent intent, String title) {
        PlayerActivity activity = launch(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video Play Error"));
        assertTrue(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dismissal triggered by the click is posted to the main looper, so the looper is
        // idled before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pauseKeepsThePositionAndResumeRestartsFromIt() {
        launch(new Intent().putExtra("vedioPath", "file:///sdcard/a.mp4"));
        prepareAndPlayTo(1000);

        controller.pause();
        assertFalse(video().isPlaying());
        // The position is reset to 0 while paused, so the 1000 seen after resume must be the value
        // saved at pause.
        video().seekTo(0);
        controller.resume();
        assertEquals(1000, video().getCurrentPosition());
        assertTrue(video().isPlaying());

        Dialog loading = ShadowDialog.getLatestDialog();
        // The position stays at 1000 across a poll after resume, and the loading dialog shows
        // again.
        playTo(1000);
        assertTrue(loading.isShowing());
        controller.pause();
        controller.resume();
        // After a second pause and resume, moving to 1500 dismisses the loading dialog, and no
        // newer dialog is left showing.
        playTo(1500);
        assertFalse(loading.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void volumeKeysRaiseAndLowerTheMusicStream() {
        PlayerActivity activity = launch(new Intent().putExtra("vedioPath", "file:///sdcard/a.mp4"));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 makes each press a visible step: one up gives 6, then two downs give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backKeyFinishesAndALaterLaunchStartsAfresh() {
        PlayerActivity activity = launch(new Intent().putExtra("vedioPath", "file:///sdcard/a.mp4"));
        prepareAndPlayTo(1000);
        controller.pause();
        controller.resume();
        Dialog loading = ShadowDialog.getLatestDialog();

        pressKey(KeyEvent.KEYCODE_BACK);
        assertFalse(loading.isShowing());
        assertTrue(activity.isFinishing());
        // The handler and runnable are read before destroy. The check shows that destroy leaves
        // nothing queued for that runnable.
        Handler poller = ReflectionHelpers.getField(activity, "handlerPlayer");
        controller.destroy();
        assertFalse(poller.hasCallbacks(ReflectionHelpers.getField(activity, "rPlayer")));

        // Launching again replaces controller. A position of 0 with playback stopped shows nothing
        // carried over from the first activity.
        launch(new Intent().putExtra("vedioPath", "file:///sdcard/b.mp4"));
        assertEquals(0, video().getCurrentPosition());
        assertFalse(video().isPlaying());
    }
}
