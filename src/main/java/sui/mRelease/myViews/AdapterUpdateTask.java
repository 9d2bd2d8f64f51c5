/*
 * Swaps the list view's adapter for one built from the cached suggestion list under key, but only
 * while the list is shown.
 */
package sui.mRelease.myViews;

import java.util.ArrayList;

class AdapterUpdateTask implements Runnable {

	final ContextView contextView;
	private final String key;

	AdapterUpdateTask(ContextView contextView, String key) {
		this.contextView = contextView;
		this.key = key;
	}

	@Override
	public void run() {
		if (contextView.isListShown()) {
			// The cache value is cast to a raw ArrayList, and -1 is passed as NodeAdapter's second
			// argument.
			NodeAdapter adapter = new NodeAdapter(contextView.getContext(), -1, (ArrayList) contextView.cache.get(key));
			contextView.listView.setAdapter(adapter);
		}
	}

}
