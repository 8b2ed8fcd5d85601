package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 103: the plainest of its family, as DialogType101.
 */
public class DialogType103 extends DialogType101 {

    public DialogType103(Context context) {
        super(context);
    }
}
