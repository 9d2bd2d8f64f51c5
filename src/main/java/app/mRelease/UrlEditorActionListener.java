/*
 * Loads the search field's text in a tab and dismisses the suggestions when the keyboard sends
 * search or done, or when Enter is pressed down; it returns true only in those cases, so any other
 * action stays unhandled.
 */
package app.mRelease;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class UrlEditorActionListener implements TextView.OnEditorActionListener {
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		BrowserUtils.log("editorAction:" + v + ", " + actionId + ", " + event);
		boolean result = false;
		// && binds tighter than ||, so the key test applies only to a non-null event that is an
		// Enter key press.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| event != null
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			BrowserSettings.tabManager.loadUrlInTab(
					BrowserViews.searchEditText.getText().toString());
			BrowserViews.contextView.dismiss();
			result = true;
		}
		return result;
	}
}
