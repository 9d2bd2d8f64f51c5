/*
 * Shows a ColorWheelView as the whole content of a dialog titled "Pick a Color"; onCreate builds
 * the wheel from the dialog's context, a ColorDialogListener constructed over this dialog, and
 * selectedColor.
 */
package sui.mRelease.myViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class ColorDialog extends Dialog {
    private int selectedColor;
    ColorSelectListener colorListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorDialogListener onSelect =new ColorDialogListener(this);
        ColorWheelView colorChooser = new ColorWheelView(getContext(),
                onSelect, selectedColor);
        setContentView(colorChooser);
        setTitle("Pick a Color");
    }
    protected ColorDialog(Context context){
        super(context);
    }
}
