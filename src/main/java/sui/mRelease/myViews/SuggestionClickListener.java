/*
 * Copies a suggestion's title into the search box when the suggestion is tapped.
 */
package sui.mRelease.myViews;

import android.view.View;

import app.mRelease.Bookmark;
import app.mRelease.BrowserViews;

class SuggestionClickListener implements View.OnClickListener {
	
	private final Bookmark item;

	SuggestionClickListener(Bookmark item) {
		this.item=item;
	}

	@Override
	public void onClick(View v) {
		BrowserViews.searchEditText.setText(item.title.trim());
		// Puts the cursor after the trimmed title, so typing continues at its end.
		BrowserViews.searchEditText.setSelection(item.title.trim().length());
	}
}
