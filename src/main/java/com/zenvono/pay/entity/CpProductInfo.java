/*
 * Turns a JSON array into product records, one for each object entry that has a cp_product_id key.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已购买(订阅)的游戏商品: {"cp_product_id"}
 */
public class CpProductInfo {

    private String cp_product_id;

    /** 解析商品数组, 没有 cp_product_id 的项跳过 */
    public static List<CpProductInfo> getFromJson(JSONArray array) {
        List<CpProductInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Non-object entries give null from optJSONObject and are skipped along with objects
            // that lack the key; for example, [{"cp_product_id":"a"}, 5, {}] yields one item.
            if (obj == null || !obj.has("cp_product_id")) {
                continue;
            }
            CpProductInfo info = new CpProductInfo();
            // The value is read as text, so a numeric id such as 7 becomes "7".
            info.cp_product_id = obj.optString("cp_product_id");
            list.add(info);
        }
        return list;
    }

    public String getCp_product_id() {
        return cp_product_id;
    }

    @Override
    public String toString() {
        return "CpProductInfo{cp_product_id=" + cp_product_id + "}";
    }
}
