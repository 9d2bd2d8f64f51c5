package sui.mRelease.myViews;

import android.view.View;

import app.mRelease.Bookmark;
import app.mRelease.MainLayoutViews;

class SuggestionClickListener implements View.OnClickListener {
	
	private final Bookmark item;

	SuggestionClickListener(Bookmark item) {
		this.item=item;
	}

	@Override
	public void onClick(View v) {
		MainLayoutViews.searchEditText.setText(item.title.trim());
		MainLayoutViews.searchEditText.setSelection(item.title.trim().length());
	}
}
