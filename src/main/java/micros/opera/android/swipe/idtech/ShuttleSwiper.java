package micros.opera.android.swipe.idtech;

import android.app.Activity;

import micros.opera.android.swipe.Swiper;

/**
 * 
 * The Class ShuttleSwiper.
 * <p>
 * Inheriting from UniMagSwiper.
 * 
 */
public class ShuttleSwiper extends UniMagSwiper {

    /**
     * Instantiates a new shuttle swiper.
     * 
     * @param parentActivity
     *            the parent activity
     * @param callback
     *            the callback
     */
    public ShuttleSwiper(Activity parentActivity, Swiper.SwiperCallback callback) {
        // Adds no behaviour of its own; reader setup and event handling all come from
        // UniMagSwiper.
        super(parentActivity, callback);
    }
}
