/*
 * Tests the complaint and consultation form: signing in, opening it from the side menu, adding
 * gallery or camera pictures, removing one, checking the inputs and sending it to the test server,
 * whose worksheets list records each sent form with its fields and its attachments. The gallery is
 * the Gallery provider registered under the media store authority, answering every query with a
 * cursor of two files written to emulated external storage. The picker screens are started for a
 * result, and the tests hand that result back with receiveResult, since Robolectric does not pass
 * results between activities. The choices made on the picker screens are kept in static KXUtil
 * lists, which the tests wait on and check.
 */
package com.midelia.czxapp;

import static com.midelia.czxapp.MainMapTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.midelia.czxapp.Util.KXUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

public class HotlineTest extends AppTest {

    /** Opens the complaint (0) or consultation (1) form from the side menu. */
    private static ServiceHotLineActivity form(int entry) {
        // Signs in first, since the form is reached through a signed-in main screen.
        signedIn("M0001", "13800000001");
        // The real name set on the static user info is what reaches the server as CallerName.
        KXUtil._UserInfo.real_name = "李明";
        MainActivity main = start(MainActivity.class, null);
        // The right-hand title button opens the side menu that holds the form entries.
        main.findViewById(R.id.ll_Right_box).performClick();
        main.findViewById(entry).performClick();
        return follow(main, ServiceHotLineActivity.class);
    }

