package sui.mRelease.myViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.mRelease.BrowserViews;

/**
 * Adapter for row items; rows with a switch notify the registered check listeners.
 */
public class RowAdapter extends ArrayAdapter<RowItem> {

    ArrayList<CheckListener> listeners = new ArrayList<>();
    private ArrayList<RowItem> items;


    public RowAdapter(Context context, int textViewResourceId, ArrayList<RowItem> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
    }

    public void addListener(CheckListener listener) {
        // Duplicate listeners are ignored, so each one is notified once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout v = (LinearLayout) convertView;
        final RowItem o = items.get(position);

        // Rows with a switch never reuse a recycled view; only plain rows are rebound onto
        // convertView.
        if (v == null || o.hasSwitch)
            v = BrowserViews.createListItem();
        // A recycled switch row's listener would report bind's setChecked for the wrong item.
        BrowserViews.getSwitch(v).setOnCheckedChangeListener(null);
        o.bind(v);
        // The listener is set after bind, so bind's setChecked on this view does not reach this
        // listener.
        if (o.hasSwitch)
            BrowserViews.getSwitch(v).setOnCheckedChangeListener(new SwitchCheckListener(this));


        return v;
    }


}
