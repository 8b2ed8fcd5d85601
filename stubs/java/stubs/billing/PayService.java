// Billing stand-in (stubs/): no payment service can be had here. Every payment answers unpaid;
// only a test may set paid.
package stubs.billing;

import android.os.Handler;
import android.os.Looper;

public class PayService {
    public interface OnPayListener {
        void onPayResult(boolean paid);
    }

    /** Set to true by tests alone. */
    public static boolean paid = false;

    public static void pay(String cardNo, String amount, final OnPayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(paid);
            }
        });
    }
}
