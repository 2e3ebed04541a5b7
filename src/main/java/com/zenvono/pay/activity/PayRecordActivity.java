/*
 * Payment history screen: requestData fetches the current user's paid orders and shows them in a
 * list, with empty text when there are none. The adapter is built with a display type taken from
 * the configured platform, and it formats amounts according to that type.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.adapter.PayRecordAdapter;
import com.zenvono.pay.entity.PayRecord;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录：当前用户已支付的订单
 */
public class PayRecordActivity extends BaseActivity {

    private ListView recordList;
    private TextView emptyText;
    private PayRecordAdapter adapter;
    /**
     * Backs the adapter; it is refilled in place on each load.
     */
    private final List<PayRecord> records = new ArrayList<>();

    @Override
    public String getAnfanTitle() {
        return PaySdkManager.getStringByName("af_uc_order");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_pay_record");
    }

    @Override
    protected void bindListener() {
        recordList = (ListView) findViewByName("lv_pay_record");
        emptyText = (TextView) findViewByName("tv_pay_record_empty");
        emptyText.setVisibility(View.GONE);
        // mycard 渠道用点数支付：金额后跟单位；其他渠道金额前加货币符号
        int type = "mycard".equals(ConfigStore.getValue("platform")) ? 1 : 0;
        adapter = new PayRecordAdapter(this, records, type);
        recordList.setAdapter(adapter);
    }

    @Override
    protected void requestData() {
        ApiClient.getInstance().getPayRecords(this, new LoadingResponseHandler("获取充值记录", "af_load_failed") {
            @Override
            protected void onData(String data) throws JSONException {
                // Cleared before parsing, so a reload replaces the old records instead of adding
                // to them.
                records.clear();
                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        // A JSONException stops at the failing record; records parsed before it
                        // are still shown and the exception is rethrown after the finally block.
                        records.add(PayRecord.fromJson(array.getJSONObject(i)));
                    }
                } finally {
                    // 解析出错时也显示已解析的记录
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
