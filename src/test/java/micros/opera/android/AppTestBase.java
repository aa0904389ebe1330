/*
 * Base for the Robolectric tests. store writes settings, and start saves server, client ID and
 * reader and then builds the activity through its lifecycle. page feeds a message into the bridge
 * from a worker thread and then drains the main looper, and sentToPage reads back what the WebView
 * last loaded. Call start, or build the activity and assign the field, before page or sentToPage,
 * because both read the activity field.
 */
package micros.opera.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import micros.opera.android.js.WebViewJavascriptBridgeDelegate;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app with stored settings and plays the page in its WebView. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ActivityController<OperaWrapperActivity> controller;
	protected OperaWrapperActivity activity;

	/** Stores settings as the settings screen does: key resource, value, key resource, value... */
	protected static void store(Object... keysAndValues) {
		SharedPreferences.Editor settings = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Arguments come in pairs, so an odd count throws ArrayIndexOutOfBoundsException at the
		// last key. Any value that is not a Boolean is cast to String.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = RuntimeEnvironment.getApplication().getString((Integer) keysAndValues[i]);
			if (keysAndValues[i + 1] instanceof Boolean) {
				settings.putBoolean(key, (Boolean) keysAndValues[i + 1]);
			} else {
				settings.putString(key, (String) keysAndValues[i + 1]);
			}
		}
		// commit writes synchronously, so an activity built right after this call reads the new
		// values.
		settings.commit();
	}

	/** Starts OperaWrapperActivity with server "host", client ID "C1" and the given card reader. */
	protected OperaWrapperActivity start(Class<?> reader) {
		return start(reader.getName());
	}

	protected OperaWrapperActivity start(String reader) {
		store(R.string.pref_server_key, "host", R.string.pref_client_id_key, "C1",
				R.string.pref_swiper_key, reader);
		// setup runs create, start, resume and visible, so by the time it returns the activity has
		// read the settings and loaded its first page.
		controller = Robolectric.buildActivity(OperaWrapperActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** The page sends a message over the bridge, off the UI thread as the WebView does. */
	protected void page(final String message) throws InterruptedException {
		final WebViewJavascriptBridgeDelegate bridge = (WebViewJavascriptBridgeDelegate)
				shadowOf(activity.getWebView()).getJavascriptInterface("AndroidWebViewJavascriptBridgeDelagate");
		// The one-slot array carries an exception from the worker thread back to the test thread,
		// where it is rethrown so that a failing handler fails the test.
		final RuntimeException[] thrown = new RuntimeException[1];
		Thread webViewThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					bridge.sendMessage(message);
				} catch (RuntimeException e) {
					thrown[0] = e;
				}
			}
		});
		webViewThread.start();
		webViewThread.join();
		if (thrown[0] != null) {
			throw thrown[0];
		}
		// Handlers post their work to the UI thread, so the main looper must be drained before the
		// caller inspects the result.
		idle();
	}

	/** What the app last loaded into the WebView: a page, or a script for the page. */
	protected String sentToPage() {
		return shadowOf(activity.getWebView()).getLastLoadedUrl();
	}

	/** The script by which the app hands a response to the page's handler. */
	protected static String toPageHandler(String response) {
		return "javascript:WebViewJavascriptBridge.___handler(" + JSONObject.quote(response) + ");";
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
