/*
 * Robolectric tests of sign-in: the start screen routes by the member stored in the app's
 * czxapp.db, sign-in uses an SMS code, and WeChat sign-in goes through WXEntryActivity. welcome
 * writes a stored member before the start screen runs, and storedMobile reads the stored mobile
 * back afterwards. Checks go through the test server's records of SMS codes and app logs, and
 * through the dialogs, toasts and started activities the screens leave.
 */
package com.midelia.czxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.midelia.czxapp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignInTest extends AppTest {

    /**
     * Returns the mobile from the first userinfo row, or null when the table has no rows.
     */
    private static String storedMobile(Activity a) {
        SQLiteDatabase db = a.openOrCreateDatabase("czxapp.db", 0, null);
        Cursor c = db.rawQuery("SELECT mobile FROM userinfo", null);
        String mobile = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return mobile;
    }

    /** Opens the start screen, with a member stored from an earlier run when mobile is given. */
    private static WeclomeActivity welcome(String memberId, String mobile) {
        // With a mobile given, creates the userinfo table and stores one member, as an earlier run
        // would have.
        if (mobile != null) {
            SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("czxapp.db", 0, null);
            db.execSQL("create table userinfo ( member_id VARCHAR,nick_name VARCHAR,real_name VARCHAR,head_img VARCHAR,mobile VARCHAR,sex int,isfrozen int)");
            db.execSQL("INSERT INTO userinfo VALUES (?, '', '', '', ?, 0, 0)", new Object[]{memberId, mobile});
            db.close();
        }
        WeclomeActivity a = start(WeclomeActivity.class, null);
        // Two seconds of looper time pass first, then the wait lasts until the start screen has
        // queued the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    @Test
    public void freshInstallStoresDeviceIdAndOpensSignIn() {
        // A fresh install must store a 32-character device id in deviceinfo and report it to the
        // server as channel_id in an app log.
        WeclomeActivity a = welcome(null, null);
        follow(a, LoginActivity.class);
        SQLiteDatabase db = a.openOrCreateDatabase("czxapp.db", 0, null);
        Cursor c = db.rawQuery("SELECT devicec_id FROM deviceinfo", null);
        assertTrue(c.moveToFirst());
        final String deviceId = c.getString(0);
        c.close();
        assertEquals(32, deviceId.length());
        idleUntil(() -> server.appLogs.stream().anyMatch(l -> deviceId.equals(l.get("channel_id"))));
    }

    @Test
    public void storedMemberSignsInAutomatically() {
        WeclomeActivity a = welcome("M0001", "13800000001");
        follow(a, MainActivity.class);
        assertEquals("M0001", com.midelia.czxapp.Util.KXUtil._UserInfo.member_id);
        assertEquals("13800000001", storedMobile(a));
    }

    @Test
    public void frozenStoredMemberIsSentToSignIn() {
        // This stored member is frozen: the start screen opens sign-in with a toast instead of
        // signing in.
        WeclomeActivity a = welcome("M0002", "13900000009");
        follow(a, LoginActivity.class);
        assertEquals("您的账号被冻结，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getCodeCountsDownAndSendsTheSms() {
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.txt_Phone, "13700000001");
        a.findViewById(R.id.ll_get_code).performClick();
        idleUntil(() -> server.smsCodes.containsKey("13700000001"));
        // After one second of counting the button shows the seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) a.findViewById(R.id.tv_get_code)).getText().toString().endsWith("秒后重新获取"));
        // A second tap during the count sends a new code and counts from 60 again, once a second.
        server.smsCodes.remove("13700000001");
        long tapped = System.currentTimeMillis();
        a.findViewById(R.id.ll_get_code).performClick();
        idleUntil(() -> server.smsCodes.containsKey("13700000001"));
        // Sleeps until 2.2 seconds of real time after the second tap. Counting from 60 once a
        // second leaves 58, and 57 to 59 allows for timing.
        sleep(Math.max(0, tapped + 2200 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        String left = ((TextView) a.findViewById(R.id.tv_get_code)).getText().toString().replace("秒后重新获取", "");
        assertTrue(left, Integer.parseInt(left) >= 57 && Integer.parseInt(left) <= 59);
    }

    @Test
    public void phoneAndCodeChecksStopBeforeAnyRequest() {
        LoginActivity a = start(LoginActivity.class, null);
        // Each case gives a phone, a code, the button's id name and the message expected. None of
        // them may send an SMS or open another screen.
        String[][] cases = {{"", "", "ll_get_code", "请输入手机号"}, {"1370000", "", "ll_get_code", "请输入正确的手机号"},
                {"", "", "ll_Login", "请输入手机号"}, {"1370000", "", "ll_Login", "请输入正确的手机号"},
                {"13700000002", "", "ll_Login", "请输入验证码"}, {"13700000002", "12", "ll_Login", "请输入正确的验证码"}};
        for (String[] c : cases) {
            type(a, R.id.txt_Phone, c[0]);
            type(a, R.id.txt_Verify_Code, c[1]);
            // Resolves the button from its id name at run time.
            a.findViewById(a.getResources().getIdentifier(c[2], "id", a.getPackageName())).performClick();
            assertTrue(dialogText(), dialogText().contains(c[3]));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(server.smsCodes.containsKey("13700000002"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signInWithTheSmsCodeStoresTheMemberAndOpensTheMap() {
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.txt_Phone, "13700000003");
        a.findViewById(R.id.ll_get_code).performClick();
        idleUntil(() -> server.smsCodes.containsKey("13700000003"));
        // Types the code the server recorded for that phone.
        type(a, R.id.txt_Verify_Code, server.smsCodes.get("13700000003"));
        a.findViewById(R.id.ll_Login).performClick();
        assertTrue(dialogText().contains("登录中,请稍后..."));
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        follow(a, MainActivity.class);
        assertEquals("13700000003", storedMobile(a));
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() {
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.txt_Phone, "13700000004");
        // The server does not accept the code 000, so no screen opens.
        type(a, R.id.txt_Verify_Code, "000");
        a.findViewById(R.id.ll_Login).performClick();
        idleUntil(() -> dialogText().contains("验证码错误或已失效"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The WeChat stand-in answers the sign-in request at WXEntryActivity. */
    private static WXEntryActivity weChat(String openId) {
        // Sets the open id WXAPIFactory reports before sign-in is tapped; the tap must then lead
        // to WXEntryActivity.
        WXAPIFactory.signedInOpenId = openId;
        LoginActivity a = start(LoginActivity.class, null);
        a.findViewById(R.id.ll_wexin_login).performClick();
        return follow(a, WXEntryActivity.class);
    }

    @Test
    public void weChatMemberWithMobileOpensTheMap() {
        // This open id belongs to a member who has a mobile, so the map opens directly.
        WXEntryActivity wx = weChat("wx-openid-0002");
        idleUntil(() -> shadowOf(wx).peekNextStartedActivity() != null);
        follow(wx, MainActivity.class);
        assertEquals("M0001", com.midelia.czxapp.Util.KXUtil._UserInfo.member_id);
        assertEquals("13800000001", storedMobile(wx));
    }

    @Test
    public void weChatMemberWithoutMobileBindsAPhone() {
        // This open id has no mobile, so a phone must be bound with an SMS code before the map
        // opens.
        WXEntryActivity wx = weChat("wx-openid-0001");
        idleUntil(() -> "授权成功，请绑定手机号！".equals(ShadowToast.getTextOfLatestToast()));
        type(wx, R.id.txt_Phone, "13700000005");
        wx.findViewById(R.id.ll_get_code).performClick();
        idleUntil(() -> server.smsCodes.containsKey("13700000005"));
        // A wrong code: the wait ends with the error.
        type(wx, R.id.txt_Verify_Code, "999");
        wx.findViewById(R.id.ll_Login).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("，请重试"));
        // The waiting dialog must be closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(wx, R.id.txt_Verify_Code, server.smsCodes.get("13700000005"));
        wx.findViewById(R.id.ll_Login).performClick();
        idleUntil(() -> shadowOf(wx).peekNextStartedActivity() != null);
        follow(wx, MainActivity.class);
        assertEquals("13700000005", storedMobile(wx));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksWhetherToQuit() {
        LoginActivity a = start(LoginActivity.class, null);
        // True from onKeyDown means back was handled: cancelling the quit dialog closes it and
        // leaves the screen running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialogText().contains("是否退出"));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }
}
