package app.mRelease;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * On focus, shows the keyboard and suggestions, starting from an empty query when text is selected
 * or the field is empty. On blur, a set searchFocusCleared flag keeps the keyboard up once and is then
 * cleared.
 */
class UrlFocusListener implements View.OnFocusChangeListener {
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) BrowserSettings.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(BrowserViews.searchEditText, InputMethodManager.SHOW_IMPLICIT);
			if (BrowserViews.searchEditText.getSelectionEnd() - BrowserViews.searchEditText.getSelectionStart() > 0
					|| BrowserViews.searchEditText.getText().length() == 0) {
				BrowserViews.contextView.requestItems("", BrowserSettings.tabManager.getCurrentUrl());
			} else {
				BrowserViews.contextView.requestItems(BrowserViews.searchEditText.getText().toString(), BrowserSettings.tabManager.getCurrentUrl());
			}
		} else {
			BrowserViews.contextView.dismiss();
			if (AppState.searchFocusCleared) {
				AppState.searchFocusCleared = false;
			} else {
				InputMethodManager imm = (InputMethodManager) BrowserSettings.activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(BrowserViews.searchEditText.getWindowToken(), 0);
			}
		}
	}
}
