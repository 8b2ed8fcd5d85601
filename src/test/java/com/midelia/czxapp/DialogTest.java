/*
 * Checks the dialogs built by CommonDialogFactory: types 1 and 201 close on cancel even when the
 * caller's handler does nothing, type 101 shows its title and content and runs the caller's ok
 * handler while staying open, and an unknown type gives a DialogType1. Each check reads the dialog
 * shown last through ShadowDialog, so button always finds views in the dialog most recently
 * opened.
 */
package com.midelia.czxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.DialogType1;
import com.midelia.czxapp.control.dialog.ICommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * A plain Activity hosts the dialogs; JUnit makes a new test instance, and so a new host, for
     * each test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static View button(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void cancelClosesEvenWithAnEmptyHandler() {
        // The same cancel check runs for both dialog types in turn.
        for (int type : new int[]{1, 201}) {
            ICommonDialog dialog = CommonDialogFactory.createDialogByType(activity, type);
            dialog.setCancelBtn("取消", new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            dialog.show();
            // Kept before the click so the dialog can still be checked once it has closed.
            Dialog shown = ShadowDialog.getLatestDialog();
            button(R.id.common_dialog_cancel_btn).performClick();
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void okRunsTheCallersHandlerWithTheTexts() {
        final int[] clicks = {0};
        ICommonDialog dialog = CommonDialogFactory.createDialogByType(activity, 101);
        dialog.setTitleText("操作提示");
        dialog.setContentText("请输入手机号");
        dialog.setOkBtn("确定", new View.OnClickListener() {
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        dialog.show();
        assertEquals("操作提示", ((android.widget.TextView) button(R.id.common_dialog_title_text)).getText().toString());
        assertEquals("请输入手机号", ((android.widget.TextView) button(R.id.common_dialog_content_text)).getText().toString());
        button(R.id.common_dialog_ok_btn).performClick();
        assertEquals(1, clicks[0]);
        // Ok does not close the dialog by itself: with a handler that only counts, it is still
        // showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownTypeFallsBackToTypeOne() {
        // Type 0 is not one the factory knows, and it gives a DialogType1.
        assertTrue(CommonDialogFactory.createDialogByType(activity, 0) instanceof DialogType1);
    }
}
