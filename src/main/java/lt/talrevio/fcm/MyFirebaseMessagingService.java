/*
 * Turns incoming Firebase data messages into system notifications, and tapping one opens
 * MainActivity with the message's url. The data map supplies body, title, url and an optional
 * sound flag. A missing title falls back to a fixed default. A body of one character or less
 * yields no notification. Every notification uses the same id, so a new one replaces the one
 * already shown.
 */
package lt.talrevio.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import lt.talrevio.tv.MainActivity;
import lt.talrevio.tv.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "mano";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Map<String, String> data = remoteMessage.getData();
		if (data != null) {
			String message, title, url;

			int sound = 0;
			// The "sound" value must be numeric text: parseInt throws NumberFormatException on a
			// value such as "yes", and this handler then ends without notifying.
			if (data.get("sound") != null) {
				sound = Integer.parseInt(data.get("sound"));
			}
			message = data.get("body");
			title = data.get("title");
			url = data.get("url");
			if (title == null || title.length() == 0) {
				title = "news.example";
			}
			// A null, empty or single-character body is dropped, while "ok" (length 2) passes.
			if (message != null && message.length() > 1) {
				Log.d(TAG, "PUSH: " + url);
				Intent openIntent = new Intent(this, MainActivity.class);
				openIntent.setAction("lt.talrevio.tv.notification");
				openIntent.putExtra("url", url);
				// Together these flags bring an already running MainActivity to the top and hand
				// it this intent, rather than stacking a second instance.
				openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				Random r = new Random();
				// A random request code keeps each PendingIntent distinct. With a fixed code,
				// FLAG_UPDATE_CURRENT would overwrite the url extra in earlier pending intents.
				PendingIntent openIntentPending = PendingIntent.getActivity(this, r.nextInt(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.ic_dialog_info)
						.setContentTitle(title).setAutoCancel(true).setContentIntent(openIntentPending)
						.setContentText(message).setLights(Color.RED, 1000, 1000);
				mBuilder.setStyle(bigTextStyle);

				Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon);
				mBuilder.setLargeIcon(bm);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mBuilder.setSmallIcon(R.drawable.icon);
				} else {
					mBuilder.setSmallIcon(R.drawable.icon);
				}

				// sound OFF by default, sound param with "1" enables it
				if (sound == 1) {
					mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				}

				// Gets an instance of the NotificationManager service
				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotifyMgr.notify(1, mBuilder.build());
			}
		}
	}
}
