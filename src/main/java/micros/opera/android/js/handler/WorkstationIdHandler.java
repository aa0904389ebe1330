package micros.opera.android.js.handler;

import micros.opera.android.OperaWrapperActivity;
import micros.opera.android.js.JSConstants;
import micros.opera.android.js.JSMessage;
import micros.opera.android.js.WebViewJavascriptBridgeDelegate;

/**
 * getWorkstationId messages still resolve to a handler, but handling them has no effect.
 */
public class WorkstationIdHandler implements WebViewJavascriptBridgeDelegate.MessageHandler {

	@Override
	public String getFunctionId() {
		return JSConstants.FUNC_ID_WORKSTATION_ID;
	}

	@Override
	public void handleMessage(final JSMessage msg, OperaWrapperActivity context) {
		// no response is sent for this message
	}

}
