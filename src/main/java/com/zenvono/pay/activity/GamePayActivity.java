/*
 * Payment page. It reads an OrderInfo and the raw order response from the intent, shows the goods,
 * description, amount and order id, lists the static payMethods as radio buttons and pays with
 * currentPayMethod. The static fields hold the methods and the current selection, and they keep
 * their values from one page instance to the next; choosing a radio button updates
 * currentPayMethod. A payment counts as made only when isPaid finds status 1 with "paid" true.
 * Success and failure go to the SDK listener, and pressing back reports a cancel only if no result
 * has been reported yet.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.dialog.PayFailedDialog;
import com.zenvono.pay.dialog.PaySuccessDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StatisticsUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付页面: 显示订单与支付方式, 用选中的方式支付; 结果由服务器的订单状态决定
 */
public class GamePayActivity extends BaseActivity {

    /** 服务器给出的支付方式, 按 type 保存, 保持服务器的顺序 */
    public static Map<String, PayMethod> payMethods = new LinkedHashMap<>();
    /**
     * Compared by identity with the entries of methodList to decide which button starts checked.
     */
    public static PayMethod currentPayMethod;
    public static int currentPayIndex = 0;
    public static boolean isIap = false;

    private OrderInfo orderInfo;
    private String orderResponse;
    private final List<PayMethod> methodList = new ArrayList<>();
    private RadioGroup methodGroup;
    private Button payButton;
    // 已回调过支付结果时, 离开页面不再回调取消
    private boolean resultReported = false;

    @Override
    public String getAnfanTitle() {
        return getString("af_pay_title");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_game_pay");
    }

    @Override
    protected void bindListener() {
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        orderResponse = getIntent().getStringExtra("orderResponse");
        // Defaults to empty; catching Exception covers a response that is null or not JSON.
        String orderDesc = "";
        try {
            orderDesc = new JSONObject(orderResponse).optString("order_desc");
        } catch (Exception e) {
            LogUtil.e(TAG, "orderResponse:" + orderResponse);
        }
        ((TextView) findViewByName("tv_pay_goods")).setText(orderInfo.getGoodsName());
        ((TextView) findViewByName("tv_pay_desc")).setText(orderDesc);
        ((TextView) findViewByName("tv_pay_amount")).setText(orderInfo.getPayAmount());
        ((TextView) findViewByName("tv_pay_order_id")).setText(orderInfo.getGenerateOrderId());

        methodGroup = (RadioGroup) findViewByName("rg_pay_methods");
        // methodList keeps the map's insertion order, so radio button i matches methodList entry
        // i.
        methodList.addAll(payMethods.values());
        for (int i = 0; i < methodList.size(); i++) {
            RadioButton button = new RadioButton(this);
            // Each button gets a generated id because the RadioGroup tracks the checked button by
            // id.
            button.setId(View.generateViewId());
            button.setText(methodList.get(i).getName());
            methodGroup.addView(button);
            if (methodList.get(i) == currentPayMethod) {
                // The button is checked before the listener is set, so this initial check does not
                // trigger it.
                button.setChecked(true);
            }
        }
        methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to a list index through the child position; this
                // assumes the group's children are exactly these buttons, in order.
                currentPayMethod = methodList.get(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        payButton = (Button) findViewByName("btn_pay");
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        // With no method selected, a click does nothing.
        if (currentPayMethod != null) {
            pay(currentPayMethod);
        }
    }

    private void pay(final PayMethod method) {
        // Disabled to stop repeat payments; it is enabled again only after a failure, and only
        // while the page is available.
        payButton.setEnabled(false);
        final String orderId = orderInfo.getGenerateOrderId();
        ApiClient.getPayInstance().payOrder(this, orderId, method.getPayType(), new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(TAG, "pay_order " + orderId + " with " + method.getName());
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                // Any answer that is not paid, including status 1 with paid false, is handled as a
                // failure.
                if (!isPaid(TAG, errorCode, response)) {
                    failedOnError(errorCode, response);
                    return;
                }
                // Set before the listener is called, so pressing back afterwards does not also
                // report a cancel.
                resultReported = true;
                StatisticsUtil.logPurchaseWithCategory(orderInfo, PaySdkManager.getInstance().getCurrentUser(), method.getName());
                PaySdkManager.getInstance().getListener().onPaySuccess(orderId, orderResponse);
                if (activityIsAvailable()) {
                    new PaySuccessDialog(getActivity()).show();
                }
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.e(TAG, "pay_order failed code:" + errorCode + ";msg:" + errorString);
                resultReported = true;
                PaySdkManager.getInstance().getListener().onPayFailure(orderId);
                if (activityIsAvailable()) {
                    payButton.setEnabled(true);
                    new PayFailedDialog(getActivity()).show();
                }
            }
        });
    }

    /**
     * 服务器的回答是否为订单已付款（GamePayNoScreenActivity 也用）
     */
    static boolean isPaid(String tag, int errorCode, String response) {
        if (errorCode == 1) {
            try {
                // getBoolean throws if "paid" is missing or not a boolean; the exception is caught
                // and the result is false.
                return new JSONObject(response).getBoolean("paid");
            } catch (Exception e) {
                LogUtil.e(tag, e);
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super finishes the page first, and the cancel is reported only if no success or failure
        // was reported before.
        super.onBackPressed();
        if (!resultReported) {
            PaySdkManager.getInstance().getListener().onPayCancel();
        }
    }
}
