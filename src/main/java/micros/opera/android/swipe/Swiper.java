package micros.opera.android.swipe;

import android.app.Activity;

/**
 * Manager for communicating with the various card reader devices
 * 
 */
public interface Swiper {

	/**
	 * Initialize the swiping device, get ready to read a card
	 */
	public void initialize();

	/**
	 * @return true if the swipe device is receiving power
	 */
	public boolean isConnected();

	/**
	 * Turns on the card reader
	 */
	public void listen();

	/**
	 * Stops listening on your device
	 */
	public void stopListening();

	/**
	 * Disconnects a connected device, putting it into a no-listen state
	 */
	public void shutdown();

	/**
	 * @return an identifier for this swiping device. Must be unique on a per-device basis for registration.
	 */
	public String getWebDeviceId();

	/**
	 * BaseSwiperImpl holds the activity weakly, so this can return null.
	 */
	public Activity getParentActivity();

	/**
	 * This can be null, as DummyNoOpSwiper shows.
	 */
	public SwiperCallback getCallback();
	
	/**
	 * The value tells the server what encryption to expect. BaseSwiperImpl reports None.
	 */
	public VendorEncryptionScheme getEncryptionScheme();
	
	/**
	 * @return A unique identifier that this swiper provides which indicates a particular swiper software implementation.
	 */
	public String getSoftwareId();
	
	public static interface SwiperCallback {

		/**
		 * These codes are passed to onError. Renaming them changes the error text that reaches the
		 * page.
		 */
		public static final String ERR_SWIPER_TIMEOUT = "SWIPE_TIMEOUT";

		public static final String ERR_SWIPER_DISCONNECTED = "SWIPER_DISCONNECTED_ERROR";

		public static final String ERR_UNABLE_TO_READ = "CARD_DATA_ERROR";

		/**
		 * On success, send the track data through the WebViewJavascriptBridge
		 * 
		 * @param cardInfo
		 */
		public abstract void handleTrackData(String cardInfo);

		/**
		 * Sends an error message via the WebViewJavascriptBridge
		 * 
		 * @param error
		 */
		public abstract void onError(String error);

	};
}
