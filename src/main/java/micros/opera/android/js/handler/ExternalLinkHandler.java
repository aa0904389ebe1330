/*
 * Reads a destination from a bridge message and, on the UI thread, sends a path ending in .pdf to
 * the activity's downloadPDF or starts an ACTION_VIEW intent for it. A message without a data
 * object or a destination is logged and dropped before any thread switch.
 */
package micros.opera.android.js.handler;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import micros.opera.android.OperaWrapperActivity;
import micros.opera.android.js.JSConstants;
import micros.opera.android.js.JSMessage;
import micros.opera.android.js.WebViewJavascriptBridgeDelegate;

import org.json.JSONObject;

/**
 * Opens the message's data.destination outside the app. A PDF is downloaded and opened by the
 * activity instead.
 */
public class ExternalLinkHandler implements WebViewJavascriptBridgeDelegate.MessageHandler {

	@Override
	public String getFunctionId() {
		return JSConstants.FUNC_ID_EXTERNAL_LINK;
	}

	@Override
	public void handleMessage(JSMessage msg, final OperaWrapperActivity context) {
		JSONObject data = msg.optJSONObject(JSConstants.EXTERNAL_LINK_DATA);
		// The null fallback keeps a missing key as null, so the single check below covers a
		// missing data object and a missing destination alike.
		final String destination = data == null ? null
				: data.optString(JSConstants.EXTERNAL_LINK_DATA_DESTINATION, null);
		if (destination == null) {
			Log.e("OPERA", "No destination in message: " + msg);
			return;
		}
		final Uri uri = Uri.parse(destination);
		// The bridge calls handlers off the UI thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String path = uri.getPath();
				if (path != null && path.endsWith(".pdf")) {
					context.downloadPDF(destination);
				} else {
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});
	}

}