    /** The gallery of this phone: two pictures. */
    private static String[] gallery() throws Exception {
        // External storage must read as mounted before the pictures can be written to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            // Each file gets different bytes, so a sent attachment can be matched to its source
            // file.
            out.write(("picture " + i).getBytes());
            out.close();
            paths[i] = f.getPath();
            cursor.addRow(new Object[]{paths[i]});
        }
        // Static because Robolectric makes the provider instance; every query hands back this one
        // cursor.
        Gallery.pictures = cursor;
        // Registered under MediaStore.AUTHORITY, so image queries through the content resolver
        // reach this provider.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        return paths;
    }

    /** The phone's media store, holding the gallery's pictures. */
    public static class Gallery extends android.content.ContentProvider {
        static android.database.Cursor pictures;

        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query gets the same two rows.
            return pictures;
        }

        public String getType(android.net.Uri uri) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the add cell, then the photo menu's entry; returns the screen it opens. */
    private static <T extends Activity> T addPhoto(ServiceHotLineActivity a, int menuEntry, Class<T> screen) {
        // The add cell is the last child of the picture box, and its first child takes the tap.
        ViewGroup box = a.findViewById(R.id.gl_picture_box);
        ((ViewGroup) box.getChildAt(box.getChildCount() - 1)).getChildAt(0).performClick();
        // The tap shows a photo menu; the chosen entry opens the camera or gallery screen.
        inDialog(menuEntry).performClick();
        return follow(a, screen);
    }

    /** Picks both gallery pictures and comes back to the form. */
    private static String[] pickTwo(ServiceHotLineActivity a) throws Exception {
        String[] paths = gallery();
        PicSelectActivity pick = addPhoto(a, R.id.tv_pic_gallery, PicSelectActivity.class);
        GridView grid = pick.findViewById(R.id.id_gridView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            grid.getAdapter().getView(i, null, grid);
        }
        for (int i = 0; i < 2; i++) {
            final int n = i + 1;
            ((com.midelia.czxapp.control.Adapter.PicListViewAapter) grid.getAdapter()).setSelect(grid.getAdapter().getView(i, null, grid), i);
            // Each pick is awaited in KXUtil.selectPicDrawables before the next, so the two are
            // counted one at a time.
            idleUntil(() -> KXUtil.selectPicDrawables.size() == n);
        }
        pick.findViewById(R.id.tv_ok).performClick();
        // The form started the picker for a result; that result is handed back here with RESULT_OK
        // and an empty intent.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent());
        return paths;
    }

    private Map<String, byte[]> submitted(int before) {
        // Waits for a worksheet beyond the count taken before submitting, then reads that new
        // one's attachments keyed by file name.
        idleUntil(() -> server.worksheets.size() > before);
        @SuppressWarnings("unchecked")
        Map<String, byte[]> files = (Map<String, byte[]>) server.worksheets.get(before).get("attachments");
        return files;
    }

    @Test
    public void complaintWithAPhotoIsSent() throws Exception {
        ServiceHotLineActivity a = form(R.id.ll_menu_complaints);
        assertEquals("投诉举报", text(a, R.id.tv_Title));
        String[] paths = pickTwo(a);
        ViewGroup box = a.findViewById(R.id.gl_picture_box);
        // Two pictures plus the add cell.
        assertEquals(3, box.getChildCount());
        // The close mark of the second picture removes it.
        ((ViewGroup) box.getChildAt(1)).getChildAt(1).performClick();
        type(a, R.id.txt_Content, "车辆未按站停靠");
        int before = server.worksheets.size();
        // The submit is sent after one picture was removed and the content was typed.
        a.findViewById(R.id.ll_submit).performClick();
        Map<String, byte[]> files = submitted(before);
        // Only the first picture is left, sent under its file name with the same bytes as its
        // source file.
        assertEquals(1, files.size());
        assertArrayEquals(Files.readAllBytes(new File(paths[0]).toPath()), files.get("photo0.jpg"));
        // The caller's name comes from the signed-in user info, and the content from the typed
        // text.
        assertEquals("李明", server.worksheets.get(before).get("CallerName"));
        assertEquals("车辆未按站停靠", server.worksheets.get(before).get("AcceptContent"));
        idleUntil(() -> dialogText().contains("提交成功"));
        inDialog(R.id.common_dialog_ok_btn).performClick();
        // The ok button of the success dialog closes the form.
        assertTrue(a.isFinishing());
    }

    @Test
    public void consultationFormAndItsChecks() {
        ServiceHotLineActivity a = form(R.id.ll_menu_advise);
        assertEquals("咨询建议", text(a, R.id.tv_Title));
        assertEquals("咨询内容", text(a, R.id.tv_Content));
        int before = server.worksheets.size();
        // Each row is name, phone, content and the message expected; each makes exactly one input
        // wrong, the third being a phone number only seven digits long.
        String[][] cases = {{"", "13800000001", "x", "请输入真实姓名"}, {"李明", "", "x", "请输入手机号码"},
                {"李明", "1380000", "x", "请输入正确的手机号"}, {"李明", "13800000001", "", "请输入咨询的具体内容"}};
        // The message dialog is closed after each case so the next submit shows a fresh one.
        for (String[] c : cases) {
            type(a, R.id.txt_RealName, c[0]);
            type(a, R.id.txt_tel, c[1]);
            type(a, R.id.txt_Content, c[2]);
            a.findViewById(R.id.ll_submit).performClick();
            assertTrue(dialogText(), dialogText().contains(c[3]));
            inDialog(R.id.common_dialog_ok_btn).performClick();
        }
        // None of the four wrong forms reached the server.
        assertEquals(before, server.worksheets.size());
    }

    @Test
    public void galleryPicturesAreChosen() throws Exception {
        ServiceHotLineActivity a = form(R.id.ll_menu_complaints);
        pickTwo(a);
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.gl_picture_box)).getChildCount());
        // Picks from the gallery leave KXUtil.selectPicPaths empty; camera photos are the ones
        // recorded there.
        assertEquals(0, KXUtil.selectPicPaths.size());
    }

    @Test
    public void aPhotoIsTakenAndAdded() throws Exception {
        // A back-facing camera is registered with Robolectric so the camera screen has one to
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ServiceHotLineActivity a = form(R.id.ll_menu_complaints);
        PhotoGraphActivity camera = addPhoto(a, R.id.tv_pic_camera, PhotoGraphActivity.class);
        camera.findViewById(R.id.iv_takePicture).performClick();
        idleUntil(() -> camera.findViewById(R.id.tv_complete).getVisibility() == android.view.View.VISIBLE);
        // The taken photo's path is the first entry of KXUtil.selectPicPaths, and the file exists
        // on disk.
        String photo = KXUtil.selectPicPaths.get(0);
        assertTrue(new File(photo).exists());
        camera.findViewById(R.id.tv_complete).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent());
        // One photo plus the add cell.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.gl_picture_box)).getChildCount());
    }
}
