/*
 * Copies three entries out of a payment result map at construction and offers them back through
 * getters and toString.
 */
package com.example.lessonbike.Tool;

import java.util.Map;

/** Reads the result map of PayTask.payV2: resultStatus, result and memo. */
public class PayResult {
    private String resultStatus;
    private String result;
    /**
     * memo has no getter and is only seen through toString.
     */
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", memo=" + memo + ", result=" + result;
    }
}
