package sui.mRelease.myViews;

import android.view.View;

public class ViewEntry {
    public View view;
    /**
     * Pairs a view with the point its menu was opened at; menuId starts at 0.
     */
    public int menuId = 0;
    int x;
    int y;

    public ViewEntry(View view, int x, int y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }
}
