/*
 * Drives MainActivity under Robolectric as a user and its web page would. It fires WebViewClient
 * callbacks by hand, clicks views, calls the HTMLOUT JavaScript bridge directly, and reads started
 * intents, toasts and dialogs from the shadows. Each test starts from setUp's fresh launch, and
 * AsyncTasks run inline, so database work and its UI results are in place after idle(). Time moves
 * only through tick and idleFor, which keeps saved times and the footer's delays exact.
 */
package lt.talrevio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lt.talrevio.common.AdapterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The start page; the footer's fixed targets are built on it.
	 */
	static final String HOME = "http://tv.talrevio.lt";
	/**
	 * Only the id is missing, so ARTICLE + "42" is article 42.
	 */
	static final String ARTICLE = "http://m.talrevio.lt/naujiena.asp?id=";

	/**
	 * Set by launch. Each relaunch replaces all four fields, so the helpers always act on the
	 * newest activity.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	ShadowWebView web;
	WebViewClient client;

	@Before
	public void setUp() {
		// Runs every AsyncTask on the calling thread, so saves, reads and deletes are finished
		// before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The stub keeps topics in one static set, so entries from earlier tests are removed
		// before this launch subscribes.
		FirebaseMessaging.getInstance().getSubscribedTopics().clear();
		launch(null);
	}

	void launch(Intent intent) {
		// setup runs create, start and resume and makes the activity visible. A null intent is a
		// plain launch with no extras.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		web = shadowOf(activity.myWeb);
		client = web.getWebViewClient();
	}

	Intent extras(String key, String value) {
		return new Intent().putExtra(key, value);
	}

	/** Plays the page: the web view moves to url and starts loading it. */
	void open(String url) {
		// The history entry goes in first so that myWeb already reports url as current when the
		// client reacts to the start.
		web.pushEntryToHistory(url);
		client.onPageStarted(activity.myWeb, url, null);
	}

	void click(int id) {
		// idle then runs what the click posted to the main thread, such as popup changes and
		// AsyncTask results.
		activity.findViewById(id).performClick();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks only inside R.id.content, so a popup or error view counts as shown while it is
	 * attached there.
	 */
	boolean shown(int id) {
		return activity.findViewById(R.id.content).findViewById(id) != null;
	}

	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	Intent chosen() {
		// The assertion fails when the next started intent is not a chooser, and the call throws
		// when nothing was started.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	MainActivity.MyJavaScriptInterface page() {
		// The activity registered this object under HTMLOUT for the page's javascript: URLs to
		// call. Tests call it directly to play the page.
		return (MainActivity.MyJavaScriptInterface) web.getJavascriptInterface("HTMLOUT");
	}

	List<AdapterItem> rows(View popup) {
		ListView list = popup.findViewById(R.id.pop_list);
		List<AdapterItem> items = new ArrayList<AdapterItem>();
		// Reads the adapter's items in order, so index 0 is the first row shown.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add((AdapterItem) list.getAdapter().getItem(i));
		}
		return items;
	}

	void tick() {
		// Saved and visited times are whole seconds, so pages stored within one second would tie.
		// One second apart keeps their order strict.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	@Test
	public void startLoadsHomePageWithBridgeTopicFooterAndTracking() {
		assertEquals(HOME, web.getLastLoadedUrl());
		assertTrue(activity.myWeb.getSettings().getJavaScriptEnabled());
		assertTrue(page() != null);
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("android_talrevio_tv"));
		ViewGroup footer = activity.findViewById(R.id.footer);
		for (int i = 0; i < footer.getChildCount(); i++) {
			assertTrue(footer.getChildAt(i).hasOnClickListeners());
		}
		List<String> tracked = EasyTracker.getInstance(activity).getActivities();
		// The tracker stub is shared across the whole run, so only its newest entry is checked:
		// the start recorded during launch, and then the stop.
		assertEquals("start MainActivity", tracked.get(tracked.size() - 1));
		controller.pause().stop();
		assertEquals("stop MainActivity", tracked.get(tracked.size() - 1));
	}

	@Test
	public void startExtrasOpenOwnSiteOrWidgetArticleOnly() {
		// Each launch replaces the activity. An https URL on m.talrevio.lt is loaded as given.
		launch(extras("url", "https://m.talrevio.lt/naujiena.asp?id=5"));
		assertEquals("https://m.talrevio.lt/naujiena.asp?id=5", web.getLastLoadedUrl());
		// A URL on another host, or an own host with ftp, is ignored, and the home page loads
		// instead.
		launch(extras("url", "http://talrevio.example/x"));
		assertEquals(HOME, web.getLastLoadedUrl());
		launch(extras("url", "ftp://tv.talrevio.lt/x"));
		assertEquals(HOME, web.getLastLoadedUrl());
		// A widget's articleId becomes ARTICLE + id, so 42 loads article 42.
		launch(extras("articleId", "42").putExtra("widgetId", 3));
		assertEquals(ARTICLE + "42", web.getLastLoadedUrl());
	}

	@Test
	public void footerButtons() {
		View back = activity.findViewById(R.id.btn_back), forward = activity.findViewById(R.id.btn_forward);
		open(HOME);
		// On the first page there is no step back, so back is dimmed to half alpha.
		assertEquals(0.5f, back.getAlpha(), 0f);
		open(HOME + "/a");
		open(HOME + "/b");
		// The same URL comes twice in a row, yet one back press below must still land on /a, so
		// the repeat must not count as a step.
		open(HOME + "/b");
		// With pages behind and none ahead, back is at full alpha and forward at half.
		assertEquals(1f, back.getAlpha(), 0f);
		assertEquals(0.5f, forward.getAlpha(), 0f);
		click(R.id.btn_back);
		assertEquals(HOME + "/a", activity.myWeb.getUrl());
		click(R.id.btn_forward);
		assertEquals(HOME + "/b", activity.myWeb.getUrl());

		// A failed article load shows the error view. Reload must hide it and reload exactly once.
		client.onReceivedError(activity.myWeb, -2, "fail", ARTICLE + "1");
		click(R.id.btn_reload);
		assertFalse(shown(R.id.error_title));
		assertEquals(1, web.getReloadInvocations());

		// The TV and message buttons load fixed pages under HOME.
		click(R.id.btn_tv);
		assertEquals(HOME + "/programa/", web.getLastLoadedUrl());
		click(R.id.btn_message);
		assertEquals(HOME + "/kontaktai.asp", web.getLastLoadedUrl());

		open(ARTICLE + "9");
		// Share sends the current page's URL as text through a chooser.
		click(R.id.btn_share);
		Intent share = chosen();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(ARTICLE + "9", share.getStringExtra(Intent.EXTRA_TEXT));

		// Open in browser asks first. Only the positive button starts a view intent for the
		// current URL.
		click(R.id.btn_open_browser);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(ARTICLE + "9"), view.getData());

		// A data: page has no address a browser could open, so a toast is shown instead.
		open("data:text/html; charset=UTF-8,<p>x</p>");
		click(R.id.btn_open_browser);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Negalima atidaryti"));
	}

	@Test
	public void linkRouting() {
		WebView view = activity.myWeb;
		// An article link stays in the app. True means the client handled it: the link is loaded
		// in myWeb and no activity starts.
		assertTrue(client.shouldOverrideUrlLoading(view, ARTICLE + "3"));
		assertEquals(ARTICLE + "3", web.getLastLoadedUrl());
		assertNull(started());

		// Live links open VideoPlayerActivity. A path with /live/ gives live 1, and one with
		// /live2 gives live 2.
		client.shouldOverrideUrlLoading(view, HOME + "/live/xxxxxx");
		Intent live = started();
		assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(1, live.getIntExtra("live", 0));
		client.shouldOverrideUrlLoading(view, HOME + "/live2xxxx");
		assertEquals(2, started().getIntExtra("live", 0));

		client.shouldOverrideUrlLoading(view, "http://cdn.example/clip.mp4");
		Intent video = started();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());

		// A mailto link is split into recipient, subject, body and cc extras of an email intent
		// inside a chooser.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:red@talrevio.lt?subject=Tema&body=Tekstas&cc=kopija@talrevio.lt"));
		Intent mail = chosen();
		assertEquals("red@talrevio.lt", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Tema", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Tekstas", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("kopija@talrevio.lt", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals("message/rfc822", mail.getType());

		// A tel link becomes a call intent for the same number, also through a chooser.
		client.shouldOverrideUrlLoading(view, "tel:+37060000000");
		Intent call = chosen();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+37060000000"), call.getData());

		// Ad-service links and the sportas site open outside, with the link as data.
		String ad = "https://www.googleadservices.com/pagead/aclk?sa=L";
		client.shouldOverrideUrlLoading(view, ad);
		assertEquals(Uri.parse(ad), started().getData());
		client.shouldOverrideUrlLoading(view, "http://sportas.talrevio.lt/");
		assertEquals(Uri.parse("http://sportas.talrevio.lt/"), started().getData());
		// Any other host returns true and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://other.example/"));
		assertNull(started());
	}

	@Test
	public void adClickDuringLoadOpensBrowser() {
		String ad = "https://googleads.g.doubleclick.net/pagead/aclk?sa=L&ai=1";
		// The shadow hit test reports that the last touch was on a link to the ad.
		web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, ad));
		// Image and script loads under the ad path, told apart by their extensions, must open
		// nothing.
		client.onLoadResource(activity.myWeb, "https://googleads.g.doubleclick.net/pagead/aclk/pixel.png?x=1");
		client.onLoadResource(activity.myWeb, "https://googleads.g.doubleclick.net/pagead/aclk/code.js?v=2");
		assertNull(started());
		// Only the load of the touched ad URL itself opens the browser on it.
		client.onLoadResource(activity.myWeb, ad);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(ad), browser.getData());
	}

	@Test
	public void loadFeedback() {
		View spinner = activity.findViewById(R.id.spinner);
		View save = activity.savedPopupView.findViewById(R.id.btn_save_article);
		// An article start shows the spinner and the save-article button.
		client.onPageStarted(activity.myWeb, ARTICLE + "4", null);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.VISIBLE, save.getVisibility());
		// Finishing hides the spinner and sends a page_load event labelled with the URL.
		client.onPageFinished(activity.myWeb, ARTICLE + "4");
		assertEquals(View.GONE, spinner.getVisibility());
		List<Map<String, String>> sent = EasyTracker.getInstance(activity).getSent();
		assertEquals("page_load", sent.get(sent.size() - 1).get("action"));
		assertEquals(ARTICLE + "4", sent.get(sent.size() - 1).get("label"));
		// A non-article page hides the save button.
		client.onPageStarted(activity.myWeb, HOME + "/", null);
		assertEquals(View.GONE, save.getVisibility());

		// An error on HOME/x must not show the error view, while one on the article must.
		client.onReceivedError(activity.myWeb, -2, "fail", HOME + "/x");
		assertFalse(shown(R.id.error_title));
		client.onReceivedError(activity.myWeb, -2, "fail", ARTICLE + "4");
		assertTrue(shown(R.id.error_title));
		// The error view shows the failing URL, the web view is hidden and a toast is shown.
		assertEquals(ARTICLE + "4", ((android.widget.TextView) activity.findViewById(R.id.fail_url)).getText().toString());
		assertEquals(View.INVISIBLE, activity.myWeb.getVisibility());
		assertEquals("Nepavyko u\u017ekrauti puslapio", ShadowToast.getTextOfLatestToast());
		// Tapping the error view takes it down, shows the web view and reloads once.
		activity.errorPopup.performClick();
		assertFalse(shown(R.id.error_title));
		assertEquals(View.VISIBLE, activity.myWeb.getVisibility());
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void historyKeepsThirtyNewestOwnSitePages() {
		// Pages of other sites are not recorded, so nothing new is loaded.
		client.onPageFinished(activity.myWeb, "http://other.example/");
		assertEquals(HOME, web.getLastLoadedUrl());
		client.onPageFinished(activity.myWeb, HOME + "/p0");
		// Own-site pages ask the page for its title and URL, which it hands back through
		// saveToHistory.
		assertEquals("javascript:HTMLOUT.saveToHistory(document.title, document.URL);", web.getLastLoadedUrl());

		// Worked count: p0 to p30 are 31 pages, one second apart. Saving p0 again under the same
		// URL updates its row and makes it newest, so there are still 31 pages. The list keeps 30,
		// so p1, now the oldest, drops out.
		for (int i = 0; i <= 30; i++) {
			page().saveToHistory("Puslapis " + i, HOME + "/p" + i);
			tick();
		}
		// The page titled "x" must not appear among the rows checked below.
		page().saveToHistory("x", HOME + "/short");
		page().saveToHistory("Naujas", HOME + "/p0");

		click(R.id.btn_history);
		assertTrue(shown(R.id.popup_history));
		List<AdapterItem> rows = rows(activity.historyPopupView);
		assertEquals(30, rows.size());
		assertEquals("Naujas", rows.get(0).title);
		assertEquals("Puslapis 30", rows.get(1).title);
		assertEquals("Puslapis 2", rows.get(29).title);

		ListView list = activity.historyPopupView.findViewById(R.id.pop_list);
		// Position 1 is p30. Clicking it loads that page and closes the popup.
		list.performItemClick(null, 1, 1);
		assertEquals(HOME + "/p30", web.getLastLoadedUrl());
		assertFalse(shown(R.id.popup_history));
		// The history button toggles, so a second press closes the popup it opened.
		click(R.id.btn_history);
		click(R.id.btn_history);
		assertFalse(shown(R.id.popup_history));
	}

	@Test
	public void savedArticlesAreStoredListedShownAndDeleted() {
		// The saved button toggles its popup, as the history button does.
		click(R.id.btn_saved);
		assertTrue(shown(R.id.popup_saved));
		click(R.id.btn_saved);
		assertFalse(shown(R.id.popup_saved));

		// On the home page, which is not an article, the save button is hidden, and a click made
		// anyway only shows a toast.
		open(HOME + "/");
		click(R.id.btn_saved);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_save_article).getVisibility());
		click(R.id.btn_save_article);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Negalima i"));

		// Articles 7 and 8 are saved in turn. The save click asks the page for its HTML, and the
		// test answers as the page would.
		for (int id = 7; id <= 8; id++) {
			open(ARTICLE + id);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save_article).getVisibility());
			click(R.id.btn_save_article);
			assertTrue(web.getLastLoadedUrl().startsWith("javascript:HTMLOUT.processHTML("));
			// The h1 holds a span and the h3 a date. The row title expected below leaves out the
			// span's text, and the row's date comes from the h3.
			page().processHTML("<html><body><div class='news-page-headline'><h1>Antra\u0161t\u0117 " + id
					+ "<span>1</span></h1><h3>2026-12-0" + id + "</h3></div><div class='news-page-content'><p>Tekstas "
					+ id + " #1, 50%</p></div></body></html>", ARTICLE + id);
			idle();
			tick();
		}
		// The spinner is hidden once saving is done.
		assertEquals(View.GONE, activity.findViewById(R.id.spinner).getVisibility());
		List<AdapterItem> rows = rows(activity.savedPopupView);
		assertEquals(2, rows.size());
		// Newest first: article 8, saved one tick later, is row 0.
		assertEquals("Antra\u0161t\u0117 8", rows.get(0).title);
		assertEquals("2026-12-08", rows.get(0).ba.date);

		ListView list = activity.savedPopupView.findViewById(R.id.pop_list);
		// Row 1 is article 7. It is shown from its stored HTML, without the span, and keeps the #
		// and % in its text.
		list.performItemClick(null, 1, 1);
		String html = web.getLastLoadDataWithBaseURL().data; // loadData would read # and % as URL syntax
		assertTrue(html.contains("<h1>Antra\u0161t\u0117 7</h1>") && html.contains("<h3>2026-12-07</h3>")
				&& html.contains("<p>Tekstas 7 #1, 50%</p>"));
		assertFalse(shown(R.id.popup_saved));

		click(R.id.btn_saved);
		// A long press on row 0, then the confirm button, deletes article 8 and leaves article 7.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		rows = rows(activity.savedPopupView);
		assertEquals(1, rows.size());
		assertEquals("Antra\u0161t\u0117 7", rows.get(0).title);
	}

	@Test
	public void scrollShowsFooterThenHidesItTwoSecondsLater() {
		View footer = activity.findViewById(R.id.footer);
		activity.onScrollChanged(40, 0, -40); // what MyWebView reports mid-page
		// The footer must still be visible at 1.9 s and gone by 2.4 s, which brackets the hide
		// delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.VISIBLE, footer.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, footer.getVisibility());

		// A scroll marked forced clears the flag and leaves the footer hidden.
		activity.myWeb.scrollForced = true;
		activity.myWeb.scrollTo(0, 80);
		assertFalse(activity.myWeb.scrollForced);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, footer.getVisibility());

		// An ordinary scroll afterwards shows the footer again.
		activity.myWeb.scrollTo(0, 120);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void backKeyClosesPopupThenGoesBackThenFinishes() {
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		open(HOME);
		open(HOME + "/a");
		click(R.id.btn_history);
		// With a popup open, back only closes it and returns true, and the page stays /a.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, key));
		assertFalse(shown(R.id.popup_history));
		assertEquals(HOME + "/a", activity.myWeb.getUrl());
		// Next, back steps back in the web history.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, key);
		assertEquals(HOME, activity.myWeb.getUrl());
		assertFalse(activity.isFinishing());
		// With no page behind, back finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, key);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fileUploadHandsChosenUriOrNullToPage() {
		// A one-slot array lets the lambda pass out what the page received.
		Uri[] got = new Uri[1];
		ValueCallback<Uri> page = uri -> got[0] = uri;
		MainActivity.MyWebChromeClient chrome = (MainActivity.MyWebChromeClient) web.getWebChromeClient();
		// The one-argument form starts a chooser for GET_CONTENT and waits for its result.
		chrome.openFileChooser(page);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri file = Uri.parse("content://media/external/images/1");
		// The data Uri of an OK result goes to the page's callback.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, got[0]);

		// The three-argument form behaves the same, and a cancel must still answer the page, with
		// null.
		chrome.openFileChooser(page, "image/*", "");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
	}
}
