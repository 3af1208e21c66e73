/*
 * Plain mutable holder for the signed-in user's SDK and channel credentials and role data, with
 * one getter and setter per field. Nothing is validated, derived or synchronized: each setter
 * overwrites its field and each getter returns it, so values remain until the next set on the same
 * instance, and a new login must set every field it wants replaced.
 */
package com.ta2.sdk;

/**
 * The signed-in user: ids and tokens from the login, role data from the latest submitData.
 * Strings start as "" and numbers as 0.
 */
class TUser {
    /**
     * Strings start as "", so before login the getters return an empty string rather than null.
     */
    private String userId = "";    //SDK的用户Id
    private String token = "";    //SDK的token
    private String channelUserId = "";    //渠道的用户Id
    private String channelToken = "";    //渠道的token
    /**
     * Numbers default to 0, which can't be told apart from a real id or level of 0.
     */
    private int serverId;    //服务器Id
    private String serverName = "";    //服务器名称
    private int roleId;    //角色Id
    private String roleName = "";    //角色名称
    private int roleLevel;    //角色等级
    private int vipLevel;    //VIP等级
    private int freeToken;    //免费代币数
    private String guildName = "";    //帮派名称
    /**
     * Both times are plain ints in whatever unit the caller passes; nothing converts them.
     */
    private int roleCTime;    //角色创建时间
    private int roleUTime;    //角色升级时间

    public String getUserId() {
        return userId;
    }

    /**
     * Accepts null; a null set here is returned by getUserId in place of the "" default.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Like every setter here, this keeps only the latest value; the earlier server is not
     * remembered.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getFreeToken() {
        return freeToken;
    }

    public void setFreeToken(int freeToken) {
        this.freeToken = freeToken;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public int getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(int roleCTime) {
        this.roleCTime = roleCTime;
    }

    public int getRoleUTime() {
        return roleUTime;
    }

    public void setRoleUTime(int roleUTime) {
        this.roleUTime = roleUTime;
    }
}
