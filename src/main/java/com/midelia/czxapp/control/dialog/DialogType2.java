package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 2: the plainest of its family, as DialogType1.
 */
public class DialogType2 extends DialogType1 {

    public DialogType2(Context context) {
        super(context);
    }
}
