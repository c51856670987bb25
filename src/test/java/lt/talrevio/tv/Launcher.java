/*
 * Starts MainActivity once without a device and prints what it loaded, as a check by hand. main
 * turns the outcome into an exit status a shell can test.
 */
package lt.talrevio.tv;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is its host: MainActivity is built through
 * create, start and resume as Android does, with the optional "url" extra given in the property
 * start.url. It prints the URL that the web view was given and the words of the footer's buttons.
 * Not a test: it asserts nothing, and its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		// Runs this class through JUnit, which brings in Robolectric's runner and its Android
		// sandbox. A direct call to start would have no Android to run on.
		Result result = new JUnitCore().run(Launcher.class);
		if (!result.wasSuccessful()) {
			// Failure traces go to standard error, so standard output holds only the printed
			// lines.
			result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		}
		// Exit code 0 means start ran through, and 1 means it threw.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// An unset or empty property leaves the intent without the extra, the same as a plain
		// launch.
		String url = System.getProperty("start.url", "");
		if (!url.isEmpty()) {
			intent.putExtra("url", url);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().get();
		System.out.println("web view loads: " + shadowOf(activity.myWeb).getLastLoadedUrl());
		ViewGroup footer = (ViewGroup) activity.findViewById(R.id.footer);
		StringBuilder words = new StringBuilder("footer:");
		for (int i = 0; i < footer.getChildCount(); i++) {
			// Each footer child is cast to TextView, so a child of any other kind makes the run
			// fail here.
			words.append(" [").append(((TextView) footer.getChildAt(i)).getText()).append("]");
		}
		System.out.println(words);
	}
}
