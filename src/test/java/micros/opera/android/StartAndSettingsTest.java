/*
 * Covers the start-up check that opens the settings screen until server, client ID and reader are
 * all stored, and the settings screen writing each preference. It also covers the menu and button
 * routes to that screen, and how resume reloads the web app and the reader from changed settings.
 * The last test calls the WebView's chrome client and view client callbacks directly.
 */
package micros.opera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.time.Duration;

import IDTech.MSR.uniMag.uniMagReader;
import micros.opera.android.preference.OperaPreferenceActivity;
import micros.opera.android.swipe.DummyNoOpSwiper;
import micros.opera.android.swipe.idtech.ShuttleSwiper;
import micros.opera.android.swipe.idtech.UniMagSwiper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, settings screen, web app. */
public class StartAndSettingsTest extends AppTestBase {

	private static final String SETTINGS_SCREEN = OperaPreferenceActivity.class.getName();

	private String openedScreen() {
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started. Started intents are taken from a queue, so each
		// call sees the next one.
		return opened == null ? null : opened.getComponent().getClassName();
	}

	@Test
	public void startOpensTheSettingsScreenWhileASettingIsMissing() {
		// Robolectric starts each test with empty preferences, so the first start opens the
		// settings screen. The second start shows that server and client ID alone are not enough.
		activity = Robolectric.buildActivity(OperaWrapperActivity.class).setup().get();
		assertEquals(SETTINGS_SCREEN, openedScreen());

		store(R.string.pref_server_key, "host", R.string.pref_client_id_key, "C1");
		activity = Robolectric.buildActivity(OperaWrapperActivity.class).setup().get();
		assertEquals(SETTINGS_SCREEN, openedScreen());
	}

	@Test
	public void settingsScreenStoresEachSettingAndOpensFromMenuAndButton() {
		activity = Robolectric.buildActivity(OperaWrapperActivity.class).setup().get();
		// The settings screen is built from the intent the activity started.
		OperaPreferenceActivity screen = Robolectric.buildActivity(OperaPreferenceActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListPreference readers = (ListPreference) screen.findPreference(screen.getString(R.string.pref_swiper_key));
		assertArrayEquals(screen.getResources().getStringArray(R.array.swiper_names), readers.getEntries());
		assertArrayEquals(screen.getResources().getStringArray(R.array.swiper_classes), readers.getEntryValues());
		((EditTextPreference) screen.findPreference(screen.getString(R.string.pref_server_key))).setText("host");
		((EditTextPreference) screen.findPreference(screen.getString(R.string.pref_client_id_key))).setText("C1");
		((CheckBoxPreference) screen.findPreference(screen.getString(R.string.pref_ssl_key))).setChecked(true);
		((EditTextPreference) screen.findPreference(screen.getString(R.string.pref_workstation_id_key))).setText("WS-1");

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(screen);
		assertEquals("host", settings.getString(screen.getString(R.string.pref_server_key), null));
		assertEquals("C1", settings.getString(screen.getString(R.string.pref_client_id_key), null));
		assertTrue(settings.getBoolean(screen.getString(R.string.pref_ssl_key), false));
		assertEquals("WS-1", settings.getString(screen.getString(R.string.pref_workstation_id_key), null));
		// No reader was picked on the screen, yet this class is stored, so opening the screen
		// saves the list's default.
		assertEquals(UniMagSwiper.class.getName(), settings.getString(screen.getString(R.string.pref_swiper_key), null));

		// A reader once chosen is kept.
		store(R.string.pref_swiper_key, ShuttleSwiper.class.getName());
		screen = Robolectric.buildActivity(OperaPreferenceActivity.class).setup().get();
		assertEquals(ShuttleSwiper.class.getName(),
				((ListPreference) screen.findPreference(screen.getString(R.string.pref_swiper_key))).getValue());

		// Settings are complete now: the options menu item and a tap on the button open the screen.
		activity = Robolectric.buildActivity(OperaWrapperActivity.class).setup().get();
		assertNull(openedScreen());
		// performPanelIdentifierAction selects the options menu item by its ID, as a tap on it
		// would.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.config_menu, 0));
		assertEquals(SETTINGS_SCREEN, openedScreen());

		View button = activity.findViewById(R.id.settingsButton);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// The clock is advanced past the double-tap timeout so that a tap handler waiting for that
		// timeout has run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		assertEquals(SETTINGS_SCREEN, openedScreen());
	}

	@Test
	public void webAppLoadsFromTheSettingsAndFollowsThePage() throws Exception {
		start(DummyNoOpSwiper.class);
		assertEquals("http://host/webapp/C1/index.html", sentToPage());

		// Back from the settings screen with another address and reader.
		store(R.string.pref_ssl_key, true, R.string.pref_client_id_key, "C2",
				R.string.pref_swiper_key, UniMagSwiper.class.getName());
		// On resume, the ssl setting switches the scheme to https, the new client ID enters the
		// path and the stored reader is built again.
		controller.pause().resume();
		assertEquals("https://host/webapp/C2/index.html", sentToPage());
		assertTrue(activity.getSwiper() instanceof UniMagSwiper);

		// The replaced reader is shut down: a swipe it was waiting for no longer reaches the page.
		page("{\"functionId\":\"getCardInfo\"}");
		// The getCardInfo just sent leaves the audio-jack reader listening, so the swipe below
		// would reach the page if the replaced reader were not shut down.
		store(R.string.pref_swiper_key, DummyNoOpSwiper.class.getName());
		controller.pause().resume();
		assertTrue(activity.getSwiper() instanceof DummyNoOpSwiper);
		uniMagReader.swipeCard("%B4111^DOE^2512?");
		idle();
		assertEquals("https://host/webapp/C2/index.html", sentToPage());

		WebView webView = activity.getWebView();
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Front desk");
		assertEquals("Front desk", activity.getTitle());

		final boolean[] confirmed = {false};
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
				confirmed[0] = result.getResult();
			}
		});
		// Returning true means the app handles the alert with its own dialog, and that dialog's OK
		// button must confirm the JsResult.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, sentToPage(), "Saved", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);

		final boolean[] cancelled = {false};
		// The error is passed as null, and the client must still cancel it.
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}
}
