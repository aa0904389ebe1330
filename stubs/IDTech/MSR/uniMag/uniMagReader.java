/*
 * Stand-in for the audio-jack card reader SDK's reader (the reader is a device and is not rebuilt
 * here): no audio, only the reader's states, reported to its listener. swipeCard and unplug play
 * the device's side for a test or a run.
 */
package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class uniMagReader {

	/** The reader that reports to its listener, the one the device is plugged into. */
	private static uniMagReader registered;

	private final uniMagReaderMsg listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String xmlFileNameWithPath;
	private long swipeTimeoutMillis = 20000;
	private boolean waitingForSwipe;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			waitingForSwipe = false;
			listener.onReceiveMsgTimeout("No card was swiped");
		}
	};

	/**
	 * The Context is ignored in this stub, while the SDK's reader needs it to reach the phone's
	 * audio.
	 */
	public uniMagReader(uniMagReaderMsg listener, Context context) {
		this.listener = listener;
	}

	public void setXMLFileNameWithPath(String path) {
		xmlFileNameWithPath = path;
	}

	/** Reads the swipe timeout from the configuration file; false for none or a missing file. */
	public boolean loadingConfigurationXMLFile(boolean updateFromServer) {
		// updateFromServer is ignored here, while the SDK fetches a newer configuration file from
		// its server when it is true.
		if (xmlFileNameWithPath == null || !new File(xmlFileNameWithPath).exists()) {
			return false;
		}
		try {
			String seconds = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(xmlFileNameWithPath))
					.getElementsByTagName("swipeTimeout").item(0).getTextContent();
			swipeTimeoutMillis = Long.parseLong(seconds.trim()) * 1000;
			return true;
		} catch (Exception e) {
			Log.e("uniMag", "Unreadable configuration " + xmlFileNameWithPath, e);
			return false;
		}
	}

	/**
	 * This does nothing in the stub, unlike the SDK, where it turns verbose logging on or off.
	 */
	public void setVerboseLoggingEnable(boolean enable) {
	}

	/** From now on the reader reports to the listener; the device is plugged in. */
	public void registerListen() {
		registered = this;
		listener.onReceiveMsgConnected();
	}

	public void unregisterListen() {
		stopSwipeCard();
		if (registered == this) {
			registered = null;
		}
	}

	/** Asks for a swipe and waits for a card until the swipe timeout. */
	public void startSwipeCard() {
		listener.onReceiveMsgToSwipeCard();
		handler.removeCallbacks(timeout);
		waitingForSwipe = true;
		handler.postDelayed(timeout, swipeTimeoutMillis);
	}

	public void stopSwipeCard() {
		waitingForSwipe = false;
		handler.removeCallbacks(timeout);
	}

	/** The device: a card swiped. Read only while the reader waits for one. */
	public static void swipeCard(String tracks) {
		uniMagReader reader = registered;
		if (reader == null || !reader.waitingForSwipe) {
			return;
		}
		reader.stopSwipeCard();
		if (tracks.length() > 2 && (tracks.startsWith("%") || tracks.startsWith(";"))
				&& tracks.endsWith("?")) {
			reader.listener.onReceiveMsgCardData((byte) 0, tracks.getBytes());
		} else {
			reader.listener.onReceiveMsgFailureInfo(0, "Card data could not be read");
		}
	}

	/** The device: unplugged from the audio jack. */
	public static void unplug() {
		uniMagReader reader = registered;
		if (reader != null) {
			reader.stopSwipeCard();
			reader.listener.onReceiveMsgDisconnected();
		}
	}
}
