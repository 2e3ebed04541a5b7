/*
 * Parses one recharge history entry from JSON, keeping the amount as text. payTime keeps the
 * server's seconds unconverted, so building a java.util.Date needs payTime * 1000, and a missing
 * pay_time reads as 0.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 充值记录: {"order_id","product_name","amount","pay_time"(秒)}
 */
public class PayRecord {

    private String orderId;
    private String amount;
    public String productName;
    /** 支付时间, 秒 */
    public long payTime;

    public static PayRecord fromJson(JSONObject obj) {
        PayRecord record = new PayRecord();
        record.orderId = obj.optString("order_id");
        record.productName = obj.optString("product_name");
        record.amount = obj.optString("amount");
        record.payTime = obj.optLong("pay_time");
        return record;
    }

    public String getOrderId() {
        return orderId;
    }

    /** 金额文本, 如 "30.00" */
    public String getAmount() {
        return amount;
    }
}
