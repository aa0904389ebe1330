/*
 * Keeps ExternalLinkHandler's behaviour but answers to the launchInNewWindow function ID.
 */
package micros.opera.android.js.handler;

import micros.opera.android.js.JSConstants;

public class ExternalWindowHandler extends ExternalLinkHandler {

	@Override
	public String getFunctionId() {
		return JSConstants.FUNC_ID_EXTERNAL_WINDOW;
	}

}
