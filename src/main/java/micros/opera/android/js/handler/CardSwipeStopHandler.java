/*
 * Handles the stopListening bridge message by telling the activity's current swiper to stop
 * listening for a card.
 */
package micros.opera.android.js.handler;

import micros.opera.android.OperaWrapperActivity;
import micros.opera.android.js.JSConstants;
import micros.opera.android.js.JSMessage;
import micros.opera.android.js.WebViewJavascriptBridgeDelegate;
import micros.opera.android.swipe.Swiper;

public class CardSwipeStopHandler implements WebViewJavascriptBridgeDelegate.MessageHandler {

	@Override
	public void handleMessage(JSMessage msg, OperaWrapperActivity context) {
		// getSwiper() may return null. In that case the stop request is ignored.
		Swiper swiper = context.getSwiper();
		if (swiper != null) {
			// Nothing is sent back to the page from this handler.
			swiper.stopListening();
		}
	}

	@Override
	public String getFunctionId() {
		return JSConstants.FUNC_ID_CARD_SWIPE_STOP;
	}

}
