/*
 * Holds the JSON keys and function IDs shared by the Java side of the JavaScript bridge; handlers
 * report these IDs and read or write these keys.
 */
package micros.opera.android.js;

public final class JSConstants{
	/**
	 * JSMessage.createInstance rejects any message lacking this key.
	 */
	public static final String MSG_ATTR_FUNC_ID = "functionId";
	
	public static final String FUNC_ID_CARD_SWIPE_START = "getCardInfo";
	public static final String FUNC_ID_CARD_SWIPE_STOP = "stopListening";
	public static final String FUNC_ID_WORKSTATION_ID = "getWorkstationId";
	public static final String FUNC_ID_EXTERNAL_LINK = "launchInSafari";
	public static final String FUNC_ID_EXTERNAL_WINDOW = "launchInNewWindow";
	
	public static final String EXTERNAL_LINK_DATA = "data";
	public static final String EXTERNAL_LINK_DATA_DESTINATION = "destination";
	
	
	public static final String RESPONSE = "response";
}
