/*
 * Holds the state the plugin shares: the current activity, one configuration, one current user and
 * only the latest order, plus the core version string. generateUser and generateNewOrder replace
 * the held object, so references taken earlier keep pointing at the old one.
 */
package com.ta2.sdk;

import android.app.Activity;

class TPluginCore implements TInf.ISDKVersion {
    
    private static TPluginCore pluginCore = new TPluginCore();
    
    public static TPluginCore getInstance() {
        return pluginCore;
    }
    
    @Override
    public final String getVersion() {
        // Sent as plugin_core_version in both server requests.
        return "2.2.2";
    }
    
    /**
     * 当前Activity
     **/
    private Activity activity;
    
    public final Activity getActivity() {
        return this.activity;
    }
    
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * 一次配置, 到处使用
     **/
    private TConf conf = new TConf();
    
    public final TConf getConf() {
        return this.conf;
    }
    
    /**
     * 一对一关系
     **/
    private TUser user = new TUser();
    
    public final TUser getCurrentUser() {
        return this.user;
    }
    
    public final TUser generateUser() {
        this.user = new TUser();
        return this.user;
    }
    
    /**
     * 一对多关系, 此处做到了只保存最新订单信息的效果
     **/
    private TOrder order;
    
    /**
     * Null until generateNewOrder is first called.
     */
    public final TOrder getCurrentOrder() {
        return this.order;
    }
    
    public final TOrder generateNewOrder() {
        this.order = new TOrder();
        return this.order;
    }
}
