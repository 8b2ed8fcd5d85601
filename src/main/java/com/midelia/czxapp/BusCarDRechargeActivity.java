/*
 * Takes a bus card number and an amount and hands them to PayService.pay, showing the outcome in
 * tv_result. The pay button checks the card number first: when it is empty, a dialog asks for it,
 * moves focus to the field on OK, and nothing is paid. A non-empty card number goes to the payment
 * call together with the trimmed amount text.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;

import stubs.billing.PayService;

/**
 * 公交卡充值: card number and amount, paid through the billing service.
 */
public class BusCarDRechargeActivity extends Activity {

    private Context context;
    private EditText txt_card_no, txt_amount;
    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_card_recharge);
        // Kept for the dialog factory, because inside the click listeners this refers to the
        // listener.
        context = this;
        txt_card_no = (EditText) findViewById(R.id.txt_card_no);
        txt_amount = (EditText) findViewById(R.id.txt_amount);
        tv_result = (TextView) findViewById(R.id.tv_result);
        findViewById(R.id.ll_Left_Box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String cardNo = txt_card_no.getText().toString().trim();
                // Whitespace-only input counts as empty because of the trim above.
                if (cardNo.equals("")) {
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    dialog.setContentText("请输入公交卡号");
                    dialog.setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_card_no.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    // Returns before the payment, so no request is made without a card number.
                    return;
                }
                // Shown until onPayResult replaces it.
                tv_result.setText("支付中...");
                PayService.pay(cardNo, txt_amount.getText().toString().trim(), new PayService.OnPayListener() {
                    @Override
                    public void onPayResult(boolean paid) {
                        // A false result is reported as not paid, meaning the recharge did not
                        // complete.
                        tv_result.setText(paid ? "充值成功" : "未支付，充值未完成");
                    }
                });
            }
        });
    }
}
