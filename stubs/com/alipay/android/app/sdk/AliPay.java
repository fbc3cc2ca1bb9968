/*
 * Stand-in for the Alipay payment SDK, which no package registry serves: members the app calls only.
 * No billing service is reached, so pay() answers that the user cancelled (resultStatus 6001);
 * only a test may switch it to answer paid (resultStatus 9000). The answer has the SDK's form
 * resultStatus={code};memo={text};result={text}, which the app's pay.Result parses.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    private static volatile boolean testPaid;

    /** Only a test calls this: true makes pay() answer paid, false (default) cancelled. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public AliPay(Activity activity, Handler handler) {
    }

    /** Blocks like the real call (the app runs it off the main thread) and returns the answer. */
    public String pay(String orderInfo) {
        if (testPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消支付};result={}";
    }
}
