package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's tracker: nothing is sent over the network. It keeps and logs
 * what it was told, so that a run can read it.
 */
public class EasyTracker {

	private static EasyTracker instance = null;
	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
	private final List<String> activities = new ArrayList<String>();

	/**
	 * The context is ignored here, while the real getInstance reads the tracker's settings from
	 * that context.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		activities.add("start " + activity.getClass().getSimpleName());
		Log.i("EasyTracker", "activity start: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		activities.add("stop " + activity.getClass().getSimpleName());
		Log.i("EasyTracker", "activity stop: " + activity.getClass().getName());
	}

	public void send(Map<String, String> params) {
		sent.add(params);
		Log.i("EasyTracker", "send: " + params);
	}

	public List<Map<String, String>> getSent() {
		return sent;
	}

	public List<String> getActivities() {
		return activities;
	}
}
