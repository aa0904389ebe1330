package micros.opera.android.swipe;

import android.app.Activity;

public class DummyNoOpSwiper extends BaseSwiperImpl {

	/**
	 * Swiper that does nothing and reports itself as not connected.
	 * 
	 * @param parentActivity a reference to the activity which this class will be using as its context
	 */
	public DummyNoOpSwiper(Activity parentActivity) {
		// The callback is null, so getCallback() always returns null for this swiper.
		super(parentActivity, null);
	}

	public void stopListening() {
	}

	public void initialize() {
	}

	public boolean isConnected() {
		return false;
	}

	public void shutdown() {
	}

	/* (non-Javadoc)
	 * @see micros.opera.android.swipe.Swiper#getWebDeviceId()
	 */
	public String getWebDeviceId() {
		// There is no device and so no ID. Callers must accept null.
		return null;
	}
	
}
