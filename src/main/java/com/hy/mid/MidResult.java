/*
 * Carries one callback outcome as an int code plus optional text. A map argument is turned into
 * JSON text.
 */
package com.hy.mid;

import com.hy.mid.gson.Gson;

import java.util.Map;

/**
 * SDK回调结果: opt 为结果类型, data 为附带数据
 */
public class MidResult {

    public int opt;
    public String data;

    public MidResult() {
    }

    /**
     * With this constructor data stays null, unlike failure results elsewhere, which carry "{}" or
     * "".
     */
    public MidResult(int opt) {
        this.opt = opt;
    }

    public MidResult(int opt, String data) {
        this.opt = opt;
        this.data = data;
    }

    /**
     * The map is stored as its Gson JSON text.
     */
    public MidResult(int opt, Map<String, ?> data) {
        this.opt = opt;
        this.data = new Gson().toJson(data);
    }

    public String toString() {
        return "MidResult{opt=" + opt + ", data=" + data + "}";
    }
}
