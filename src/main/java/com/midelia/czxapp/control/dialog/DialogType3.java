package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * Dialog for type code 3: the plainest of its family, as DialogType1.
 */
public class DialogType3 extends DialogType1 {

    public DialogType3(Context context) {
        super(context);
    }
}
