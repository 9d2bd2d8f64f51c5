/*
 * Passes a row switch's change to every CheckListener registered on the adapter, using the row
 * item's key as the position, then stores the new state in the item.
 */
package sui.mRelease.myViews;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.mRelease.BrowserUtils;
import app.mRelease.BrowserViews;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RowAdapter adapter;

    SwitchCheckListener(RowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        LinearLayout p = (LinearLayout) buttonView.getParent();
        // The parent row's tag is the RowItem set by bind, so listeners get its key rather than
        // the list position.
        RowItem tag = (RowItem) p.getTag();

        for (CheckListener cr : adapter.listeners) {
            BrowserUtils.log("switched:" + tag.title + isChecked);
            cr.onItemChecked(buttonView, tag.key, isChecked);
        }
        // Set after the listeners run, so during their callbacks tag.checked still holds the old
        // value.
        tag.checked = isChecked;
        BrowserUtils.log("switch: " + tag.title + isChecked + BrowserViews.getTitleView((LinearLayout) buttonView.getParent()).getText());
    }
}
