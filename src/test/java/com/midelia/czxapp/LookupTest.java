/*
 * Exercises the look-up screens reached from the side menu, for licence applications, operating
 * vehicles and service persons, then the affairs list with its filter dialog, the flight list, the
 * bus card recharge against the stub billing service and the push service starting at boot. Each
 * look-up goes through lookUp: an empty submit shows a prompt, then the key is typed and a second
 * submit opens the result screen. Keys the server does not know, and error pages, are then tried
 * by starting the result screen straight away and waiting for the dialog message.
 */
package com.midelia.czxapp;

import static com.midelia.czxapp.MainMapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.umpush.StartReceiver;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.billing.PayService;

public class LookupTest extends AppTest {

    /** Types the key on a look-up screen and opens its result screen. */
    private static <T extends Activity> T lookUp(int entry, Class<? extends Activity> form, int field, String key, Class<T> result) {
        // Opens the form from the side menu and submits it empty.
        Activity a = fromMenu(entry, form);
        a.findViewById(R.id.ll_submit).performClick();
        // The dialog text reads in bracketed list form, so this checks the title and that the
        // message begins with the prompt to enter a value.
        assertTrue(dialogText().startsWith("[操作提示, 请输入"));
        inDialog(R.id.common_dialog_ok_btn).performClick();
        ((EditText) a.findViewById(field)).setText(key);
        // With a key typed, the submit opens the result screen, which is returned for the caller
        // to check.
        a.findViewById(R.id.ll_submit).performClick();
        return follow(a, result);
    }

    @Test
    public void licenceApplicationIsFound() {
        ApplySearchViewActivity v = lookUp(R.id.ll_menu_apply, ApplySearchActivity.class, R.id.txt_BusinessCode, "YW20261201001", ApplySearchViewActivity.class);
        idleUntil(() -> text(v, R.id.tv_Name).equals("常州市顺达运输有限公司"));
        assertEquals("开业", text(v, R.id.tv_ApplyType));
        assertEquals("已审核", text(v, R.id.tv_State));
        // Started straight away with an unknown business code: a dialog says so, and the name
        // stays blank.
        ApplySearchViewActivity none = start(ApplySearchViewActivity.class, new Intent().putExtra("BusinessCode", "YW0"));
        idleUntil(() -> dialogText().contains("未查询到该业务的办理信息"));
        assertEquals("", text(none, R.id.tv_Name));
    }

    @Test
    public void operatingVehicleIsFoundWithItsColour() {
        ServiceCarSeachViewActivity v = lookUp(R.id.ll_menu_car, ServiceCarSeachActivity.class, R.id.txt_CarNo, "12345", ServiceCarSeachViewActivity.class);
        idleUntil(() -> text(v, R.id.tv_CarNo).equals("苏D12345"));
        assertEquals("蓝色", text(v, R.id.tv_Color));
        // A second plate number shows that the colour comes from each vehicle's own record.
        ServiceCarSeachViewActivity yellow = start(ServiceCarSeachViewActivity.class, new Intent().putExtra("CarNo", "67890"));
        idleUntil(() -> text(yellow, R.id.tv_Color).equals("黄色"));
        // An unknown plate gets the not-found message in a dialog.
        start(ServiceCarSeachViewActivity.class, new Intent().putExtra("CarNo", "00000"));
        idleUntil(() -> dialogText().contains("未查询到该车辆信息"));
    }

    @Test
    public void servicePersonIsFound() {
        ServicePersonViewActivity v = lookUp(R.id.ll_menu_person, ServicePersonActivity.class, R.id.txt_SFZH, "320402198001011234", ServicePersonViewActivity.class);
        idleUntil(() -> text(v, R.id.tv_Name).equals("张伟"));
        assertEquals("出租汽车驾驶员", text(v, R.id.tv_ZgName));
        start(ServicePersonViewActivity.class, new Intent().putExtra("SFZH", "000"));
        idleUntil(() -> dialogText().contains("未查询到该人员信息"));
        // An error page in place of the answer is shown as a failed connection.
        server.errorPages.put("/CzJtLicensing/V1.0/JtEmployee/GetList", 200);
        try {
            start(ServicePersonViewActivity.class, new Intent().putExtra("SFZH", "320402198001011234"));
            idleUntil(() -> dialogText().contains("远程服务器连接失败"));
        } finally {
            server.errorPages.clear();
        }
    }

