/*
 * A string-to-string HashMap passed as the payment argument to the plugin.
 */
package com.zenvono.pay.plugin;

import java.util.HashMap;

/**
 * 交给聚合插件的支付参数(键值对)
 */
public class PayParams extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
