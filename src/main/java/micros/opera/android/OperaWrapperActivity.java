/*
 * Android activity that shows a web app in a WebView and connects it to a card swiper. onResume
 * requires the server, client id and swiper preferences, and opens the preference screen when any
 * is missing. Once they are present, it reloads the page when the URL built from them changes and
 * rebuilds the swiper when the configured class differs. Swipe results and errors go to the page
 * as JSON through JSBridgeUtils, whose script is loaded into every finished page. A draggable
 * settings button snaps to the nearest edge, a layout listener undoes zoom after the soft keyboard
 * closes, and a background task downloads a PDF report and opens it.
 */
package micros.opera.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import micros.opera.android.js.JSBridgeUtils;
import micros.opera.android.js.JSConstants;
import micros.opera.android.js.WebViewJavascriptBridgeDelegate;
import micros.opera.android.preference.OperaPreferenceActivity;
import micros.opera.android.swipe.Swiper;
import micros.opera.android.swipe.SwiperFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class OperaWrapperActivity extends Activity {

	public static final boolean IS_OPERA9 = true;
	
/**
 * Filled lazily by getPreferences; go through that method so the field is loaded before use.
 */
SharedPreferences preferences;
	/**
	 * URL last loaded or resolved. applyPreferences compares it with a fresh resolution to detect
	 * changed settings.
	 */
	String targetURL;
	// views
	WebView webView;
	/**
	 * Built once by getWebViewClient and reused.
	 */
	WebViewClient wvClient;
	ImageButton settingsButton;
	View layoutContainer;
	/**
	 * Current swiper. Replaced by initializeSwiper and shut down in onDestroy.
	 */
	Swiper swiper;
	
	/**
	 * Created in onCreate before onResume can call initializeSwiper, which hands it to
	 * SwiperFactory.
	 */
	Swiper.SwiperCallback callback;

	private static final int DOWNLOAD_DIALOG_ID = 0;
 
	/**
	 * Set by onCreateDialog.
	 */
	private ProgressDialog downloadDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("OPERA", "starting");
		
		// Window features must be requested before setContentView further down, or the framework
		// throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		callback = new Swiper.SwiperCallback() {
			
			@Override
			public void handleTrackData(final String track1Data) {
				Log.i("OPERA","Track data received.");
				JSONObject fullResponse = 
			             new JSONObject();
				JSONObject response = 
			             new JSONObject();
				try {
					// The inner object is attached first and filled afterwards. The outer object
					// holds it by reference, so the later fields still appear.
					fullResponse.put(JSConstants.RESPONSE,response);							
					response.put("trackData", track1Data.replaceAll("\r", ""));
					response.put("deviceID", swiper.getWebDeviceId());
					response.put("encryption", swiper.getEncryptionScheme().getVendorCode());
					response.put("firmware", swiper.getSoftwareId());
					
					
					fullResponse.put(JSConstants.MSG_ATTR_FUNC_ID, JSConstants.FUNC_ID_CARD_SWIPE_START);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSBridgeUtils.callMessageHandler(webView, fullResponse);
			  		

				
			
				swiper.stopListening();
			}
			
			@Override
			public void onError(String errCode) {
				
				JSONObject fullResponse = 
			             new JSONObject();
				JSONObject response = 
			             new JSONObject();
				try {
					fullResponse.put(JSConstants.RESPONSE,response);							
					response.put("error", errCode);								
					fullResponse.put(JSConstants.MSG_ATTR_FUNC_ID, JSConstants.FUNC_ID_CARD_SWIPE_START);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSBridgeUtils.callMessageHandler(webView, fullResponse);
			};
		};
		setContentView(R.layout.opera9);
		layoutContainer = findViewById(R.id.layoutContainer);
		// initialize elements
		initWebView(getTargetURL());
		initSettingsButton();
		initKeyboardZoomHandler();
		
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Every configuration change moves the settings button back to the top-left corner,
		// discarding where it was dragged.
		settingsButton.setX(0);
		settingsButton.setY(0);
		super.onConfigurationChanged(newConfig);
		
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the activity, including back from the preference screen, so
		// newly saved settings take effect here.
		if(!hasCompletePreferences()){
			launchPreferenceActivity();
		}
		else{
			applyPreferences();
		}
	}
	
	private SharedPreferences getPreferences(){
		
		if(preferences==null){
			preferences=PreferenceManager.getDefaultSharedPreferences(this);
		}
		return preferences;
	}
	
	private String resolvePreferencesURL(){
		// form the URL for the target web app from the preferences
		String appTarget= getString(R.string.url_default_app_target);
		String appName = getString(R.string.url_default_app_name);
		
		String serverURL=getPreferences().getString(getString(R.string.pref_server_key),null);
		String clientID=getPreferences().getString(getString(R.string.pref_client_id_key),null);
		
		String url=String.format("%s://%s/%s/%s/%s",
				getPreferences().getBoolean(getString(R.string.pref_ssl_key),false) ? "https" : "http",serverURL,
				appName, clientID,appTarget);
		
		return url;
		
	}

	/**
	 * Resolves once and caches the result. Later preference changes are picked up by
	 * applyPreferences, not here.
	 */
	private String getTargetURL(){
		// if the targetURL field is not set yet
		if(targetURL==null){
			targetURL = resolvePreferencesURL();

		}
		
		return targetURL;
	}
	
	/**
	 * Only checks that the three values exist, not that they are usable.
	 */
	private boolean hasCompletePreferences(){

		String currentServerURL=getPreferences().getString(getString(R.string.pref_server_key),null);
		String clientID=getPreferences().getString(getString(R.string.pref_client_id_key),null);
		String swiperServer=getPreferences().getString(getString(R.string.pref_swiper_key),null);
		
		return currentServerURL!=null && clientID!=null && swiperServer!=null;
	}
	
	private void applyPreferences(){
		
		if(getPreferences()!=null){
			Log.i("OPERA", "resuming:" + targetURL);
			
			// Reloads when the view has no page yet or the preferences now resolve to a different
			// URL; the comparison ignores case.
			if(webView.getUrl() == null || !resolvePreferencesURL().equalsIgnoreCase(targetURL) ){
					
				targetURL=resolvePreferencesURL();
					Log.i("OPERA", "resuming:" + targetURL);
					webView.loadUrl(targetURL);
				
				
			}
			
			// The swiper preference is compared with the running instance's fully qualified class
			// name, so choosing another type replaces it. The preferences field is non-null here
			// because getPreferences was just called.
			if(swiper==null || !swiper.getClass().getName().equals(preferences.getString(getString(R.string.pref_swiper_key), null))){
				initializeSwiper();
			}
			
			
		}
	}
	
	/**
	 * Shuts down the previous swiper before the factory builds the replacement, so the old one is
	 * released first. The new instance gets the shared callback.
	 */
	private void initializeSwiper(){
		
		if(swiper!=null){
			swiper.shutdown();
		}
		
		
		swiper = SwiperFactory.createInstance(this,callback);
		
		swiper.initialize();
	}
	
	@Override
	protected void onDestroy() {
		if(swiper!=null){
			swiper.shutdown();
		}
		super.onDestroy();
	}
	
	private void launchPreferenceActivity(){
		Intent configIntent = new Intent(OperaWrapperActivity.this,OperaPreferenceActivity.class);
		startActivity(configIntent);
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// INITIALIZATION
	// //////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String targetURL) {
		webView = findViewById(R.id.webView);
		// Remote debugging of page content is enabled only when the app is built debuggable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			WebView.setWebContentsDebuggingEnabled(
					(getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}																	
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Scripts may request new windows, but onCreateWindow below only logs and defers to the
		// base class, which returns false, so no window opens.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	
		// Setting default zoom
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	
		
		
		// Web view setup to support same user experience as browsers
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Ensuring the zoom functionality is enabled
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Making sure zoom controls are NOT displayed on screen
		webView.getSettings().setDisplayZoomControls(false);

		
		webView.setWebChromeClient(new WebChromeClient(){
		
			
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				
				// Defers to the base class, which returns false, so the requested window is not
				// created.
				Log.i("OPERA","New window is not supported for now.");
				
				
				return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Page progress runs 0..100 while window progress runs 0..10000, so 50 percent
				// becomes 5000.
				setProgress(newProgress * 100);
				
			}
			
			
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Log.i("OPERA", "Alert:"+message+" by "+url );
			new AlertDialog.Builder(OperaWrapperActivity.this)
				.setTitle(url)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
				
				
				return true;
			}
		}
		);
		
		webView.setWebViewClient(getWebViewClient());
		
		WebViewJavascriptBridgeDelegate.prepare(this, webView);
		
		webView.loadUrl(targetURL);
	}

	private void initSettingsButton() {
		settingsButton = findViewById(R.id.settingsButton);
		settingsButton.setOnTouchListener(new SettingsButtonListener());

	}

	private void initKeyboardZoomHandler() {
		layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new SoftKeyboardZoomHandler());
	}

	private WebViewClient getWebViewClient() {
		if (wvClient == null) {
			wvClient = new WebViewClient() {

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Every certificate error cancels the load, so such pages never display.
					Log.i("OPERA","Received Certificate errors, cancelling..");
					handler.cancel();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.i("OPERA","Page Finished Loading URL: " + url);
        			Log.i("OPERA","WebView's URL: " +view.getUrl());
        			
        			// A newly loaded page starts without previously injected script, so the bridge
        			// is loaded again after every page.
        			JSBridgeUtils.loadJavascriptBridge(view);
					
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					
					Log.i("OPERA","Recieved Error Failing URL:" + failingUrl+":"+description);
		
					super.onReceivedError(view, errorCode, description, failingUrl);
					
				}
			};
		}
		return wvClient;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("OPERA","Inflating menu");
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, marking it handled whether or not it was the config entry.
		if(R.id.config_menu == item.getItemId()){
			launchPreferenceActivity();
		}
		return true;
	}

	public WebView getWebView() {
		return webView;
	}

	

	public Swiper getSwiper() {
		return swiper;
	}


	/**
	 * Builds the spinner shown while a report downloads; any other id yields null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DOWNLOAD_DIALOG_ID: // we set this to 0

                downloadDialog = new ProgressDialog(this);
                downloadDialog.setMessage("Downloading file. Please wait...");
                downloadDialog.setIndeterminate(true);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                downloadDialog.setCancelable(true);
                downloadDialog.show();
                dialog = downloadDialog;
                break;

            default:
                dialog = null;
                break;
        }
        return dialog;
    }

	/**
	 * Runs the download off the UI thread. The report always goes to the same file, so each
	 * download replaces the last.
	 */
	public void downloadPDF(String url){
		new PDFDownloadTask().execute(url);
	}
	
	/**
	 * This asynctask will download the PDF file returned from a url
	 * and open it in a PDF viewer
	 */
	private class PDFDownloadTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner is up for the whole
            // download.
            showDialog(DOWNLOAD_DIALOG_ID);
		}
		
	       @Override
	   protected String doInBackground(String... urls) {
		 
	       // Only the first URL is used.
	       String fileURL = urls[0];

	       try {
	           // Any earlier report is removed before writing starts.
	           File outputFile = prepareFile();
	           FileOutputStream fileOutput = new FileOutputStream(outputFile);
	        
	           URL url = new URL(fileURL);
	           HttpURLConnection connection = (HttpURLConnection) url
	                   .openConnection();
	           connection.setRequestMethod("GET");
	           connection.setDoOutput(false);
	           connection.connect();
	      
	           connection.getContentLength();
	           InputStream input;
	        	   input = connection.getInputStream();
	           	           
	           byte[] buffer = new byte[1024];
	           
	           int bufferLength = 0;
	          
	          // Copies up to 1024 bytes per read until read returns -1 at end of stream.
	          while ((bufferLength = input.read(buffer)) > 0) {
		                fileOutput.write(buffer, 0, bufferLength);
		            }
	          
	           fileOutput.close();
	           fileOutput = null;
	           input.close();
	           connection.disconnect();

	       } catch (Exception e) {
	           Log.e("OPERA", "Error encountered while downloading: " + e.getMessage());
	           dismissDialog(DOWNLOAD_DIALOG_ID);
	           // onCancelled runs instead of onPostExecute, so no missing file is opened
	           cancel(false);
	       }

	       // The result is unused; onPostExecute rebuilds the file path itself.
	       return null;  

	   }

	   @Override
	protected void onPostExecute(String unused) {
	   		
	   		dismissDialog(DOWNLOAD_DIALOG_ID);

	   		
	        // Must match the path prepareFile writes to, or the viewer opens the wrong file.
	        String root = Environment.getExternalStorageDirectory().toString();
	   		File myDir = new File(root + "/o9_reports");
	   		File outputFile = new File(myDir, "opera9report.pdf");
	        
	        // check for pdf checks here
	        final PackageManager packageManager = getPackageManager();
	        Intent testIntent = new Intent(Intent.ACTION_VIEW);
	        testIntent.setType("application/pdf");

	        // Opens the report only when some installed activity handles application/pdf;
	        // otherwise nothing follows the download.
	        if (!packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
	            Intent intent = new Intent();
	            intent.setAction(android.content.Intent.ACTION_VIEW);
	            Uri uri = Uri.fromFile(outputFile);
	            intent.setDataAndType(uri, "application/pdf");
	            startActivity(intent);
	        }

	   }


	   /**
	    * Creates the report directory and deletes any previous report file
	    * @return the file to write the report to
	    */
	   private File prepareFile(){
	   	 File outputFile = null;
	   	 String root = Environment.getExternalStorageDirectory().toString();
	   	 File myDir = new File(root + "/o9_reports");    
	   	 myDir.mkdirs();
	   	 outputFile = new File(myDir, "opera9report.pdf");
	   	 if (outputFile.exists()) {
	   			outputFile.delete();
	   		}
	   	 
	   	 return outputFile;
	   }
	     
	   }
	
	/**
	 * Lets the settings button be dragged around the screen and opens the
	 * preferences when it is tapped
	 */
	private class SettingsButtonListener extends GestureDetector.SimpleOnGestureListener
			implements View.OnTouchListener {
		/**
		 * Receives every touch so single taps are recognised alongside the manual drag tracking.
		 */
		private GestureDetector tapDetector;
		/**
		 * Pointer whose movement drags the button; reset to INVALID_POINTER_ID when the gesture
		 * ends.
		 */
		private int activePointerId;

		/**
		 * Touch point at gesture start, in the button's own coordinates.
		 */
		private float downTouchX;
		private float downTouchY;
		private float lastTouchX;
		private float lastTouchY;

		/**
		 * Set once movement passes the threshold and cleared on the next down, so a drag never
		 * also counts as a tap.
		 */
		private boolean dragged;

		public SettingsButtonListener() {
			tapDetector = new GestureDetector(OperaWrapperActivity.this, this);
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees each event before the drag logic, so onSingleTapConfirmed can fire
			// for the same stream.
			tapDetector.onTouchEvent(event);

			final int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				final int pointerIndex = event.getActionIndex();
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);

				lastTouchX = x;
				lastTouchY = y;

				downTouchX = x;
				downTouchY = y;

				// On a first down only one pointer exists, so index 0 is that pointer.
				activePointerId = event.getPointerId(0);
				dragged = false;

				break;
			case MotionEvent.ACTION_MOVE:
				final int pId = event.findPointerIndex(activePointerId);

				float curX = event.getX(pId);
				float curY = event.getY(pId);

				float dX = curX - lastTouchX;
				float dY = curY - lastTouchY;

				// More than threshold since you really might be selecting
				if (dragged || (Math.abs(dX) >= MOVE_THRESHOLD)
						|| (Math.abs(dY) >= MOVE_THRESHOLD)) {
					// Invalidates the old area here and the new area after the move, so neither
					// leaves stale pixels.
					redrawDirty(v);

					// Event coordinates are relative to the button, which moves with the finger,
					// so curX - downTouchX is the movement since the last reposition. Adding it
					// keeps the touch point under the finger.
					v.setX(v.getX() + (curX - downTouchX));
					v.setY(v.getY() + (curY - downTouchY));

					redrawDirty(v);

					lastTouchX = curX;
					lastTouchY = curY;
					dragged = true;

				}
				break;

			case MotionEvent.ACTION_UP:
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				// Releasing the button always animates it toward an edge, even after a plain tap.
				snapToEdge(v);
				break;

			case MotionEvent.ACTION_CANCEL:
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_POINTER_UP:

				final int pointerIndex1 = event.getActionIndex();
				final int pointerId = event.getPointerId(pointerIndex1);

				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
					lastTouchX = event.getX(newPointerIndex);
					lastTouchY = event.getY(newPointerIndex);
					activePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
			// Returning false lets the button's own touch handling run as well.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap that ended a drag does not open the preferences.
			if (!dragged) {

				launchPreferenceActivity();
			}
			return false;
		}

		private void redrawDirty(View v) {
			// invalidate the area covered by the view

			Rect dirty = new Rect(v.getLeft(), v.getTop(), v.getRight(),
					v.getBottom());

			getViewParent(v).invalidate(dirty);
		}

		/**
		 * Snaps the view to the nearest edge of its parent
		 */
		private void snapToEdge(View v) {
			// Example in a 1000x800 parent with a 100x100 button at (50,300): the distances are
			// left 50, right 850, top 300 and bottom 400. That gives dX -50 and dY -300.
			// Horizontal is shorter, so dY becomes 0 and the button slides 50 left to the edge.
			View parentView = getViewParent(v);

			int parentWidth = parentView.getWidth();
			int parentHeight = parentView.getHeight();

			int distToLeft = (int) v.getX();
			int distToTop = (int) v.getY();
			int distToRight = parentWidth - (distToLeft + v.getWidth());
			int distToDown = parentHeight - (distToTop + v.getHeight());

			int dX = Math.min(distToLeft, distToRight);
			int dY = Math.min(distToTop, distToDown);

			// Both minimums are negative only when the button lies past a horizontal and a
			// vertical edge. Both offsets are then kept so it moves back inside on both axes.
			boolean applyDxDy = (dX < 0 && dY < 0);

			// In the left half the offset points left, negative; otherwise it stays positive and
			// points right.
			if (distToLeft <= parentWidth / 2) {
				dX = dX * -1;
			}

			if (distToTop <= parentHeight / 2) {
				dY = dY * -1;
			}

			if (!applyDxDy) {
				// Keeps only the axis with the shorter distance, preferring horizontal on a tie.
				if (Math.abs(dX) > Math.abs(dY)) {
					dX = 0;
				}
				if (dX != 0) {
					dY = 0;
				}
			}

			animateSnap(v, 0, dX, 0, dY);
		}

		/**
		 * A translate animation moves only the drawing, so onAnimationEnd adds the same offsets to
		 * the margins to move the real layout position. The cast requires RelativeLayout
		 * parameters.
		 */
		private void animateSnap(final View v, int fromXDelta, final int toXDelta,
				int fromYDelta, final int toYDelta) {
			TranslateAnimation animation = new TranslateAnimation(fromXDelta,
					toXDelta, fromYDelta, toYDelta);
			animation.setDuration(SNAP_ANIMATION_DURATION);

			animation.setAnimationListener(new Animation.AnimationListener() {

				RelativeLayout.LayoutParams params;

				@Override
				public void onAnimationStart(Animation animation) {
					// Captured at start so the end handler edits the same parameters object.
					params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					params.topMargin += toYDelta;
					params.leftMargin += toXDelta;
					v.setLayoutParams(params);
				}
			});
			v.startAnimation(animation);
		}

		/**
		 * Always returns layoutContainer whatever view is passed, so size and invalidation use
		 * that container.
		 */
		private View getViewParent(View v) {

			return layoutContainer;
		}

		/**
		 * Snap animation length in milliseconds.
		 */
		private static final int SNAP_ANIMATION_DURATION = 300;
		/**
		 * Pixels of movement needed before a touch becomes a drag.
		 */
		private static final float MOVE_THRESHOLD = 3;
	}

	/**
	 * Resets the web view zoom when the soft keyboard is closed
	 */
	private class SoftKeyboardZoomHandler implements
			ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * Last gap between root height and visible frame; layout passes with an unchanged gap are
		 * skipped.
		 */
		private int previousHeightDifference = 0;
		private static final int KEYBOARD_HEIGHT_THRESHOLD = 100;

		private static final int MAX_ZOOM_OUT_COUNT = 5;

		@Override
		public void onGlobalLayout() {
			Rect visibleRect = new Rect();
			layoutContainer.getWindowVisibleDisplayFrame(visibleRect);

			// With a 1920-pixel root, a visible height of 1100 gives 820 (keyboard open), while
			// 1860 gives 60. That is within 100, so the keyboard counts as closed.
			int heightDifference = layoutContainer.getRootView().getHeight()
					- visibleRect.height();
			if (heightDifference != previousHeightDifference) {
				if (heightDifference <= KEYBOARD_HEIGHT_THRESHOLD) {
					// Only zoomed-in pages are reset, and only when the gap has just changed to
					// the closed state.
					if (webView.getScale() > 1.0f) {
						resetZoom();
					}

				}

				previousHeightDifference = heightDifference;
			}
		}

		private void resetZoom() {
			int iterations = 0;
			// zoomOut runs before the count is checked, so up to six steps are taken unless the
			// WebView reports it can zoom out no further.
			while (webView.zoomOut() && iterations < MAX_ZOOM_OUT_COUNT) {
				iterations++;
			}
		}

	}

}
