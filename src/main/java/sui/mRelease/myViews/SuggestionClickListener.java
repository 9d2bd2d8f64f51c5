package sui.mRelease.myViews;

import android.view.View;

import app.mRelease.Bookmark;
import app.mRelease.VideoFullscreenManager;

class SuggestionClickListener implements View.OnClickListener {
	
	private final Bookmark item;

	SuggestionClickListener(Bookmark item) {
		this.item=item;
	}

	@Override
	public void onClick(View v) {
		VideoFullscreenManager.searchEditText.setText(item.title.trim());
		VideoFullscreenManager.searchEditText.setSelection(item.title.trim().length());
	}
}
