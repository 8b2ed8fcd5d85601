package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 4: the plainest of its family, as DialogType1.
 */
public class DialogType4 extends DialogType1 {

    public DialogType4(Context context) {
        super(context);
    }
}
