/*
 * Checks VideoPlayerActivity under Robolectric. With stream set and live 1 or 2, it must set the
 * matching stream URI on its VideoView, show a progress dialog until the player reports prepared,
 * and then start. A launch without extras must still close the dialog when the player reports an
 * error.
 */
package lt.talrevio.tv;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Test
	public void liveStreamPlaysOncePrepared() {
		// Indexed by live - 1, so live 1 expects the first entry.
		String[] streams = { "rtsp://live.stream.example:80/fnYGuRjR/live", "rtsp://ss1n.stream.example:80/live/live2" };
		for (int live = 1; live <= 2; live++) {
			Intent intent = new Intent().putExtra("stream", true).putExtra("live", live);
			VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
			ShadowVideoView video = shadowOf(activity.videoView);
			assertEquals(streams[live - 1], video.getVideoURIString());
			// The latest dialog is the one shown by this launch.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			video.getOnPreparedListener().onPrepared(null);
			// Prepared must both close the dialog and start playback.
			assertFalse(progress.isShowing());
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		}
		// A launch with no extras. Its URI is not checked here, only that an error closes the
		// progress dialog.
		VideoPlayerActivity failing = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		shadowOf(failing.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(progress.isShowing());
	}
}
