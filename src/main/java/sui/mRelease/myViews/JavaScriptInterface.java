/*
 * Its methods are annotated so that a WebView can expose them to page scripts. Each method logs
 * the call and forwards the command, parsed as an integer, to StartPageBuilder.
 */
package sui.mRelease.myViews;

import android.webkit.JavascriptInterface;

import app.mRelease.BrowserUtils;
import app.mRelease.StartPageBuilder;

public class JavaScriptInterface {

	@JavascriptInterface
	public void processCommand(String cmd) {
		BrowserUtils.log("processCommand:" + cmd);
		// cmd must be a decimal integer string; anything else throws NumberFormatException out of
		// the call.
		StartPageBuilder.sendCommand(Integer.parseInt(cmd));
	}

	@JavascriptInterface
	public void processCommand(String cmd, String args) {
		BrowserUtils.log("processCommand:" + cmd + ", " + (args == null ? "null"
				: args));
		StartPageBuilder.postCommand(Integer.parseInt(cmd), args);
	}
}
