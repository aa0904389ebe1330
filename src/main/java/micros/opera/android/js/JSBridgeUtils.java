package micros.opera.android.js;

import android.webkit.WebView;

import org.json.JSONObject;

public class JSBridgeUtils{
	/**
	 * The guard keeps an existing bridge object, so a second injection keeps a handler the page
	 * already set. The jQuery event lets page scripts wait until the bridge exists.
	 */
	private static final String JS_BRIDGE = "(function(){\r\n" + 
			"  if(!window.WebViewJavascriptBridge) {\r\n" + 
			"    window.WebViewJavascriptBridge = {\r\n" + 
			"      ___handler: null,\r\n" + 
			"      setMessageHandler : function(handler) {\r\n" + 
			"        WebViewJavascriptBridge.___handler = handler;\r\n" + 
			"      },\r\n" + 
			"      sendMessage : function(msg) {\r\n" + 
			"         AndroidWebViewJavascriptBridgeDelagate.sendMessage(msg);\r\n" + 
			"      }\r\n" + 
			"    };\r\n" + 
			"  }\r\n" + 
			"if(window.jQuery) {\r\n" + 
			"        jQuery(document).trigger('WebViewJavascriptBridgeReady');\r\n" + 
			"    }})();";
	
	/**
	 * Convenience method to inject the function stubs that will be used to initiate JavaScript to Java commands
	 */
	public static void loadJavascriptBridge(WebView webView){
		executeJavascriptViaUrl(webView, JS_BRIDGE);
	}

	/**
	 * Hands a response to the handler the page set with setMessageHandler, as a quoted JSON string.
	 */
	public static void callMessageHandler(WebView webView, JSONObject response){
		executeJavascriptViaUrl(webView,
				"WebViewJavascriptBridge.___handler(" + JSONObject.quote(response.toString()) + ");");
	}

	/**
	 * This executes JavaScript injected via the load URL param in webview
	 */
	public static void executeJavascriptViaUrl(WebView webView, String javascript){
		// With the javascript: scheme, loadUrl runs the script in the current page instead of
		// navigating away.
		webView.loadUrl("javascript:" + javascript);
	}
}
