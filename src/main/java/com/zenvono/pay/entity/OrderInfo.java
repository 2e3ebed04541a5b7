/*
 * Carries one order between the game and the payment flow: the game sets orderId and productId,
 * and the other three fields are filled in later through setters. It is Serializable with a fixed
 * serialVersionUID, so it can be put into an Intent extra or Bundle and read back.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 订单: 游戏给出 orderId(cp订单号) 与 productId, 服务器下单后补全订单号、商品名与金额
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String productId;
    /**
     * Null until set; nothing in this class fills it.
     */
    private String generateOrderId;
    private String goodsName;
    /**
     * Kept as text, so the amount is shown exactly as received.
     */
    private String payAmount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** 服务器生成的订单号 */
    public String getGenerateOrderId() {
        return generateOrderId;
    }

    public void setGenerateOrderId(String generateOrderId) {
        this.generateOrderId = generateOrderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    @Override
    public String toString() {
        // Prints null for fields not yet set, so partly filled orders are visible in logs.
        return "OrderInfo{orderId=" + orderId + ", productId=" + productId + ", generateOrderId=" + generateOrderId
                + ", goodsName=" + goodsName + ", payAmount=" + payAmount + "}";
    }
}
