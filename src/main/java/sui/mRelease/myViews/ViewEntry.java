package sui.mRelease.myViews;

import android.view.View;

public class ViewEntry {
    public View view;
    /**
     * Pairs a view with a row and a column; state starts at 0.
     */
    public int state = 0;
    int row;
    int column;

    public ViewEntry(View view, int row, int column) {
        this.view = view;
        this.row = row;
        this.column = column;
    }
}
