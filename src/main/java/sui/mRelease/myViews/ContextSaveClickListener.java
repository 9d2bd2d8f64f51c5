/*
 * Opens the tapped suggestion row in a tab, records it as a query in the bookmark manager, and
 * closes the context view.
 */
package sui.mRelease.myViews;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mRelease.BookmarkManager;
import app.mRelease.BrowserUtils;

class ContextSaveClickListener implements AdapterView.OnItemClickListener {

	final ContextView contextView;
	
	ContextSaveClickListener(ContextView contextView) {
		this.contextView=contextView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the first TextView of the second child of the row's first child as the title; this
		// depends on that exact row layout.
		String title=((TextView)((ViewGroup)((ViewGroup)((LinearLayout)view)
				.getChildAt(0))
				.getChildAt(1))
				.getChildAt(0))
				.getText().toString();
		// The URL is the sibling TextView at index 1 in the same inner group.
		String url=((TextView)((ViewGroup)((ViewGroup)((LinearLayout)view)
				.getChildAt(0))
				.getChildAt(1))
				.getChildAt(1))
				.getText().toString();
		if(!TextUtils.isEmpty(url)){
			BrowserUtils.tabs.loadUrlInTab(url);
		}else{
			BrowserUtils.tabs.loadUrlInTab(title);
		}
		BookmarkManager.getInstance(contextView.getContext()).addQuery(title,url,true);
		contextView.dismiss();
	}

}
