/*
 * Stand-in for the UnionPay payment plugin SDK, which no package registry serves: members the app
 * calls only. No payment plugin exists here, so startPay answers -1 (plugin not installed) and
 * nothing is paid; installUPPayPlugin cannot install one. Only a test may set another answer.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    private static volatile int startPayAnswer = -1;

    /** Only a test calls this: the code startPay returns (-1 not installed, 2 needs upgrade). */
    public static void setTestStartPayAnswer(int answer) {
        startPayAnswer = answer;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return startPayAnswer;
    }

    /** There is no plugin to install; answers false. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