    private static List<String> rows(ListView list) {
        java.util.ArrayList<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared through each item's toString.
            out.add(list.getAdapter().getItem(i).toString());
        }
        return out;
    }

    @Test
    public void affairsSearchedFilteredAndShown() {
        AffairActivity a = fromMenu(R.id.ll_menu_affair, AffairActivity.class);
        ListView list = a.findViewById(R.id.affairListView);
        // Six affairs are listed before any search.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertTrue(rows(list).get(0).startsWith("船舶安全检查"));
        // The keyword narrows the list to three.
        type(a, R.id.txt_title, "许可");
        a.findViewById(R.id.ll_search).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // A choice left with back, not 确定, filters nothing.
        a.findViewById(R.id.ll_Right_box).performClick();
        // The filter dialog is opened and a choice made, then it is left with back.
        inDialog(R.id.tv_GK).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        // The old adapter is kept so the next wait can see the search ran again.
        android.widget.ListAdapter before = list.getAdapter();
        a.findViewById(R.id.ll_search).performClick();
        // Waiting on a new adapter, not on the count, which stays three and could not show that
        // the search ran.
        idleUntil(() -> list.getAdapter() != before);
        assertEquals(3, list.getAdapter().getCount());
        a.findViewById(R.id.ll_Right_box).performClick();
        // The other choice, confirmed with the dialog's submit button, narrows the list to one
        // affair.
        inDialog(R.id.tv_YG).performClick();
        inDialog(R.id.ll_submit).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list).get(0).startsWith("道路运输经营许可"));
        // Clicking the row makes it KXUtil.SelectedAffair and shows its detail text in a visible
        // pane.
        list.performItemClick(null, 0, 0);
        assertEquals("道路运输经营许可", KXUtil.SelectedAffair.AffairName);
        String detail = text(a, R.id.tv_detail);
        assertTrue(detail, detail.contains("事项编码：JT0004") && detail.contains("道路运输经营许可申请表"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv_detail).getVisibility());
    }

    @Test
    public void flightsAreListed() {
        FlightActivity a = fromMenu(R.id.ll_menu_plane, FlightActivity.class);
        ListView list = a.findViewById(R.id.flightListView);
        idleUntil(() -> list.getAdapter() != null);
        List<String> rows = rows(list);
        assertEquals(4, rows.size());
        // Each row gives direction, flight number and route, in the order the list holds them.
        assertTrue(rows.get(0), rows.get(0).startsWith("出发 MU2893  常州 → 北京"));
        assertTrue(rows.get(1), rows.get(1).startsWith("到达 CZ3587  广州 → 常州"));
    }

    @Test
    public void busCardRechargeIsUnpaidUnlessTheBillingSaysPaid() {
        BusCarDRechargeActivity a = fromMenu(R.id.ll_menu_bus_card_recharge, BusCarDRechargeActivity.class);
        // Paying with no card number asks for one first.
        a.findViewById(R.id.ll_pay).performClick();
        assertTrue(dialogText().contains("请输入公交卡号"));
        inDialog(R.id.common_dialog_ok_btn).performClick();
        type(a, R.id.txt_card_no, "31040001");
        type(a, R.id.txt_amount, "50");
        a.findViewById(R.id.ll_pay).performClick();
        // With the stub billing unpaid, the recharge ends unfinished.
        idleUntil(() -> text(a, R.id.tv_result).equals("未支付，充值未完成"));
        // The stub's flag makes the next payment come back paid; it is reset in finally.
        PayService.paid = true;
        try {
            a.findViewById(R.id.ll_pay).performClick();
            idleUntil(() -> text(a, R.id.tv_result).equals("充值成功"));
        } finally {
            PayService.paid = false;
        }
    }

    @Test
    public void pushStartsAtBoot() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0);
        // StartReceiver is the first receiver the manifest lists for the boot broadcast.
        assertEquals(StartReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // The flag is cleared first, so the wait below proves the broadcast started the push
        // service.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).started = false;
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        idleUntil(() -> PushAgent.getInstance(RuntimeEnvironment.getApplication()).started);
    }
}
