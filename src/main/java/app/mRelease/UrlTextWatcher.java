/*
 * Requests suggestions for the URL field's new text on each change, unless the field's tag is null
 * or TRUE. After every change the tag is set to FALSE, so setting it to TRUE before an edit
 * suppresses the request for just that one change.
 */
package app.mRelease;

import android.text.Editable;
import android.text.TextWatcher;

class UrlTextWatcher implements TextWatcher {
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		BrowserUtils.log("tag onTextChanged:" + s);
		if (BrowserViews.searchEditText.getTag() == null
				|| Boolean.TRUE.equals(BrowserViews.searchEditText.getTag())) {
			BrowserUtils.log("tag null?"
					+ (BrowserViews.searchEditText.getTag() == null) + ", "
					+ Boolean.TRUE.equals(BrowserViews.searchEditText.getTag()));
		} else {
			BrowserViews.contextView.requestItems(s.toString(), BrowserSettings.tabManager.getCurrentUrl());
		}
		BrowserViews.searchEditText.setTag(Boolean.FALSE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
