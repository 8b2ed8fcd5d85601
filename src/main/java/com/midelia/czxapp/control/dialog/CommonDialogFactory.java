/*
 * Maps an integer dialog type code to a new ICommonDialog instance, falling back to DialogType1
 * for unknown codes.
 */
package com.midelia.czxapp.control.dialog;

import android.content.Context;

/**
 * 通用组件等待和提示自定义对话框生产工厂
 */
public class CommonDialogFactory {

    /**
     * Codes fall in the groups 1–4, 101–106, 201–203 and 301. Any other value, e.g. 0 or 5, gives
     * the same DialogType1 as code 1. Each call constructs a new dialog.
     */
    public static ICommonDialog createDialogByType(Context context, int dialogType) {
        ICommonDialog dialog;
        switch (dialogType) {
            case 1:
                dialog = new DialogType1(context);
                break;
            case 2:
                dialog = new DialogType2(context);
                break;
            case 3:
                dialog = new DialogType3(context);
                break;
            case 4:
                dialog = new DialogType4(context);
                break;
            case 101:
                dialog = new DialogType101(context);
                break;
            case 102:
                dialog = new DialogType102(context);
                break;
            case 103:
                dialog = new DialogType103(context);
                break;
            case 104:
                dialog = new DialogType104(context);
                break;
            case 105:
                dialog = new DialogType105(context);
                break;
            case 106:
                dialog = new DialogType106(context);
                break;
            case 201:
                dialog = new DialogType201(context);
                break;
            case 202:
                dialog = new DialogType202(context);
                break;
            case 203:
                dialog = new DialogType203(context);
                break;
            case 301:
                dialog = new DialogType301(context);
                break;
            default:
                dialog = new DialogType1(context);
        }
        return dialog;
    }

}
