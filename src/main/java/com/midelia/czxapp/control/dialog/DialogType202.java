package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 202: the plainest of its family, as DialogType201.
 */
public class DialogType202 extends DialogType201 {

    public DialogType202(Context context) {
        super(context);
    }
}
