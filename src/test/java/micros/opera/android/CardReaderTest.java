/*
 * Drives the audio-jack and Bluetooth readers through static swipe, unplug and link-drop calls on
 * the reader library classes. Each test then checks the script sent to the page, the dialogs and
 * the toasts. error builds the expected getCardInfo error script.
 */
package micros.opera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.syvivia.mobile.android.scra.SyviViaSCRA;

import java.time.Duration;

import IDTech.MSR.uniMag.uniMagReader;
import micros.opera.android.swipe.DummyNoOpSwiper;
import micros.opera.android.swipe.Swiper;
import micros.opera.android.swipe.idtech.UniMagSwiper;
import micros.opera.android.swipe.syvivia.SyviViaSwiper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Card swipes on the audio-jack and the Bluetooth reader. */
public class CardReaderTest extends AppTestBase {

	private static final String GET_CARD_INFO = "{\"functionId\":\"getCardInfo\"}";

	private static String error(String code) {
		return toPageHandler("{\"response\":{\"error\":\"" + code + "\"},\"functionId\":\"getCardInfo\"}");
	}

	private static String shownDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is still returned after it is dismissed, so isShowing is what tells an
		// open swipe dialog from a closed one.
		return dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void audioJackReaderSendsSwipesAndErrorsToThePage() throws Exception {
		start(UniMagSwiper.class);
		String[] cards = {"%B4111111111111111^O'NEIL J^2512?", ";4111111111111111=2512?"};
		for (String card : cards) {
			page(GET_CARD_INFO);
			assertEquals("Swipe card", shownDialogTitle());
			uniMagReader.swipeCard(card);
			idle();
			assertEquals(toPageHandler("{\"response\":{\"trackData\":\"" + card
					+ "\",\"deviceID\":\"UniMag\",\"firmware\":\"\"},\"functionId\":\"getCardInfo\"}"), sentToPage());
			assertEquals(null, shownDialogTitle());
		}
		// Listening ends after each swipe, so a swipe with no pending getCardInfo must leave the
		// page as it was.
		String lastSent = sentToPage();
		uniMagReader.swipeCard(cards[0]);
		idle();
		assertEquals("listening stopped after the swipe", lastSent, sentToPage());

		page(GET_CARD_INFO);
		// The positive button of the swipe dialog acts as Cancel and stops listening.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, shownDialogTitle());
		uniMagReader.swipeCard(cards[0]);
		idle();
		assertEquals("Cancel stopped listening", lastSent, sentToPage());

		page(GET_CARD_INFO);
		uniMagReader.swipeCard("4111 unreadable");
		idle();
		assertEquals(error(Swiper.SwiperCallback.ERR_UNABLE_TO_READ), sentToPage());

		page(GET_CARD_INFO);
		// Advancing the main looper's clock by 20 seconds fires the swipe timeout without a real
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(error(Swiper.SwiperCallback.ERR_SWIPER_TIMEOUT), sentToPage());
		assertEquals("Swipe timed out", shownDialogTitle());
		// On the timeout dialog the positive button starts listening again, so the swipe dialog
		// returns and the next swipe reaches the page.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Swipe card", shownDialogTitle());
		uniMagReader.swipeCard(cards[0]);
		idle();
		assertTrue(sentToPage().contains(cards[0]));

		uniMagReader.unplug();
		idle();
		assertEquals(error(Swiper.SwiperCallback.ERR_SWIPER_DISCONNECTED), sentToPage());
	}

	@Test
	public void bluetoothReaderConnectsSendsSwipesAndReconnects() throws Exception {
		start(SyviViaSwiper.class);
		// With no device chosen yet, start opens the system device picker. The broadcast below
		// then plays the user's choice.
		assertEquals("android.bluetooth.devicepicker.action.LAUNCH",
				shadowOf(activity).getNextStartedActivity().getAction());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Reader 7");
		activity.sendBroadcast(new Intent("android.bluetooth.devicepicker.action.DEVICE_SELECTED")
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		Swiper reader = activity.getSwiper();
		assertTrue(reader.isConnected());
		assertTrue(ShadowToast.showedToast("Connecting to Reader 7"));
		assertEquals("Card reader connected", ShadowToast.getTextOfLatestToast());

		// The Bluetooth reader reports each swipe without a getCardInfo request, and its response
		// carries no deviceID field.
		String[] cards = {"%B4111111111111111^DOE J^2512?;4111111111111111=2512?", "%B5500000000000004^ROE R^2601?"};
		for (String card : cards) {
			SyviViaSCRA.swipeCard(card);
			idle();
			assertEquals(toPageHandler("{\"response\":{\"trackData\":\"" + card
					+ "\",\"firmware\":\"\"},\"functionId\":\"getCardInfo\"}"), sentToPage());
		}
		// This swipe is not passed on, so the page still holds the second card's response.
		SyviViaSCRA.swipeCard("%E?;4111111111111111=2512?");
		idle();
		assertTrue(sentToPage().contains(cards[1]));

		int toasts = ShadowToast.shownToastCount();
		SyviViaSCRA.dropLink();
		idle();
		assertFalse(reader.isConnected());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Card reader disconnected", ShadowToast.getTextOfLatestToast());
		// Reconnection is not immediate: only after a real 2.5-second wait and a drain is the
		// reader connected again and the toast shown.
		Thread.sleep(2500);
		idle();
		assertTrue(reader.isConnected());
		assertEquals("Card reader connected", ShadowToast.getTextOfLatestToast());

		// Storing another reader and cycling pause and resume replaces this one. The old reader
		// must be shut down and must stay disconnected after the same wait.
		store(R.string.pref_swiper_key, DummyNoOpSwiper.class.getName());
		controller.pause().resume();
		idle();
		Thread.sleep(2500);
		idle();
		assertFalse("no reconnect after shutdown", reader.isConnected());
	}
}
