package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 203: the plainest of its family, as DialogType201.
 */
public class DialogType203 extends DialogType201 {

    public DialogType203(Context context) {
        super(context);
    }
}
