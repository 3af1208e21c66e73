/*
 * Public entry that switches TLog off through the package-private TLog.close().
 */
package com.ta2.sdk;

public class TNativeStub {
    /**
     * 关闭log输出
     */
    public static void closeLog() {
        TLog.close();
    }
}
