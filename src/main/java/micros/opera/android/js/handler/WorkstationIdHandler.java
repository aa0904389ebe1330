/*
 * Reads the saved workstation ID and passes it to the handler the page registered with
 * setMessageHandler.
 */
package micros.opera.android.js.handler;

import android.preference.PreferenceManager;

import micros.opera.android.OperaWrapperActivity;
import micros.opera.android.R;
import micros.opera.android.js.JSBridgeUtils;
import micros.opera.android.js.JSConstants;
import micros.opera.android.js.JSMessage;
import micros.opera.android.js.WebViewJavascriptBridgeDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers getWorkstationId messages with the workstation ID from the settings.
 */
public class WorkstationIdHandler implements WebViewJavascriptBridgeDelegate.MessageHandler {

	@Override
	public String getFunctionId() {
		return JSConstants.FUNC_ID_WORKSTATION_ID;
	}

	@Override
	public void handleMessage(final JSMessage msg, final OperaWrapperActivity context) {
		// Bridge calls arrive off the UI thread, and WebView calls such as loadUrl must run on it.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject fullResponse = new JSONObject();
				JSONObject response = new JSONObject();
				try {
					// If the preference was never set, getString returns null, and put with a null
					// value removes the key, so the reply carries an empty response object.
					response.put("workstationId", PreferenceManager.getDefaultSharedPreferences(context)
							.getString(context.getString(R.string.pref_workstation_id_key), null));
					fullResponse.put(JSConstants.RESPONSE, response);
					// Reply shape is {response: {workstationId: ...}, functionId:
					// "getWorkstationId"}, so the page can tell replies apart.
					fullResponse.put(JSConstants.MSG_ATTR_FUNC_ID, msg.getFunctionId());
				} catch (JSONException e) {
					// On a JSON failure the partly built object is still sent.
					e.printStackTrace();
				}
				JSBridgeUtils.callMessageHandler(context.getWebView(), fullResponse);
			}
		});
	}

}
