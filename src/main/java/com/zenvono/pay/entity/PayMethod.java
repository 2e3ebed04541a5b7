/*
 * A Serializable pair of display name and numeric pay type, both fixed at construction since the
 * class has no setters.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 支付方式: 服务器返回的 type(名称)与 pay_type
 */
public class PayMethod implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int payType;

    public PayMethod(String name, String api, int payType) {
        this.name = name;
        this.payType = payType;
    }

    public String getName() {
        return name;
    }

    public int getPayType() {
        return payType;
    }
}
