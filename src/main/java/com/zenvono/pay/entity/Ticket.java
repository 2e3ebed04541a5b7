/*
 * Parses one voucher from JSON into public fields, keeping the amounts as text.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 代金券: {"id","name","amount","min_amount","expire_time"(秒)}
 */
public class Ticket implements Serializable {

    public String id;
    public String name;
    /** 抵扣金额 */
    public String amount;
    /** 满多少可用 */
    public String minAmount;
    /** 过期时间, 毫秒 */
    public long expireTime;

    public static Ticket fromJson(JSONObject obj) {
        Ticket ticket = new Ticket();
        ticket.id = obj.optString("id");
        ticket.name = obj.optString("name");
        ticket.amount = obj.optString("amount");
        ticket.minAmount = obj.optString("min_amount");
        // The server sends seconds and the field holds milliseconds, so 1700000000 becomes
        // 1700000000000, ready to compare with System.currentTimeMillis(). A missing expire_time
        // gives 0.
        ticket.expireTime = obj.optLong("expire_time") * 1000L;
        return ticket;
    }
}
