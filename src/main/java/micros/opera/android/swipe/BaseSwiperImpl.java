package micros.opera.android.swipe;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class BaseSwiperImpl implements Swiper {

	/**
	 * Held weakly so the swiper does not keep the activity alive. getParentActivity() can then
	 * return null.
	 */
	private WeakReference<Activity> parentActivityRef;

	private SwiperCallback currentCallback;

	/**
	 * Base for Swiper, handles some calls which are generic to all Swipers and should only need
	 * to be implemented under very rare circumstances.
	 * 
	 * @param parentActivity a reference to the activity which this class will be using as its context
	 */
	public BaseSwiperImpl(Activity parentActivity, SwiperCallback callback) {
		this.parentActivityRef = new WeakReference<Activity>(parentActivity);
		this.currentCallback = callback;
	}

	/* (non-Javadoc)
	 * @see micros.opera.android.swipe.Swiper#getParentActivity()
	 */
	public Activity getParentActivity() {
		return parentActivityRef.get();
	}

	/* (non-Javadoc)
	 * @see micros.opera.android.swipe.Swiper#listen()
	 */
	public void listen() {
		// Only logs. Subclasses that drive a real device override this.
		Log.i("OPERA", "Listen called");
	}

	/* (non-Javadoc)
	 * @see micros.opera.android.swipe.Swiper#getCallback()
	 */
	public SwiperCallback getCallback() {
		return currentCallback;
	}
	
	/**
	 * Defaults to no vendor encryption and an empty software ID. Readers that encrypt override
	 * both.
	 */
	public VendorEncryptionScheme getEncryptionScheme(){
		return VendorEncryptionScheme.None;
	}
	
	public String getSoftwareId(){
		return "";
	}
}
