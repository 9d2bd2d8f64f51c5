/*
 * Holds the data for one list row (icon, texts, switch and enabled state) and copies it into a row
 * layout in bind. Bind also tags the layout and its switch with this item so listeners can get the
 * item back, and keeps the layout so later icon changes reach the shown row.
 */
package sui.mRelease.myViews;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.mRelease.BrowserViews;

/**
 * General holder object with minimum items to bind correspondent xml element
 */
public class RowItem {

    /**
     * Last layout given to bind; null until bind has run.
     */
    private LinearLayout layout;
    private boolean enabled=true;
    public String title,subtitle,detail,hint;
    public boolean hasSubtitle, hasSwitch, checked;
    public Drawable icon;

    public int iconResource;
    public int key;

    /**
     * The order argument becomes key, the value SwitchCheckListener reports as the position;
     * enabled stays true.
     */
    public RowItem(int iconResource, int order, String title, boolean hasSubtitle, String subtitle, boolean hasSwitch, boolean checked) {
        this.key = order;
        this.iconResource = iconResource;
        this.title = title;
        this.subtitle = subtitle;
        this.hasSubtitle = hasSubtitle;
        this.hasSwitch = hasSwitch;
        this.checked = checked;
    }
    /**
     * A non-null drawable here takes precedence over iconResource in bind.
     */
    public RowItem(Drawable icon, int order, String title, boolean hasSubtitle, String subtitle, boolean hasSwitch, boolean checked) {
        this.key = order;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.hasSubtitle = hasSubtitle;
        this.hasSwitch = hasSwitch;
        this.checked = checked;
    }

    /**
     * Writes straight into the bound layout, so bind must have run first.
     */
    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
        BrowserViews.getIconView(layout).setImageResource(iconResource);
    }

    /**
     * Only constructor that sets enabled; the other two leave it true.
     */
    public RowItem(boolean enabled, int iconResource, int order, String title, boolean hasSubtitle, String subtitle, boolean hasSwitch, boolean checked) {
        this.key = order;
        this.iconResource = iconResource;
        this.title = title;
        this.subtitle = subtitle;
        this.hasSubtitle = hasSubtitle;
        this.hasSwitch = hasSwitch;
        this.checked = checked;
        this.enabled = enabled;
    }

    public void bind(LinearLayout v) {


        layout = v;

        ImageView iconView = BrowserViews.getIconView(v);
        // For example, an item built with a drawable shows that drawable even if setIconResource
        // later changes iconResource and the layout is bound again.
        if (this.icon != null)
            iconView.setImageDrawable(this.icon);
        else
            iconView.setImageResource(iconResource);

        BrowserViews.getTitleView(v).setText(title);
        TextView subtitleView = BrowserViews.getSubtitleView(v);
        subtitleView.setText(this.subtitle);
        subtitleView.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
        Switch swt = BrowserViews.getSwitch(v);
        swt.setChecked(checked);
        swt.setVisibility(hasSwitch ? View.VISIBLE : View.GONE);
        // Both tags point at this item; SwitchCheckListener reads the one on the switch's parent
        // layout.
        swt.setTag(this);

        v.setTag(this);
        // a clickable disabled row swallows the click before the list sees it
        v.setClickable(!enabled);
        // Disabled rows are drawn at half opacity.
        v.setAlpha(enabled?1.0f:0.5f);
    }

}
