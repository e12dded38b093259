/*
 * Builds an intent from system properties, launches PlayerActivity with Robolectric, and plays the
 * media player's part through prepare, a 1000 ms position and completion. It prints the dialogs,
 * toast, video URI and finishing state after each step.
 */
package com.m2m;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: launches PlayerActivity as Android would, with the path from -DvedioPath (as the extra)
 * or -Dlink (as a VIEW intent's data URI), plays the media player's part and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=PlayerLaunch -DvedioPath=... (or -Dlink=..., or neither).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLaunch {
    @Test
    public void launch() {
        String path = System.getProperty("vedioPath");
        String link = System.getProperty("link");
        Intent intent = new Intent();
        // vedioPath wins when both properties are set. With neither, the empty intent exercises
        // the refused launch.
        if (path != null) {
            intent.putExtra("vedioPath", path);
        } else if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        print("launched", activity, video);
        // A refused launch has already finished during setup, so the playback steps are skipped.
        if (activity.isFinishing()) {
            return;
        }
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(1000);
        // The 600 ms idle gives the activity's main-looper tasks time to see the new position, the
        // same way the test helper does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        print("prepared, played to 1000 ms", activity, video);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        System.out.println("completed: activity finished = " + activity.isFinishing());
    }

    private static void print(String step, PlayerActivity activity, VideoView video) {
        System.out.println("== " + step);
        // getShownDialogs includes dialogs that were later dismissed, so each line also reports
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The cast expects every shown dialog to be an AlertDialog; any other kind throws
            // ClassCastException.
            String text = "title \"" + shadowOf((AlertDialog) dialog).getTitle() + "\", message \""
                    + shadowOf((AlertDialog) dialog).getMessage() + "\"";
            // Newlines are flattened so a multi-line message, such as the loading text, prints on
            // one line.
            System.out.println("dialog: " + text.replace("\n", " ") + ", showing = " + dialog.isShowing());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("video: " + shadowOf(video).getVideoURIString() + ", playing = " + video.isPlaying());
        System.out.println("activity finishing = " + activity.isFinishing());
    }
}
