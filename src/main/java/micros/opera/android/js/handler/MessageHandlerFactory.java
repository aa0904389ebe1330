/*
 * Resolves a bridge function ID by instantiating, in array order, each class listed in the
 * message_handler_classes resource through its no-argument constructor and returning the first
 * whose ID matches. Every lookup builds fresh instances, and a class that fails to load, cast or
 * construct is logged and skipped.
 */
package micros.opera.android.js.handler;

import android.util.Log;

import micros.opera.android.OperaWrapperActivity;
import micros.opera.android.R;
import micros.opera.android.js.WebViewJavascriptBridgeDelegate.MessageHandler;

/**
 * Finds the handler for a function ID among the classes named in message_handler_classes.
 */
public class MessageHandlerFactory {

	/**
	 * @return the handler whose getFunctionId() equals functionId, or null when none does
	 */
	public static MessageHandler getHandler(OperaWrapperActivity context, String functionId) {
		for (String className : context.getResources().getStringArray(R.array.message_handler_classes)) {
			try {
				MessageHandler handler = Class.forName(className).asSubclass(MessageHandler.class)
						.getDeclaredConstructor().newInstance();
				if (handler.getFunctionId().equals(functionId)) {
					return handler;
				}
			} catch (Exception e) {
				Log.e("OPERA", "Message handler " + className + " can't be built", e);
			}
		}
		Log.i("OPERA", "No handler for function ID " + functionId);
		return null;
	}
}
