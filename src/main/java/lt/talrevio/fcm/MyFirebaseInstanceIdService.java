/*
 * On each Firebase token refresh, fetches the current registration token and subscribes this
 * device to the TV topic so that pushes sent to that topic reach it.
 */
package lt.talrevio.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

	private static final String TAG = "mano";
	public static final String TOPIC_TV = "android_talrevio_tv";
	public static final String TOPIC_DEBUG = "debug";

	@Override
	public void onTokenRefresh() {
		FirebaseInstanceId.getInstance().getToken();

		FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_TV);
	}
}
