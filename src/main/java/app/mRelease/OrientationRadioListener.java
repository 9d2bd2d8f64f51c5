/*
 * On any change in the group, looks up both radio buttons in the activity and shows a toast for
 * each one that is checked.
 */
package app.mRelease;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class OrientationRadioListener implements RadioGroup.OnCheckedChangeListener {

    OrientationRadioListener() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (((RadioButton) BrowserSettings.activity.findViewById(R.id.radioLandscape)).isChecked()) {
            BrowserUtils.showErrorToast("land");
        }
        if (((RadioButton) BrowserSettings.activity.findViewById(R.id.radioPortrait)).isChecked()) {
            BrowserUtils.showErrorToast("port");
        }
    }
}
