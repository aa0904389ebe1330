package micros.opera.android.js.handler;

import micros.opera.android.OperaWrapperActivity;
import micros.opera.android.js.JSConstants;
import micros.opera.android.js.JSMessage;
import micros.opera.android.js.WebViewJavascriptBridgeDelegate;

public class CardSwipeStopHandler implements WebViewJavascriptBridgeDelegate.MessageHandler {

	@Override
	public void handleMessage(JSMessage msg, OperaWrapperActivity context) {
		// The activity must already have a swiper, because the result is used without a null
		// check.
		context.getSwiper().stopListening();
	}

	@Override
	public String getFunctionId() {
		return JSConstants.FUNC_ID_CARD_SWIPE_STOP;
	}

}
