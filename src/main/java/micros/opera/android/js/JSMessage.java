package micros.opera.android.js;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps incoming messages from the Javascript
 * 
 */
public class JSMessage extends JSONObject {

	private JSMessage(String jsonMsg) throws JSONException {
		super(jsonMsg);
	}

	/**
	 * Returns null instead of throwing if the value cannot be read.
	 */
	public String getFunctionId() {
		String functionId = null;
		try {
			functionId = getString(JSConstants.MSG_ATTR_FUNC_ID);
		} catch (JSONException e) {
			// will happen if we get some messages we don't understand
		}
		return functionId;
	}

	/**
	 * This is the only way to build a message. Malformed JSON throws JSONException, and JSON
	 * without functionId throws InvalidMessageException.
	 */
	public static JSMessage createInstance(String msg) throws JSONException,
			InvalidMessageException {
		JSMessage jsonObj = new JSMessage(msg);
		if (!jsonObj.has(JSConstants.MSG_ATTR_FUNC_ID)) {
			throw new InvalidMessageException();
		}
		return jsonObj;
	}

	public static class InvalidMessageException extends Exception {};
}
