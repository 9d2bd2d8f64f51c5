package sui.mRelease.myViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.mRelease.Bookmark;

/**
 * Adapter that builds a row view for each bookmark.
 */
public class NodeAdapter extends ArrayAdapter<Bookmark> {

    private ArrayList items;


    public NodeAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        // Keeps the same list that was passed to the superclass, so changes to it show in both.
        this.items = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every position gets its own row; a recycled view would still show an earlier bookmark.
        return ContextView.buildRow((Bookmark) items.get(position));
    }


}
