/*
 * Hosts the site's mobile pages in a custom WebView and adds native features around them: an
 * auto-hiding footer, back and forward buttons, history and saved-article popups, sharing, file
 * upload, and hand-off of streams, media, mail, phone and ad links to other apps. MyWebViewClient
 * callbacks drive the spinner, the button states and the save button. After each own-site page
 * finishes, injected JavaScript calls back through the HTMLOUT bridge to record the title and URL
 * in history. Saving sends the page HTML through the same bridge to ParseHtmlTask, which extracts
 * the article with Jsoup and stores it via db(). ReloadSavedTask then refreshes the saved list.
 */
package lt.talrevio.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AdapterItem;
import lt.talrevio.common.BrowsedArticle;
import lt.talrevio.common.FilenameUtils;
import lt.talrevio.common.HistoryItem;
import lt.talrevio.common.HistoryListAdapter;
import lt.talrevio.common.SavedListAdapter;
import lt.talrevio.fcm.MyFirebaseInstanceIdService;
import lt.talrevio.tv.MyWebView.OnScrollChangedListener;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Receives button clicks and the WebView's scroll, top and bottom events, so the footer can be
 * shown on movement and hidden again after a pause.
 */
public class MainActivity extends CoreActivity implements OnClickListener, OnScrollChangedListener {

    static final String analyticsTrackerID = "UA-53590-9";
	static final String M_URL = "http://m.talrevio.lt";
	/**
	 * A page counts as an article when its URL merely contains this path. It enables the save
	 * button and decides whether a parsed article is stored.
	 */
	static final String ARTICLE_URL_BIT = M_URL+"/naujiena.asp";
	/**
	 * Stripping this prefix from an article URL gives its id. For example, M_URL +
	 * "/naujiena.asp?id=42" becomes "42". The same prefix plus a widget's article id builds the
	 * start URL.
	 */
	static final String ARTICLE_URL_FULL_BIT = M_URL+"/naujiena.asp?id=";
	/**
	 * Request code for the file chooser, so onActivityResult only answers results that belong to a
	 * pending upload callback.
	 */
	static final int FILECHOOSER_RESULTCODE = 1;
	
	MyWebView myWeb = null;
	/**
	 * Each popup is inflated once and then added to or removed from the content view. Whether it
	 * is showing is found by looking up its root id, not by a flag.
	 */
	View historyPopupView = null, savedPopupView = null, errorPopup = null;
	HistoryListAdapter hadapt = null; 
	SavedListAdapter sadapt = null;
	
	Animation headerFadeOut, headerFadeIn, footerFadeOut, footerFadeIn;
	/**
	 * True while the footer is shown. topOrBottom makes hideBars skip one hide: it starts true,
	 * and only a scroll or a completed hideBars call clears it.
	 */
	public boolean stuffVisible = true;
	public boolean topOrBottom = true;
	
	ProgressBar progressBar;
	
	/**
	 * Created while the activity is constructed on the main thread, so barRun's view work runs on
	 * the UI thread.
	 */
	Handler barHandler = new Handler();
	
