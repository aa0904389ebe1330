/*
 * Each -D property is written only when it is set, so an unset one leaves the preferences as
 * Robolectric starts them. The activity class comes from the package's launch intent, not from a
 * fixed class.
 */
package micros.opera.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: stores -Dserver, -Dclient and -Dreader as the settings,
 * starts the app's launcher activity under Robolectric as the launcher does, and prints the URL
 * that the WebView loaded, or the screen that opened instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(app).edit();
		store(settings, app.getString(R.string.pref_server_key), "server");
		store(settings, app.getString(R.string.pref_client_id_key), "client");
		store(settings, app.getString(R.string.pref_swiper_key), "reader");
		settings.commit();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		Intent opened = shadowOf(activity).getNextStartedActivity();
		// A started intent with a component means the app went to another screen at start.
		// Otherwise the activity is cast to OperaWrapperActivity to read its WebView, which throws
		// ClassCastException if the launcher activity is another class.
		if (opened != null && opened.getComponent() != null) {
			System.out.println("Opened: " + opened.getComponent().getClassName());
		} else {
			System.out.println("Loaded: "
					+ shadowOf(((OperaWrapperActivity) activity).getWebView()).getLastLoadedUrl());
		}
	}

	private static void store(SharedPreferences.Editor settings, String key, String property) {
		// An unset property leaves the key unwritten instead of storing null.
		if (System.getProperty(property) != null) {
			settings.putString(key, System.getProperty(property));
		}
	}
}
