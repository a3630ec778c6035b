/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which is not served on Maven
 * Central. It keeps only the members the app calls. Every payment ends as cancelled by the user
 * (resultStatus 6001), so no order is ever paid through it; membership and points still come only
 * from the server's order status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers at once with the cancelled result in the SDK's map form: resultStatus, result, memo.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
