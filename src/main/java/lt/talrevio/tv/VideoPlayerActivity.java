/*
 * Plays one of two RTSP live streams in a VideoView with a media controller, chosen by the integer
 * intent extra "live", which defaults to 1. A progress dialog is shown while the stream prepares.
 * It is dismissed once the stream is prepared or fails.
 */
package lt.talrevio.tv;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends CoreActivity {

	MediaController mc = null;
	VideoView videoView = null;

	boolean stream = true;
	private ProgressDialog progressDialog;
	int live = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		// Only 1 and 2 select a stream, and any other value leaves uri null.
		live = getIntent().getIntExtra("live", 1);

		initVideo();
	}

	private void initVideo() {

		mc = new MediaController(this);
		mc.setEnabled(true);

		videoView = (VideoView) findViewById(R.id.video);
		videoView.setMediaController(mc);

		// The final true makes the dialog indeterminate, since stream preparation reports no
		// progress.
		progressDialog = ProgressDialog.show(this, "Kraunamas srautas", "Pra\u0161ome palaukti...", true);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The dialog stays up until the stream is prepared or fails.
				progressDialog.dismiss();
				videoView.start();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The dialog goes on failure too; VideoView then shows its own error message.
				progressDialog.dismiss();
				return false;
			}
		});

		// Links the controller to the VideoView so that its buttons drive playback.
		mc.setMediaPlayer(videoView);
		Uri uri = null;
		if (live == 1) {
			uri = Uri.parse("rtsp://live.stream.example:80/fnYGuRjR/live");
		} else if (live == 2) {
			uri = Uri.parse("rtsp://ss1n.stream.example:80/live/live2");
		}
		// Stopping first releases any player left over from an earlier setup before the new URI is
		// set.
		videoView.stopPlayback();
		videoView.setVideoURI(uri);
		videoView.requestFocus();

		// Called before preparation, start only records the intent to play. Playback begins in
		// onPrepared, which calls start again.
		videoView.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
