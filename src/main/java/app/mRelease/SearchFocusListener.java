/*
 * On dismiss, records in AppState that search focus was cleared and removes focus from the search
 * field.
 */
package app.mRelease;

import sui.mRelease.myViews.SimpleCallback;

class SearchFocusListener implements SimpleCallback {
    SearchFocusListener() {
    }

    @Override
    public void onDismiss() {
        AppState.searchFocusCleared = true;
        BrowserViews.searchEditText.clearFocus();
    }
}
