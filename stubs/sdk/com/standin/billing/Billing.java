/*
 * Stand-in for the WeChat Pay and Alipay payment services used by the app's payment screen.
 * No payment is ever made: pay() answers "unpaid" on the main thread. Only a test's own call to
 * setPaid(true) makes it answer "paid".
 */
package com.standin.billing;

import android.os.Handler;
import android.os.Looper;

public class Billing {
    public static final int WECHAT = 1;
    public static final int ALIPAY = 2;

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean paid = false;

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Asks the given channel to charge amount for item; the answer comes to callback on the main
     * thread.
     */
    public static void pay(int channel, String item, int amount, final Callback callback) {
        final boolean result = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
