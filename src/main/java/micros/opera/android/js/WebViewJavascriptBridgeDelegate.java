package micros.opera.android.js;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import micros.opera.android.OperaWrapperActivity;
import micros.opera.android.js.handler.MessageHandlerFactory;

import org.json.JSONException;

public class WebViewJavascriptBridgeDelegate {

	/**
	 * Held weakly so the WebView's bridge object does not keep the activity alive. getContext()
	 * returns null once the activity is collected.
	 */
	private WeakReference<OperaWrapperActivity> contextRef;

	public static void prepare(OperaWrapperActivity context, WebView webview) {
		WebViewJavascriptBridgeDelegate delegate = new WebViewJavascriptBridgeDelegate();
		delegate.setContext(context);
		// This name must match, spelling included, the object the injected JS_BRIDGE stub calls.
		webview.addJavascriptInterface(delegate,
				"AndroidWebViewJavascriptBridgeDelagate");
	}

	private void setContext(OperaWrapperActivity context) {
		this.contextRef = new WeakReference<OperaWrapperActivity>(context);
	}

	private OperaWrapperActivity getContext() {
		return this.contextRef.get();
	}

	private WebViewJavascriptBridgeDelegate() {
	}

	/**
	 * This acts as a callback for responding to Javascript messages Some
	 * implementations will require this to do nothing, some will not
	 */
	// won't work without this
	@JavascriptInterface
	public void sendMessage(String message) {
		// The WebView calls this on a background thread, not the UI thread.
		Log.i("OPERA", "JS Message received:" + message);
		try {
			JSMessage jsMessage = JSMessage.createInstance(message);
			// A message is ignored when the factory returns no handler for its ID.
			MessageHandler handler = MessageHandlerFactory.getHandler(getContext(), jsMessage.getFunctionId());
			if (handler != null) {
				handler.handleMessage(jsMessage, getContext());
			}
		} catch (JSONException e) {
			Log.e("OPERA", e.getMessage(), e);
			e.printStackTrace();
		} catch (JSMessage.InvalidMessageException e) {
			Log.e("OPERA", e.getMessage(), e);
			e.printStackTrace();
		}

	}

	public interface MessageHandler {

		/**
		 * @return the function ID related to this handler's message
		 */
		public String getFunctionId();

		/**
		 * Performs the action related to this message
		 * 
		 * @param msg
		 *            the JSON message from the client
		 * @param context
		 *            a reference to the OperaWrapperActivity
		 */
		public void handleMessage(JSMessage msg, OperaWrapperActivity context);
	}

}
