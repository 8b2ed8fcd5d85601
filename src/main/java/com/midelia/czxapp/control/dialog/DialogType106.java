package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 106: the plainest of its family, as DialogType101.
 */
public class DialogType106 extends DialogType101 {

    public DialogType106(Context context) {
        super(context);
    }
}
