/*
 * Drives the user-centre screens under Robolectric. Each test signs in a member, opens the main
 * map, taps the left box to reach UserCenterActivity, then taps one row. It checks the resulting
 * screen or dialog, the local czxapp.db database, files on external storage, or the test server's
 * JSON data. The member info in KXUtil._UserInfo and server.data are static or shared state that
 * later tests see, which is why the version test restores the server's version in a finally block.
 */
package com.midelia.czxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.taxi.TaxiAsyncOrderApi;
import com.midelia.czxapp.entities.taxi.OrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class UserCenterTest extends AppTest {

    /** Signs in as the given member and opens the user centre from the main map. */
    private UserCenterActivity userCenter(String memberId, String mobile) {
        signedIn(memberId, mobile);
        KXUtil._UserInfo.head_img = "head.png";
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_Left_Box).performClick();
        return follow(main, UserCenterActivity.class);
    }

    @Test
    public void showsMobileVersionAndHeadImage() {
        UserCenterActivity a = userCenter("M0001", "13800000001");
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.tv_user_mobile)).getText().toString());
        assertEquals("当前版本号：V1.0", ((TextView) a.findViewById(R.id.tv_check_version)).getText().toString());
        ImageView head = a.findViewById(R.id.iv_head_img);
        // The cache file is named by the hashCode of the full image URL. The wait ends only when
        // the file has the whole expected length and the view shows a bitmap, so a half-written
        // file does not pass.
        File cached = new File(Environment.getExternalStorageDirectory(), "czx_cache/news_img/" + "http://img.example/head.png".hashCode());
        idleUntil(() -> cached.length() == 136 && head.getDrawable() instanceof BitmapDrawable);
        // A member without a head image keeps the placeholder.
        KXUtil._UserInfo.head_img = "";
        UserCenterActivity none = start(UserCenterActivity.class, null);
        sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView placeholder = none.findViewById(R.id.iv_head_img);
        assertEquals(R.drawable.user_center, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editProfileSavesNameAndSex() {
        UserCenterActivity a = userCenter("M0003", "13600000003");
        // Adds a server record for the member after sign-in so the profile save has a record to
        // update. The last assertion reads the last element of members, which is this record.
        server.data.getAsJsonArray("members").add(com.google.gson.JsonParser.parseString(
                "{member_id:'M0003',nick_name:'',real_name:'',head_img:'',mobile:'13600000003',sex:0,isfrozen:0,unionid:''}"));
        a.findViewById(R.id.ll_edit_person).performClick();
        EditPersonActivity edit = follow(a, EditPersonActivity.class);
        edit.findViewById(R.id.ll_submit).performClick();
        // Submitting with an empty name is refused with a dialog. It is dismissed so later
        // dialogText calls read the next dialog, not this one.
        assertTrue(dialogText().contains("请输入姓名"));
        ShadowDialog.getLatestDialog().dismiss();
        type(edit, R.id.txt_real_name, "王芳");
        // Choosing the woman row is what makes sex 2 in both the in-memory user info and the
        // userinfo table.
        edit.findViewById(R.id.ll_woman).performClick();
        edit.findViewById(R.id.ll_submit).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("王芳", KXUtil._UserInfo.real_name);
        assertEquals(2, KXUtil._UserInfo.sex);
        // The save is also checked in the local database, on its first userinfo row, not only in
        // memory and on the server.
        SQLiteDatabase db = a.openOrCreateDatabase("czxapp.db", 0, null);
        Cursor c = db.rawQuery("SELECT real_name, sex FROM userinfo", null);
        assertTrue(c.moveToFirst());
        assertEquals("王芳", c.getString(0));
        assertEquals(2, c.getInt(1));
        c.close();
        assertEquals("王芳", server.data.getAsJsonArray("members").get(server.data.getAsJsonArray("members").size() - 1)
                .getAsJsonObject().get("real_name").getAsString());
    }

    @Test
    public void qrCodeHoldsTheMemberId() throws Exception {
        UserCenterActivity a = userCenter("M0001", "13800000001");
        a.findViewById(R.id.ll_qrcode).performClick();
        QRCodeActivity qr = follow(a, QRCodeActivity.class);
        // The pixels are read as ARGB ints. HybridBinarizer turns their luminance into black and
        // white for QRCodeReader, which throws if it finds no code, so the test fails by exception
        // rather than by assertion.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        assertEquals("M0001", text);
    }

    @Test
    public void homeAddressIsSearchedAndKept() {
        UserCenterActivity a = userCenter("M0001", "13800000001");
        a.findViewById(R.id.ll_address).performClick();
        MyAddressActivity address = follow(a, MyAddressActivity.class);
        // The right box holds no text until an address is saved.
        assertTrue(texts(address.findViewById(R.id.ll_Right_box)).isEmpty());
        address.findViewById(R.id.ll_home_box).performClick();
        ((EditText) inDialog(R.id.txt_search)).setText("恐龙");
        ListView results = (ListView) inDialog(R.id.poi_list_view);
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Clicks the first result; the view is null and the id 0 because only the position is
        // needed.
        results.performItemClick(null, 0, 0);
        assertEquals("中华恐龙园", ((TextView) address.findViewById(R.id.tv_home_Address)).getText().toString());
        // A fresh activity shows the same address, so it was stored and not only written to the
        // screen.
        MyAddressActivity again = start(MyAddressActivity.class, null);
        assertEquals("中华恐龙园", ((TextView) again.findViewById(R.id.tv_home_Address)).getText().toString());
    }

    @Test
    public void taxiOrderHistoryListsTheMembersOrders() {
        UserCenterActivity a = userCenter("M0004", "13600000004");
        OrderInfo order = new OrderInfo();
        order.phone = "13600000004";
        order.gotonAddress = "文化宫";
        order.destination = "常州北站";
        final boolean[] added = {false};
        // An error never sets the flag, so a failed order never ends the wait as a success.
        new TaxiAsyncOrderApi().addNewOrder(order, new KXListener.OnListener() {
            public void OnSuccess(Object obj) {
                added[0] = true;
            }

            public void OnError(String message) {
            }
        });
        idleUntil(() -> added[0]);
        a.findViewById(R.id.ll_taxi_order).performClick();
        TaxiHisOrderActivity his = follow(a, TaxiHisOrderActivity.class);
        ListView list = his.findViewById(R.id.taxihisorderListView);
        idleUntil(() -> list.getAdapter() != null);
        // Exactly one row is expected, the order just placed with this member's phone, still shown
        // as 派单中.
        assertEquals(1, list.getAdapter().getCount() - 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("常州北站", ((TextView) row.findViewById(R.id.tv_endaddress)).getText().toString());
        assertEquals("派单中", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void clearingTheCacheEmptiesSearchHistory() {
        UserCenterActivity a = userCenter("M0001", "13800000001");
        SQLiteDatabase db = a.openOrCreateDatabase("czxapp.db", 0, null);
        // The test creates the table itself, since a fresh database may not have it yet. The table
        // name is kept exactly as the app spells it, or the clear would not find the row.
        db.execSQL("create table if not exists poiserach (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,PoiType INT,Latitude DOUBLE,Longitude DOUBLE,LineType INT,inserTime DATETIME)");
        db.execSQL("INSERT INTO poiserach (Id, Title) VALUES ('B008', '%E4%B8%AD')");
        db.close();
        a.findViewById(R.id.ll_clear_cache).performClick();
        assertTrue(dialogText().contains("清除成功"));
        db = a.openOrCreateDatabase("czxapp.db", 0, null);
        Cursor c = db.rawQuery("SELECT * FROM poiserach", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void newVersionIsDownloadedAndOpened() throws Exception {
        // External storage is marked mounted so the update download has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserCenterActivity a = userCenter("M0001", "13800000001");
        a.findViewById(R.id.ll_check_version).performClick();
        idleUntil(() -> dialogText().contains("当前为最新版本"));
        // The server first reports 1.0, equal to the app's version, hence the up-to-date dialog.
        // Raising it to 1.1 makes the next check offer the update.
        server.data.getAsJsonObject("version").addProperty("version", "1.1");
        try {
            // The package missing on the server: the download ends and nothing is opened.
            server.errorPages.put("/files/czx.apk", 404);
            a.findViewById(R.id.ll_check_version).performClick();
            idleUntil(() -> dialogText().contains("最新版本：V1.1"));
            inDialog(R.id.common_dialog_ok_btn).performClick();
            // After OK, the latest dialog is the download progress. Its closing marks the end of
            // the failed download.
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            idleUntil(() -> !progress.isShowing());
            assertNull(shadowOf(a).peekNextStartedActivity());
            server.errorPages.clear();
            a.findViewById(R.id.ll_check_version).performClick();
            idleUntil(() -> dialogText().contains("最新版本：V1.1"));
        } finally {
            server.errorPages.clear();
            server.data.getAsJsonObject("version").addProperty("version", "1.0");
        }
        inDialog(R.id.common_dialog_ok_btn).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        // ACTION_VIEW with the Android package MIME type is how the downloaded file is handed to
        // the installer. The file under czx/File must have the full expected length.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals(159, new File(Environment.getExternalStorageDirectory(), "czx/File/czx.apk").length());
    }

    @Test
    public void signOutForgetsTheStoredMember() {
        UserCenterActivity a = userCenter("M0001", "13800000001");
        SQLiteDatabase db = a.openOrCreateDatabase("czxapp.db", 0, null);
        // Ensures the table exists, so the sqlite_master check below shows that sign-out dropped
        // it rather than that it was never there.
        db.execSQL("create table if not exists userinfo ( member_id VARCHAR)");
        db.close();
        a.findViewById(R.id.ll_exit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is captured before cancelling. Cancel only closes it; the member stays signed
        // in, as the second tap shows.
        inDialog(R.id.common_dialog_cancel_btn).performClick();
        assertFalse(d.isShowing());
        a.findViewById(R.id.ll_exit).performClick();
        assertTrue(dialogText().contains("确定退出吗？"));
        inDialog(R.id.common_dialog_ok_btn).performClick();
        follow(a, LoginActivity.class);
        // Signing out goes to the login screen and also finishes the main map activity.
        assertTrue(MainActivity.instance.isFinishing());
        db = a.openOrCreateDatabase("czxapp.db", 0, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'userinfo'", null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
