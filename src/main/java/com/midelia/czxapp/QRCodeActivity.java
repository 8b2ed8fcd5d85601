/*
 * Draws the signed-in member's id as a QR code in iv_qrcode and shows the mobile number in
 * tv_user_mobile. ZXing's QRCodeWriter produces a bit matrix, which is copied pixel by pixel into
 * a bitmap: set bits black, clear bits white. If encoding fails, the stack trace is printed and
 * the image view is left as it was.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midelia.czxapp.Util.KXUtil;

/**
 * 我的二维码: the signed-in member's id as a QR code.
 */
public class QRCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ((TextView) findViewById(R.id.tv_user_mobile)).setText(KXUtil._UserInfo.mobile);
        findViewById(R.id.ll_Left_Box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // The requested size is 400 x 400 pixels; the bitmap takes the matrix's own width and
            // height rather than assuming them.
            BitMatrix matrix = new QRCodeWriter().encode(KXUtil._UserInfo.member_id, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bmp = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // One setPixel per pixel, 160,000 calls for a 400 x 400 matrix.
                    bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
