package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 105: the plainest of its family, as DialogType101.
 */
public class DialogType105 extends DialogType101 {

    public DialogType105(Context context) {
        super(context);
    }
}
