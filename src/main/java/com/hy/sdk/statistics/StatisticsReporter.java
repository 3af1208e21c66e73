/*
 * Keeps one lazily created reporter and writes each funnel event id as a single MidLog.dumpR line;
 * the id is neither checked nor stored.
 */
package com.hy.sdk.statistics;

import com.hy.mid.MidLog;

/**
 * 登录/注册漏斗打点：每个事件记一行日志。
 */
public class StatisticsReporter {

    private static StatisticsReporter instance = null;

    public static synchronized StatisticsReporter getInstance() {
        if (instance == null) {
            instance = new StatisticsReporter();
        }
        return instance;
    }

    public void report(int eventId) {
        MidLog.dumpR("statistics event: " + eventId);
    }
}
