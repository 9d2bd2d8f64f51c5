/*
 * Shows an inflated prompt asking whether a web origin may use geolocation and hands the answer to
 * the WebView's callback. show stores the origin and callback, fills in the message and makes the
 * view visible; the share and don't-share buttons lead to respond, which hides the view and
 * invokes the stored callback. bindViews must have run from onFinishInflate before show or
 * respond, since both use the bound child views.
 */
package app.mRelease;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.GeolocationPermissions;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class GeolocationPermissionsPrompt extends RelativeLayout {

    private TextView messageView;
    private Button shareButton;
    private Button dontShareButton;
    private CheckBox rememberCheckBox;
    private GeolocationPermissions.Callback callback;
    private String origin;

    public GeolocationPermissionsPrompt(Context context) {
        this(context, null);
    }

    public GeolocationPermissionsPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the prompt, shows a long toast at the bottom only when "remember" is checked, then
     * reports origin, choice and remember flag to the callback stored by show, so show must come
     * first.
     */
    final void respond(boolean allow) {
        hide();
        boolean remember = rememberCheckBox.isChecked();
        if (remember) {
            Toast t = Toast.makeText(getContext(),
                allow ? R.string.geolocation_permissions_prompt_toast_allowed
                        : R.string.geolocation_permissions_prompt_toast_disallowed,
                Toast.LENGTH_LONG);
            t.setGravity(Gravity.BOTTOM, 0, 0);
            t.show();
        }
        callback.invoke(origin, allow, remember);
    }

    /**
     * Runs from onFinishInflate because the child views can only be found once the layout's
     * children are inflated.
     */
    private void bindViews() {
        messageView = (TextView) findViewById(R.id.message);
        shareButton = (Button) findViewById(R.id.share_button);
        dontShareButton = (Button) findViewById(R.id.dont_share_button);
        rememberCheckBox = (CheckBox) findViewById(R.id.remember);

        shareButton.setOnClickListener(new GeoAllowListener(this));
        dontShareButton.setOnClickListener(new GeoDenyListener(this));
    }

    private void setMessage(CharSequence origin) {
        messageView.setText(String.format(
            getResources().getString(R.string.geolocation_permissions_prompt_message),
            origin));
    }

    public void hide() {
        setVisibility(android.view.View.GONE);
    }

    public void show(String origin, GeolocationPermissions.Callback callback) {
        this.origin = origin;
        this.callback = callback;

        // Drop the "http://" prefix for display.
        String originStripped;
        if ("http".equals(Uri.parse(this.origin).getScheme())) {
            originStripped = this.origin.substring(7);
        } else {
            originStripped = this.origin;
        }
        setMessage(originStripped);

        // The remember box starts checked each time the prompt is shown.
        rememberCheckBox.setChecked(true);
        setVisibility(android.view.View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }
}
