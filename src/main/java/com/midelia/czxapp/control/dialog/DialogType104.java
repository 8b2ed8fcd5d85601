package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 104: the plainest of its family, as DialogType101.
 */
public class DialogType104 extends DialogType101 {

    public DialogType104(Context context) {
        super(context);
    }
}
