// Stand-in for Alipay (com.alipay.sdk) PayTask: every payment answers unpaid (resultStatus 6001, cancelled by the user);
// only a test's own call to answerForTest may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> testAnswer;

    public PayTask(Activity activity) { }

    public static void answerForTest(Map<String, String> answer) { testAnswer = answer; }

    /**
     * Ignores orderInfo; Alipay's payV2 instead runs the payment, blocking until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = testAnswer;
        if (answer != null) return new HashMap<>(answer);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
