/*
 * Callback through which the SDK reports each outcome as a MidResult; the opt field tells which
 * kind of outcome it is.
 */
package com.hy.mid;

/**
 * SDK回调接口
 */
public interface MidListener {
    void onCallback(MidResult result);
}
