/*
 * Stand-in for the UnionPay payment plugin SDK, which no package registry serves: members the app
 * calls only. No payment plugin exists here, so startPay answers -1 (plugin not installed) and
 * nothing is paid; installUPPayPlugin cannot install one.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    /**
     * Every argument is ignored and nothing is launched, whereas the real plugin, when installed,
     * opens its payment screen for the given transaction number.
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }

    /** There is no plugin to install; answers false. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
