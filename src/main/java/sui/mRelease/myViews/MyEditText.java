/*
 * An EditText that tells its registered callbacks when Back is pressed, seeing the key in
 * onKeyPreIme before any input method handles it.
 */
package sui.mRelease.myViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;

import app.mRelease.BrowserUtils;

public class MyEditText extends EditText {
	private ArrayList<SimpleCallback> backKeyListeners = new ArrayList<SimpleCallback>();

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the DOWN half of a press notifies, so each Back press fires the callbacks once. The
		// event is still passed to the superclass, so normal Back handling is not blocked.
		if (keyCode == KeyEvent.KEYCODE_BACK && event != null
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BrowserUtils.log(keyCode + ", " + event);
			for (SimpleCallback cb : backKeyListeners) {
				cb.onDismiss();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnBackKeyListener(SimpleCallback cb) {
		// Despite the setter name, this adds rather than replaces, and a callback equal to one
		// already held is skipped.
		if (!backKeyListeners.contains(cb)) {
			backKeyListeners.add(cb);
		}
	}
}
