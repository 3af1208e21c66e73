/*
 * Wraps the key-value map returned by the Alipay client's payV2 call. A null map leaves every
 * field null, so isSuccess is false and getMessage returns null.
 */
package com.hy.sdk.pay;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果：resultStatus 为 "9000" 表示支付成功。
 */
public class AliPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }

    public String getMessage() {
        return memo;
    }

    @Override
    public String toString() {
        // Shows all three raw fields for logging.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
