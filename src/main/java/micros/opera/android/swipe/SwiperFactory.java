/*
 * Reads the reader class name from the default shared preferences and builds it by reflection,
 * passing the activity and callback on. The result is never null, because every path that does not
 * build the stored class ends in the no-op swiper.
 */
package micros.opera.android.swipe;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import micros.opera.android.R;

/**
 * Builds the swiper whose class name the settings store under pref_swiper_key.
 */
public class SwiperFactory {

	/**
	 * @return the stored swiper, built through its (Activity, SwiperCallback) constructor, or a
	 *         DummyNoOpSwiper when none is stored or it can't be built
	 */
	public static Swiper createInstance(Activity activity, Swiper.SwiperCallback callback) {
		String className = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(activity.getString(R.string.pref_swiper_key), null);
		if (className != null) {
			try {
				// getConstructor finds only public constructors, so a class without a public
				// (Activity, SwiperCallback) constructor also falls back to the no-op swiper.
				return Class.forName(className).asSubclass(Swiper.class)
						.getConstructor(Activity.class, Swiper.SwiperCallback.class)
						.newInstance(activity, callback);
			} catch (Exception e) {
				Log.e("OPERA", "Swiper " + className + " can't be built", e);
			}
		}
		return new DummyNoOpSwiper(activity);
	}
}
