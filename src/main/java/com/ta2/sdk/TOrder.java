/*
 * Holds one purchase order as it passes between game, server and channel. It keeps the game's
 * product and order details, the server-issued order id and timestamp, and the channel's order and
 * billing point ids. The amount is stored in fen and mirrored in yuan. cleanup() resets every
 * field so one instance can be reused for the next order.
 */
package com.ta2.sdk;

class TOrder {
    private int productCount;     //商品的数量
    private int moneyInFen;        //以分为单位的金额
    /**
     * Has no setter of its own; it changes only through setMoneyInFen, so the two amounts cannot
     * drift apart.
     */
    private float moneyInYuan;     //与 moneyInFen 对应的以元为单位的浮点数
    private String cpOrder;       //cp的订单号，cp应保证每笔订单生成的唯一性
    private String cpExt;         //cp需要随订单信息传给server进行校验的信息，CP自定义，可为空
    private String productId;     //商品的Id
    private String productName;   //商品的名称
    private String productDesc;   //商品的描述
    private String notifyUrl;     //游戏的回调地址,支付结果会从平台的server推送到该地址
    /**
     * Read and written through getOrder/setOrder rather than accessors named after the field.
     */
    private String tsdkOrder;             //服务端生产的order
    private String timeStamp; //服务端生成的时间戳
    private String channelOrder;  //来自渠道的order
    private String channelProductId; //计费点的Id（来自渠道）

    /**
     * Numbers go to zero and strings to empty strings rather than null, so after a reset the
     * getters return non-null text until a setter stores null.
     */
    public void cleanup() {
        productCount = 0;
        moneyInFen = 0;
        moneyInYuan = 0;
        cpOrder = "";
        cpExt = "";
        productId = "";
        productName = "";
        productDesc = "";
        notifyUrl = "";
        tsdkOrder = "";
        timeStamp = "";
        channelOrder = "";  //来自渠道的order
        channelProductId = ""; //计费点的Id（来自渠道）
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getMoneyInFen() {
        return moneyInFen;
    }

    public void setMoneyInFen(int moneyInFen) {
        this.moneyInFen = moneyInFen;
        // Multiplies by 0.01f on every set; 1999 fen gives about 19.99 as a float, which may not
        // be exact, so the fen value is the exact one.
        this.moneyInYuan = this.moneyInFen * 0.01f;
    }

    public float getMoneyInYuan() {
        return moneyInYuan;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public String getCpExt() {
        return cpExt;
    }

    public void setCpExt(String cpExt) {
        this.cpExt = cpExt;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * Returns tsdkOrder, the server-generated id, not cpOrder or channelOrder.
     */
    public String getOrder() {
        return tsdkOrder;
    }

    public void setOrder(String tsdkOrder) {
        this.tsdkOrder = tsdkOrder;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getChannelOrder() {
        return channelOrder;
    }

    public void setChannelOrder(String channelOrder) {
        this.channelOrder = channelOrder;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }
}
