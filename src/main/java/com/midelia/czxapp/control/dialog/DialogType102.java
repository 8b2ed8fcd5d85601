package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 102: the plainest of its family, as DialogType101.
 */
public class DialogType102 extends DialogType101 {

    public DialogType102(Context context) {
        super(context);
    }
}