	Runnable barRun = new Runnable() {
		@Override
		public void run() {
			hideBars();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressBar = ((ProgressBar)findViewById(R.id.spinner)); 
        
        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseInstanceIdService.TOPIC_TV); 
        

        // The fade-out alone does not hide the view, because without fill-after it snaps back to
        // full alpha. Setting GONE when the animation ends keeps the footer hidden.
        footerFadeOut = new AlphaAnimation(1.0f, 0.0f);
        footerFadeOut.setDuration(300);
        footerFadeOut.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.footer).setVisibility(View.GONE);
			}
        	
        });
        
        footerFadeIn = new AlphaAnimation(0.0f, 1.0f);
        footerFadeIn.setDuration(300);
        footerFadeIn.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.footer).setVisibility(View.VISIBLE);
			}
        	
        });
        
        // Inflated with no parent, so the popups get their RelativeLayout rules only when they are
        // added in the display methods.
        LayoutInflater layout = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        historyPopupView = layout.inflate(R.layout.pop_history, null);
        savedPopupView = layout.inflate(R.layout.pop_saved, null);
        errorPopup = layout.inflate(R.layout.error_display, null);
        hadapt = new HistoryListAdapter(this);
        sadapt = new SavedListAdapter(this);
        
        // The save button stays hidden until onPageStarted sees an article URL.
        disableSaveButton();
	
        String startUrl = "http://tv.talrevio.lt";
        
        Intent i = getIntent();
        Bundle bun = i.getExtras(); 
        String articleId = null;
        // A non-zero widgetId means a widget launched the activity, so the article id extra wins.
        // Otherwise a "url" extra is used only if isOwnSiteUrl accepts it. A missing widgetId
        // reads as the default 0.
        if(bun != null) {  
          int widgetId = bun.getInt("widgetId", 0); 
          if(widgetId != 0){
        	  articleId = bun.getString("articleId");  
          }
          else {
        	  String url = bun.getString("url");
        	  if (url != null) {
        		  Log.v("mano", "Intent URL : "+url);
        		  if (isOwnSiteUrl(url)) {
        			  startUrl = url;
        		  }
        	  }
          }
        }   

        
        // js.context must be set before any page script calls the bridge, because both bridge
        // methods dereference it.
        MyWebViewClient client = new MyWebViewClient();
        MyJavaScriptInterface js = new MyJavaScriptInterface();
        js.context = this;
        
        myWeb = (MyWebView) findViewById(R.id.myweb);
        myWeb.onScrollListener = this;
        myWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWeb.getSettings().setJavaScriptEnabled(true);        
        myWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
        myWeb.getSettings().setAllowFileAccess(true); 
        myWeb.getSettings().setDomStorageEnabled(true); 
        myWeb.getSettings().setDatabaseEnabled(true);
        // The name "HTMLOUT" must match the javascript: URLs built in onPageFinished and
        // saveCurrentArticle.
        myWeb.addJavascriptInterface(js, "HTMLOUT");
        myWeb.setWebViewClient(client);
        MyWebChromeClient cclient = new MyWebChromeClient();
        myWeb.setWebChromeClient(cclient);   
        
        // With no widget article, the page loads from startUrl: either the default or the vetted
        // intent URL.
        if(articleId == null){
            myWeb.loadUrl(startUrl); //pagrindinis adresas
        }
        else{
        	String url = ARTICLE_URL_FULL_BIT+articleId;
        	myWeb.loadUrl(url);
        }	
        
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_forward).setOnClickListener(this);
    	findViewById(R.id.btn_back).setOnClickListener(this);
    	findViewById(R.id.btn_message).setOnClickListener(this);
    	findViewById(R.id.btn_tv).setOnClickListener(this);
        if(isModernEnough()){
        }
        
    	findViewById(R.id.btn_history).setOnClickListener(this);
    	findViewById(R.id.btn_saved).setOnClickListener(this);
    	findViewById(R.id.btn_open_browser).setOnClickListener(this);
    	findViewById(R.id.btn_reload).setOnClickListener(this);
    	
    	mContentView = (FrameLayout) findViewById(R.id.main_content);

    	mTargetView = (FrameLayout)findViewById(R.id.target_view);

    }
	
	/**
	 * Every scroll cancels the pending hide, shows the footer if it is hidden, and schedules a
	 * hide 2000 ms later, so the footer disappears two seconds after the last movement. Clearing
	 * topOrBottom lets that hide actually run.
	 */
	@Override
	public void onScrollChanged(int y, int distanceToBottom, int scrolledBy) {
		topOrBottom = false;
		
            barHandler.removeCallbacks(barRun);
            if(!stuffVisible){
                showBars();
            }

            barHandler.postDelayed(barRun, 2000);
	}
	
	@Override
	public void onBottomReached(View v){
            barHandler.removeCallbacks(barRun);
            if(!stuffVisible){
                showBars();
            }

			barHandler.postDelayed(barRun, 2000);
	}
	
	@Override
	public void onTopReached(){
            barHandler.removeCallbacks(barRun);
            if(!stuffVisible){
                showBars();
            }
			barHandler.postDelayed(barRun, 2000);
	}
	
	/**
	 * Also cancels any pending hide. Callers repost barRun afterwards so the timer restarts.
	 */
	public void showBars(){
        findViewById(R.id.footer).startAnimation(footerFadeIn);
        barHandler.removeCallbacks(barRun);
        stuffVisible = true;
    }
	
	/**
	 * When topOrBottom is still true, this call does nothing visible and only clears the flag. The
	 * first scheduled hide after start is therefore skipped unless a scroll has already cleared
	 * it.
	 */
	public void hideBars(){
        if(!topOrBottom){
            findViewById(R.id.footer).startAnimation(footerFadeOut);
            Log.e("mano", "HIDING BARS");
            stuffVisible = false;
        }
        topOrBottom = false;
    }
	
	private boolean isOwnSiteUrl(String url){
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if(scheme == null || host == null){
			return false;
		}
		if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)){
			return false;
		}
		return host.equalsIgnoreCase("tv.talrevio.lt") || host.equalsIgnoreCase("m.talrevio.lt")
				|| host.equalsIgnoreCase("talrevio.tv");
	}
	
	public boolean isModernEnough(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			return true;
		}
		return false;
	}

	/**
	 * Analytics activity tracking is paired: started here, stopped in onStop.
	 */
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

	@Override
	public void onResume(){
		super.onResume();
		myWeb.onResume();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.v("mano", "OnPause");
		myWeb.onPause();
		try {
		      AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		      mAudioManager.requestAudioFocus(
		        new AudioManager.OnAudioFocusChangeListener() {
		          public void onAudioFocusChange(int focusChange) { }
		        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			
		    }
			catch (Exception e) {
			Log.e("mano", "onPauseError: ", e);
		}
	}
	
	@Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
	/**
	 * Removes whichever list popups are attached and returns true if any were. The back key uses
	 * this result to close popups before navigating.
	 */
	public boolean closePopups(){
		
		boolean closed = false;
		try{
			ViewGroup vg = (ViewGroup)findViewById(R.id.content);
			if(vg.findViewById(R.id.popup_history) != null){
				vg.removeView(historyPopupView);
				closed = true;
			}
			if(vg.findViewById(R.id.popup_saved) != null){
				vg.removeView(savedPopupView);
				closed = true;
			}
		} catch(Exception e){
			Log.e("mano", "error closing popups", e);
		}
		
		return closed;
	}
	
	/**
	 * removeView does nothing if the view is not a child. Removing the error popup re-shows the
	 * WebView that displayErrorPopup hid.
	 */
	public void closePopup(View pop){
		try{
			ViewGroup vg = (ViewGroup)findViewById(R.id.content);
			vg.removeView(pop);
			if(pop == errorPopup) myWeb.setVisibility(View.VISIBLE);
		} catch(Exception e){
			Log.e("mano", "error closing popup", e);
		}
	}
	
	/**
	 * View.setAlpha needs API 11, so on older devices the buttons keep their look. Otherwise 0.5
	 * dims back or forward whenever the WebView has no history in that direction.
	 */
	@SuppressLint("NewApi") public void checkButtons(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			if(myWeb.canGoBack()){
				findViewById(R.id.btn_back).setAlpha(1f);
			} else {
				findViewById(R.id.btn_back).setAlpha(0.5f);
			}
	
			if(myWeb.canGoForward()){
				findViewById(R.id.btn_forward).setAlpha(1f);
			} else {
				findViewById(R.id.btn_forward).setAlpha(0.5f);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Log.e("mano", "configuration changed");
	}
	
	public void validateButtons(){
    }
	
	/**
	 * Guards against savedPopupView not yet being inflated. The button lives inside the saved
	 * popup, not in the footer.
	 */
	public void disableSaveButton(){
		if(savedPopupView != null){
    		savedPopupView.findViewById(R.id.btn_save_article).setVisibility(View.GONE);
    	}
    }
	
	public void enableSaveButton(){
    	
    	
    	if(savedPopupView != null){
    		savedPopupView.findViewById(R.id.btn_save_article).setVisibility(View.VISIBLE);
    	}
    }

	public void willLoadAnArticle(String url){
		HistoryItem hi = new HistoryItem();
		hi.url = url;
	}
	
	/**
	 * Runs on ParseHtmlTask's background thread. ORMLite's createOrUpdate updates the row whose id
	 * matches and inserts one otherwise, so saving an article again replaces it. Failures are
	 * logged only.
	 */
	public void saveParsedArticle(BrowsedArticle article){
		try {		  
			db().getArticlesDao().createOrUpdate(article);
		} catch (Exception e) {
			Log.e("mano", "History Save Error", e);
		}
	}
		
	/**
	 * Called from the JavaScript bridge. Parsing and storing move to ParseHtmlTask.
	 */
	public void loadedArticleHtml(final String html, final String url){
		(new ParseHtmlTask()).execute(html, url);
	}

	/**
	 * Titles of length 0 or 1 are ignored. The URL doubles as the id, so revisiting a page updates
	 * its lastTime instead of adding a row. lastTime is in seconds: 12,345,678 ms gives 12,345.
	 */
	public void saveToHistory(String title, String url){
		if(title != null && title.length() > 1){
			HistoryItem hi = new HistoryItem();
			hi.title = title;
			hi.url = url;
			hi.id = url;
			hi.lastTime = (System.currentTimeMillis()/ 1000L);

			try {
				db().getHistoryDao().createOrUpdate(hi);
			} catch (Exception e) {
				Log.e("mano", "History Save Error", e);
			}
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is handled in this order: close popups, then go back in WebView history, then
	    // finish. It always returns true so the default back handling never runs.
	    if (event.getAction() == KeyEvent.ACTION_DOWN){
	        switch (keyCode) 
	        {
	            case KeyEvent.KEYCODE_BACK:
	            	if(!closePopups()){
	            		if(!goBack()){
		                	finish();
		                }
	            	}
	                return true;
	        }

	    }
	    return super.onKeyDown(keyCode, event);
	}  
	
	/**
	 * A null mUploadMessage means no chooser is pending. A cancelled result or missing data
	 * delivers null, which releases the page's file input. The callback is cleared so it is
	 * answered only once.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();

			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}
	
	/**
	 * The lookup of error_title keeps the popup from being added twice, since adding a view that
	 * already has a parent throws. Tapping the popup reloads the page, and closing it restores the
	 * WebView.
	 */
	private void displayErrorPopup(String msg){
		myWeb.setVisibility(View.INVISIBLE);
		ViewGroup vg = (ViewGroup)findViewById(R.id.content);
		if(vg.findViewById(R.id.error_title) == null){
			if(errorPopup != null){
				((TextView)errorPopup.findViewById(R.id.fail_url)).setText(msg);
				RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lay.addRule(RelativeLayout.CENTER_IN_PARENT);
				vg.addView(errorPopup, lay);
				errorPopup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reloadBrowser();
					}
				});
				myWeb.setVisibility(View.INVISIBLE);
			}
			
		}
		
	}

	/**
	 * Sends a fixed-category page_load event with the URL as its label.
	 */
	public void trackPageLoad(String url){
		EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
		if (easyTracker != null) {
			easyTracker .send(MapBuilder.createEvent("web_action", "page_load",
					url, null).build());
		}
	}

	/**
	 * live is 1 or 2, chosen by which live-stream prefix matched in shouldOverrideUrlLoading. It
	 * travels to VideoPlayerActivity with "stream" set to true.
	 */
	public void showStream(int live){
		Log.v("mano", "ShowStream: "+live);
		Intent myIntent = new Intent();
		
		myIntent.setClassName(MainActivity.this, VideoPlayerActivity.class.getName());
		myIntent.putExtra("stream", true);
		myIntent.putExtra("live", live);
		startActivity(myIntent);
	}
	
	public boolean isAdServiceClick(String url) {
		
		if (url != null) {
			List<String> templates = new ArrayList<String>();
			templates.add("www.googleadservices.com/pagead/aclk");
			templates.add("adclick.g.doubleclick.net/aclk");
			templates.add("googleads.g.doubleclick.net/aclk");
			templates.add("eu2.madsone.com/click");
			templates.add("lrytasadlt.hit.gemius.pl/hitredir/");
			templates.add("track.adform.net/C/");
			templates.add("e1.talrevio.lt/eas/cu=");
			templates.add("www.rinka.lt/?umt_source=talrevio");
			templates.add("googleads.g.doubleclick.net/pagead/aclk");
			templates.add("videobumas.talrevio.lt");
			if(!url.contains("?view=ivedimo_forma")){
				for (String temp : templates) {
					int index = url.indexOf(temp);
					if (index > -1 && index <10) {
						return true;
					}
				}
			} else {
				return true;
			}
		}
		return false;
	}

	class MyWebViewClient extends WebViewClient {
		
		@Override 
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			Log.v("mano", "error: "+errorCode);
			disableSaveButton();
			
			if(failingUrl.startsWith(M_URL)){
				displayErrorPopup(failingUrl);
				Toast.makeText(MainActivity.this, "Nepavyko u\u017ekrauti puslapio", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v("mano", "started: "+url);
			progressBar.setVisibility(View.VISIBLE);
			checkButtons();
			
			if(url.contains(ARTICLE_URL_BIT)){
				enableSaveButton();
			}
			else {
				disableSaveButton();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			trackPageLoad(url);
			if (url.contains("talrevio.lt") || url.contains("talrevio.tv")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity.this
								.getWebView()
								.loadUrl(
										"javascript:HTMLOUT.saveToHistory(document.title, document.URL);");
					}
				});
			}
			checkButtons();
		}
		
		@Override
		public void onLoadResource( WebView  view, String url){
			
			String extension = FilenameUtils.getExtension(url);
			if (!url.endsWith(".js") && !"js".equals(extension) && !"png".equals(extension) && !url.contains("track.adform.net") 
					&& view.getHitTestResult() != null && isAdServiceClick(url)) {

				if (view != null && view.getHitTestResult().getType() > 0) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					view.stopLoading();
				}
			}
		}
		
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			Log.v("mano", "ShouldOverride: "+url);
			
			if (url.contains("freep.bite.lt")) {
				return false;
			} 
			
			else {

				if (url.startsWith("http://tv.talrevio.lt/live/xxxxxx")) {
					showStream(1);
				}
				else if(url.startsWith("http://tv.talrevio.lt/live2xxxx")){
					showStream(2);
				}
				else if (url.startsWith("http://tv.talrevio.lt")
						|| url.startsWith(M_URL) || url.startsWith("http://talrevio.tv")
						|| (url.contains("api.cxense.com/public/widget/click/") && !isAdServiceClick(url))) {
					view.loadUrl(url);
				} else if(url.contains(".mp4") || url.contains(".m3u8")){
					Log.v("mano", "URL CONTAINS MP4");
					playMediaFromUrl(url);
				} 
				else {  
					if (url.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(url);
						Intent i = newEmailIntent(MainActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
						startActivity(Intent.createChooser(i, "Si\u0173sti lai\u0161k\u0105\u2026..."));                    
						return true;
					} else if(url.startsWith("tel:")){
						// ACTION_CALL dials immediately rather than opening the dialer, and
						// depends on the app's phone permission.
						Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(url)); 
						startActivity(Intent.createChooser(callintent, "Skambinti..."));
						return true;
					} else if (isAdServiceClick(url)) {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else if (url.contains(".talrevio.lt/")) {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					
				}
			}
			return true;
		}
	}
	
	protected class MyWebChromeClient extends WebChromeClient {
		/**
		 * Uses the three-argument console callback, logging each page console message with its
		 * source line.
		 */
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.d("mano", message + " -- From line "+ lineNumber + " of " + sourceID);
        }
		
		public void onCompletion(MediaPlayer mp){
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			i.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
			startActivityForResult(Intent.createChooser(i, "Pasirinkite fail\u0105\u2026..."), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			i.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
			startActivityForResult(Intent.createChooser(i, "Pasirinkite fail\u0105\u2026..."), FILECHOOSER_RESULTCODE);
		}

		/**
		 * The single-argument form delegates with an empty accept type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}
	}
	
	class MyJavaScriptInterface
	{
		private MainActivity context = null;
	 
	    /**
	     * Bridge methods are called from page JavaScript and run on a WebView thread, not the UI
	     * thread.
	     */
	    @JavascriptInterface
	    public void processHTML(final String html, final String url)
	    {
	       context.loadedArticleHtml(html, url);
	    }
	    
	    @JavascriptInterface
	    public void saveToHistory(final String title, final String url){
	    	context.saveToHistory(title, url);
	    }
	}
	
	private class ParseHtmlTask extends AsyncTask<String, Void, BrowsedArticle> {
		
		@Override
		protected void onPreExecute() {
			
		}
		
		/**
		 * params holds the HTML and the URL. If the headline h1 or its first text node is missing,
		 * the exception is swallowed and the article keeps a null url, so nothing is saved. The
		 * title must be longer than one character after trimming. The body joins the inner HTML of
		 * every .news-page-content block in order.
		 */
		@Override
		protected BrowsedArticle doInBackground(String... params) {
			String html = params[0];
			String url = params[1];
			
			BrowsedArticle article = null;
			Document doc = Jsoup.parse(html);
			try {
				article = new BrowsedArticle();
				TextNode txt = doc.select(".news-page-headline h1").first().textNodes().get(0);
				if (txt != null && txt.text().trim().length() > 1) {
					article.title = txt.text().trim();
					article.url = url;
					article.id = url.replace(ARTICLE_URL_FULL_BIT, "");
					article.date = doc.select(".news-page-headline h3").text();
					article.savedTime = (System.currentTimeMillis()/ 1000L);
					article.body = "";
					Elements bodyPages = doc.select(".news-page-content");
					for (Element e : bodyPages) {
						String str = e.html();
						if(str != null && str.length() > 0){
							article.body = article.body+str;
						}
					}
				}
			} catch (Exception e) {
			}
			
			// Only URLs on the article path are stored. The database write happens here, off the
			// UI thread.
			if(article != null && article.url != null){
				if(article.url.contains(MainActivity.ARTICLE_URL_BIT)){
					saveParsedArticle(article);
				}
			}
			
			return article;
		}

		@Override
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected void onPostExecute(BrowsedArticle result) {
			(new ReloadSavedTask()).execute();
			findViewById(R.id.spinner).setVisibility(View.GONE);
		}
		
	}

	/**
	 * The message/rfc822 type limits the chooser to mail apps. A null cc leaves the CC extra null
	 * rather than holding a one-element array.
	 */
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		return intent;
	}
		
	private void playMediaFromUrl(String url){
		
		Log.v("mano", "PLAY MEDIA FROM URL");
		
		try{
			Intent viewMediaIntent = new Intent();
			viewMediaIntent.setAction(android.content.Intent.ACTION_VIEW);
			viewMediaIntent.setDataAndType(Uri.parse(url), "video/*");
			viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(viewMediaIntent);
		} catch(Exception e){
			Toast.makeText(this, "Nepavyko paleisti video", Toast.LENGTH_SHORT ).show();
		}
	}
	
    private void shareLoadedUrl(){
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, myWeb.getUrl());
		startActivity(Intent.createChooser(intent, "Dalintis nuoroda..."));
    }
    
    /**
     * Counts how many consecutive entries, starting at the current one, share its URL, so
     * duplicates are skipped in one jump. With history [A, B, B] and current index 2, indices 2
     * and 1 match, steps is 2, and the WebView lands on A. Index 0 is never compared, so steps is
     * at least 1. Returns false when there is no back history, which lets the back key finish the
     * activity.
     */
    private boolean goBack(){
    	WebBackForwardList history = myWeb.copyBackForwardList();
    	int currentIndex = history.getCurrentIndex();
    	int steps = 0;
    	WebHistoryItem currentItem = history.getCurrentItem();
    	
    	if(myWeb.canGoBack()){
    		closePopup(errorPopup);
    		for(int i = currentIndex; i > 0; i--){
    			WebHistoryItem item = history.getItemAtIndex(i);
    			if(!currentItem.getUrl().equalsIgnoreCase(item.getUrl())){
    				break;
    			} else {
    				steps++;
    			}
    		}
    		
    		myWeb.goBackOrForward(-1 * steps);
    		return true;
    	}
    	
    	return false;
    }
    
    private void goForward(){
    	if(myWeb.canGoForward()){
    		closePopup(errorPopup);
    		myWeb.goForward();
    	}
    }
    
    /**
     * URLs containing data:text/html cannot be handed to a browser, so they get a toast. The
     * dialog reads the URL again on confirmation.
     */
    private void openInBrowser(){
    	String url = myWeb.getUrl(); 
		
		if(url != null && !url.contains("data:text/html")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Atverti nar\u00c5\ufffdykl\u00c4\u2014je?");
    	    builder.setMessage("Norite atidaryti \u00c5\ufffd\u00c4\u00c6 puslap\u00c4\u00c6 nustatytoje nar\u00c5\ufffdykl\u00c4\u2014je?")
    	           .setPositiveButton("Taip", new DialogInterface.OnClickListener() {
    	        	   public void onClick(DialogInterface dialog, int id) {
    	        		   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myWeb.getUrl()));
    	        		   startActivity(browserIntent);
    	        	   }
    	           })
    	           .setNegativeButton("Ne", null).show();
		} else{
			Toast.makeText(this, "Negalima atidaryti \u00c5\ufffdio puslapio", Toast.LENGTH_SHORT ).show();
		}
    }
    
    /**
     * Fields are inserted as they are. The body is already HTML, joined by ParseHtmlTask.
     */
    private String generateHtmlFromSavedArticle(BrowsedArticle article){
    	String html = "<html><body style='width:100%; padding:0px; margin:0;'>";
    	html += "<div style='padding:10px;'>";
    	html += "<h1>"+article.title+"</h1>";
    	html += "<h3>"+article.date+"</h3>";
    	html += "<p>"+article.body+"</p>";
    	html += "</div>";
    	html += "</body></html>";
    	
    	return html;
    }
    
    /**
     * On confirmation, the article is deleted and the saved list is reloaded. Errors are ignored.
     */
    private void maybeDeleteThisItem(final BrowsedArticle article){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("I\u00c5\ufffdtrinti?");
	    builder.setMessage("Norite i\u00c5\ufffdtrinti \u00c5\ufffd\u00c4\u00c6 i\u00c5\ufffdsaugot\u00c4\u2026 straipsn\u00c4\u00c6?")
	           .setPositiveButton("Taip", new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog, int id) {
	        		   try{
	        			   db().getArticlesDao().delete(article);
	        			   (new ReloadSavedTask()).execute();
	        		   } catch (Exception e){
	        			   
	        		   }
	        	   }
	           })
	           .setNegativeButton("Ne", null).show();
    }
    
    /**
     * The error popup is closed first so the reloaded page is visible.
     */
    private void reloadBrowser(){
		closePopup(errorPopup);
		myWeb.reload();
    }
    
    /**
     * Injected script passes the whole document HTML and URL to processHTML, which runs
     * loadedArticleHtml and then ParseHtmlTask. The spinner is hidden in
     * ParseHtmlTask.onPostExecute.
     */
    private void saveCurrentArticle(){
    	String url = myWeb.getUrl();
    	if(url.contains(ARTICLE_URL_BIT)){
    		url.replace(ARTICLE_URL_FULL_BIT, "");
    		progressBar.setVisibility(View.VISIBLE);
    		myWeb.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML, document.URL);");
    	} else {
    		Toast.makeText(this, "Negalima i\u00c5\ufffdsaugoti \u00c5\ufffdio puslapio", Toast.LENGTH_SHORT).show();
    		progressBar.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Toggles the saved popup. If it is already attached, force true keeps it open and false
     * closes it. The history popup is removed first. Listeners are attached again on each open,
     * and the list is refreshed asynchronously.
     */
    private void displaySavedPopup(boolean force){
    	closePopup(historyPopupView);
		final ViewGroup vg = (ViewGroup)findViewById(R.id.content);
		
		if(historyPopupView != null){
			vg.removeView(historyPopupView);
		}
		
		if(vg.findViewById(R.id.popup_saved) == null){
			
			final  ListView savedList = (ListView)savedPopupView.findViewById(R.id.pop_list);
			savedPopupView.findViewById(R.id.btn_save_article).setOnClickListener(this);
			
			savedPopupView.findViewById(R.id.btn_close_popup).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopups();
				}
			});
			savedList.setAdapter(sadapt);
			savedList.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Long-pressing an entry with a stored article offers to delete it.
					AdapterItem ai = sadapt.getItem(position);
					if(ai.ba != null){
						maybeDeleteThisItem(ai.ba);
					}
					return true;
				}
			});
			savedList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
					AdapterItem ai = sadapt.getItem(position);
					if(ai.ba != null){
						String html = generateHtmlFromSavedArticle(ai.ba);
						// A saved article is shown from stored HTML with a null base URL, so no
						// network load is needed.
						myWeb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
						vg.removeView(savedPopupView);
					}
				}
			});
			
			(new ReloadSavedTask()).execute();
			// The popup sits at the right edge, filling the height above the footer.
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lay.addRule(RelativeLayout.ABOVE, R.id.footer);
			vg.addView(savedPopupView, lay);
			if(historyPopupView != null){
				vg.removeView(historyPopupView);
			}
		} else {
			if(!force){
				vg.removeView(savedPopupView);
			}
		}
    }
    
    /**
     * Toggles the history popup after closing the saved popup. Tapping an entry loads its URL and
     * closes the popup.
     */
    private void displayHistoryPopup(){
    	closePopup(savedPopupView);
    	final ViewGroup vg = (ViewGroup)findViewById(R.id.content);
		if(vg.findViewById(R.id.popup_history) == null){
			
			
			historyPopupView.findViewById(R.id.btn_close_popup).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopups();
				}
			});
			
			final  ListView historyList = (ListView)historyPopupView.findViewById(R.id.pop_list);
			historyList.setAdapter(hadapt);
			historyList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
					AdapterItem ai = hadapt.getItem(position);
					if(ai.hi != null){
						myWeb.loadUrl(ai.hi.url);
						vg.removeView(historyPopupView);
					}
				}
			});
			
			(new ReloadHistoryTask()).execute();
			// Fills the whole area above the footer.
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lay.addRule(RelativeLayout.ABOVE, R.id.footer);
			vg.addView(historyPopupView, lay);
		} else {
			vg.removeView(historyPopupView);
		}
    }
    
	@Override
	public void onClick(View v) {
		// Dispatches every footer and popup button registered with this listener. Unknown ids do
		// nothing.
		switch(v.getId()){
			case R.id.btn_back:
				goBack();
				break;
			case R.id.btn_forward:
				goForward();
				break;
			case R.id.btn_reload:
				reloadBrowser();
				break;
			case R.id.btn_history:
				displayHistoryPopup();
				break;
			case R.id.btn_saved:
				displaySavedPopup(false);
				break;
			case R.id.btn_tv:
				myWeb.loadUrl("http://tv.talrevio.lt/programa/");
				break;
			case R.id.btn_message:
				myWeb.loadUrl("http://tv.talrevio.lt/kontaktai.asp");
				break;
			case R.id.btn_open_browser:
				openInBrowser();
				break;
			case R.id.btn_share:
				shareLoadedUrl();
				break; 
			case R.id.btn_save_article:
				saveCurrentArticle();
				break;
			default:
				break;
		}
	}
	
	private class ReloadHistoryTask extends AsyncTask<Void, Void, List<HistoryItem>> {

		@Override
		protected void onPreExecute() {
			
		}

		/**
		 * Fetches the 30 most recent entries by lastTime, newest first. On any error it returns
		 * null, and the adapter keeps its old items.
		 */
		@Override
		protected List<HistoryItem> doInBackground(Void... params) {
			List<HistoryItem> list = null;
			try {
				QueryBuilder<HistoryItem, Integer> queryBuilder = db().getHistoryDao().queryBuilder();
				queryBuilder.orderBy("lastTime", false).limit(30);
				PreparedQuery<HistoryItem> preparedQuery = queryBuilder.prepare();
				
				list = db().getHistoryDao().query(preparedQuery);
			
			} catch (Exception e) {}
			
			return list;
		}

		@Override
		protected void onProgressUpdate(Void... values) {}

		/**
		 * Wraps each row in an AdapterItem with hi set. The click handler relies on hi to
		 * recognise a history entry.
		 */
		@Override
		protected void onPostExecute(List<HistoryItem> history) {
			if(hadapt != null && history != null){
				List<AdapterItem> items = new ArrayList<AdapterItem>();
				for(HistoryItem hi : history){
					AdapterItem i = new AdapterItem();
					i.title = hi.title;
					i.hi = hi;
					items.add(i);
				}
				hadapt.setItems(items);
			}
		}
	}
	
	private class ReloadSavedTask extends AsyncTask<Void, Void, List<BrowsedArticle>> {

		@Override
		protected void onPreExecute() {
			
		}

		/**
		 * Returns every saved article, newest savedTime first, or null on error.
		 */
		@Override
		protected List<BrowsedArticle> doInBackground(Void... params) {
			List<BrowsedArticle> list = null;
			try {
				QueryBuilder<BrowsedArticle, Integer> queryBuilder = db().getArticlesDao().queryBuilder();
				queryBuilder.orderBy("savedTime", false);
				PreparedQuery<BrowsedArticle> preparedQuery = queryBuilder.prepare();
				
				list = db().getArticlesDao().query(preparedQuery);
				
			} catch (Exception e) {}
			
			return list;
		}

		@Override
		protected void onProgressUpdate(Void... values) {}

		/**
		 * Sets ba on each AdapterItem so the click and long-click handlers can reach the stored
		 * article.
		 */
		@Override
		protected void onPostExecute(List<BrowsedArticle> history) {
			if(sadapt != null && history != null){
				List<AdapterItem> items = new ArrayList<AdapterItem>();
				for(BrowsedArticle ba : history){
					AdapterItem i = new AdapterItem();
					i.title = ba.title;
					i.ba = ba;
					items.add(i);
				}
				sadapt.setItems(items);
			}
		}
	}
	
	/**
	 * Holds the pending upload callback from openFileChooser. It is answered and cleared in
	 * onActivityResult.
	 */
	ValueCallback<Uri> mUploadMessage = null;
	private FrameLayout mContentView;
	private FrameLayout mTargetView;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	
	/**
	 * Used by the page-finished runnable to inject the history script.
	 */
	public WebView getWebView(){
		return myWeb;
	}
}
