/*
 * Checks the push path under Robolectric. A data message handed to MyFirebaseMessagingService must
 * post a notification with title, text and sound, and a tap intent that opens MainActivity on the
 * message's url. A token refresh must subscribe the device to the topic again.
 */
package lt.talrevio.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import lt.talrevio.tv.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * JUnit makes a new test object for each test, so each test gets its own service and
	 * notification manager shadow.
	 */
	MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
	ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Takes keys and values in turns, so an odd count throws on the last key. It returns the first
	 * posted notification, or null when the service posted none.
	 */
	Notification push(String... keysAndValues) {
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// Clears earlier notifications so that only this message's notification can be found.
		service.getSystemService(NotificationManager.class).cancelAll();
		service.onMessageReceived(new RemoteMessage(data));
		return notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0);
	}

	@Test
	public void dataMessagePostsNotificationThatOpensItsPage() {
		String url = "http://m.talrevio.lt/naujiena.asp?id=11";
		// Sound "1" asks for the default notification ringtone.
		Notification n = push("title", "Žinia", "body", "Svarbi naujiena", "url", url, "sound", "1");
		assertEquals("Žinia", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Svarbi naujiena", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
		// The tap intent is used to build a real activity, which must load the message's url.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals(url, shadowOf(activity.getWebView()).getLastLoadedUrl());

		// Without a title the notification falls back to "news.example", and sound "0" gives no
		// sound.
		n = push("body", "Be antra\u0161t\u0117s", "sound", "0");
		assertEquals("news.example", n.extras.getString(Notification.EXTRA_TITLE));
		assertNull(n.sound);
		// The service must post nothing for this message, so push returns null.
		assertNull(push("title", "Trumpa", "body", "x"));
	}

	@Test
	public void tokenRefreshSubscribesTheTopicAgain() {
		// The stub keeps topics in one process-wide set, so it is emptied first and only this
		// refresh can add the topic.
		FirebaseMessaging.getInstance().getSubscribedTopics().clear();
		Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(MyFirebaseInstanceIdService.TOPIC_TV));
	}
}
