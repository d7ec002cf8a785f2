/*
 * Turns a radio group selection into a suggested number and writes it into the paired text box
 * found in the renderer's item list, but only when the box's current value is more than 2 away
 * from the suggestion.
 */
package com.telvovo;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Acts only on groups whose tag contains "_field". The value box carries the same tag with
 * "_fieldn", for example "a_field" pairs with "a_fieldn".
 */
public final class RadioCheckListener  implements RadioGroup.OnCheckedChangeListener {
    public final ServicePageRenderer renderer;
    public final RadioGroup radioGroup;


    public RadioCheckListener(ServicePageRenderer renderer, RadioGroup radioGroup) {
        this.renderer = renderer;
        this.radioGroup = radioGroup;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        int checkedButtonId = this.radioGroup.getCheckedRadioButtonId();
        View checkedButton = radioGroup.findViewById(checkedButtonId);
        int checkedIndex = radioGroup.indexOfChild(checkedButton);
        String tag = this.radioGroup.getTag().toString();
        if (tag.indexOf("_field") < 0)
            return;

        // value suggested for each of the first four options
        int n = 0;

        // Positions 0 to 3 give 20, 17, 14 and 11, falling by 3 each step. Any other position,
        // including -1 from indexOfChild, leaves n at 0.
        switch (checkedIndex) {
            case 0:
                n = 20;
                break;
            case 1:
                n = 17;
                break;
            case 2:
                n = 14;
                break;
            case 3:
                n = 11;
                break;
        }
        EditText valueText = (EditText) renderer.activity.itemList.findViewWithTag(tag.replace("_field", "_fieldn"));

        if (valueText != null) {
            String current = valueText.getText().toString();
            int currentValue = 0;
            if (!current.equals("")) {
                currentValue = Integer.parseInt(current);
            }

            // Empty text counts as 0. For example, with option 1 (17), a box holding 15 or 19 is
            // kept, while 14 or 20 is replaced by 17.
            if (Math.abs(n - currentValue) > 2)
                valueText.setText(n + "");
        }



    }
}
