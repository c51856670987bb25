/*
 * Base activity that applies a light theme without a title bar and gives subclasses lazy access to
 * a DataDao database helper. The first call to db() obtains the helper through ORMLite's
 * OpenHelperManager, and later calls return that same instance.
 */
package lt.talrevio.tv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Random;

import lt.talrevio.common.DataDao;

public class CoreActivity extends Activity {

	protected Runnable updateActivity;
	protected Runnable loadActivityData;
	protected Runnable failedToLoad;
	RelativeLayout splash = null;
	Random randInt = new Random();
	boolean forceMenu = false;

	private DataDao dao = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and before any content view, so it applies to the
		// whole window.
		setTheme(android.R.style.Theme_Light_NoTitleBar);

		super.onCreate(savedInstanceState);
	}

	public DataDao db() {

		if (dao == null) {
			dao = OpenHelperManager.getHelper(this, DataDao.class);
		}
		return dao;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
