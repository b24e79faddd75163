package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the payment SDK's PayTask. Billing is not rebuilt here: every order ends
 * unpaid (resultStatus "6001"). Only a test may change the answer, through the private field.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "unpaid: no billing service here");
        return result;
    }
}
