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
			imm.showSoftInput(VideoFullscreenManager.searchEditText, InputMethodManager.SHOW_IMPLICIT);
			if (VideoFullscreenManager.searchEditText.getSelectionEnd() - VideoFullscreenManager.searchEditText.getSelectionStart() > 0
					|| VideoFullscreenManager.searchEditText.getText().length() == 0) {
				VideoFullscreenManager.contextView.requestItems("", BrowserSettings.tabManager.getCurrentUrl());
			} else {
				VideoFullscreenManager.contextView.requestItems(VideoFullscreenManager.searchEditText.getText().toString(), BrowserSettings.tabManager.getCurrentUrl());
			}
		} else {
			VideoFullscreenManager.contextView.dismiss();
			if (AppState.searchFocusCleared) {
				AppState.searchFocusCleared = false;
			} else {
				InputMethodManager imm = (InputMethodManager) BrowserSettings.activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(VideoFullscreenManager.searchEditText.getWindowToken(), 0);
			}
		}
	}
}
