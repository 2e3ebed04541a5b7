/*
 * Lets the user pick a recharge amount and optionally a ticket, then asks the server for a
 * recharge order. The amount comes from buttons built out of a string-array resource or from
 * setAmount. On a success reply it refills the static pay-method table and the current method of
 * GamePayActivity. It then copies the server's product, order id, name and fee into the OrderInfo
 * and starts GamePayActivity with that order and the raw response. The amount starts empty, so
 * submit will not run until one is chosen, and the submit button is disabled while a request is in
 * flight and re-enabled on every reply path.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.dialog.AmountDialog;
import com.zenvono.pay.dialog.TicketDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.Ticket;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.utils.NavigationUtil;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值页面: 选择金额(或由 AmountDialog 输入)和代金券, 提交后在服务器下单并进入支付页面
 */
public class RechargeActivity extends BaseActivity {

    /**
     * Empty until a choice is made; submit checks only for emptiness, not for a numeric value, so
     * any non-empty text is sent as the pay amount.
     */
    private String amount = "";
    /**
     * Null when no ticket is chosen; submit then passes a null ticket id.
     */
    private Ticket ticket;
    private TextView amountText;
    private TextView ticketText;
    private Button otherAmountButton;
    private Button submitButton;

    @Override
    public String getAnfanTitle() {
        return getString("af_recharge_title");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_recharge");
    }

    @Override
    protected void bindListener() {
        ((TextView) findViewByName("tv_recharge_account")).setText(PaySdkManager.getInstance().getCurrentUser().getUserName());
        amountText = (TextView) findViewByName("tv_recharge_amount");
        ticketText = (TextView) findViewByName("tv_recharge_ticket");
        otherAmountButton = (Button) findViewByName("btn_other_amount");
        submitButton = (Button) findViewByName("btn_recharge_submit");
        LinearLayout amountLayout = (LinearLayout) findViewByName("ll_recharge_amounts");
        // Each entry of the af_recharge_amounts array becomes one button whose text is also the
        // amount it sets; width 0 with weight 1 makes the buttons share the row equally, so four
        // entries each take a quarter.
        for (final String value : getResources().getStringArray(ResourceUtil.getArrayId(this, "af_recharge_amounts"))) {
            Button button = new Button(this);
            button.setText(value);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAmount(value);
                }
            });
            amountLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // A ticket passed in by the caller is preselected before the ticket text gets its click
        // listener.
        if (getIntent().hasExtra("ticket")) {
            chooseTicket((Ticket) getIntent().getSerializableExtra("ticket"));
        }
        ticketText.setOnClickListener(this);
        otherAmountButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == otherAmountButton) {
            new AmountDialog(this, getString("af_other_amount")).show();
        } else if (v == ticketText) {
            loadTickets();
        } else if (v == submitButton) {
            submit();
        }
    }

    /**
     * Keeps the stored amount and the shown text in step; the raw string is used with no
     * formatting.
     */
    public void setAmount(String amount) {
        this.amount = amount;
        amountText.setText(amount);
    }

    private void loadTickets() {
        NavigationUtil.showTickets(this, new TicketDialog.TicketSelectListener() {
            @Override
            public void onTicketSelected(Ticket selected) {
                chooseTicket(selected);
            }
        });
    }

    /**
     * Replaces any earlier ticket; the label is the name, a space, a minus and the amount, so name
     * "A" with amount 5 shows "A -5".
     */
    private void chooseTicket(Ticket selected) {
        ticket = selected;
        ticketText.setText(selected.name + " -" + selected.amount);
    }

    public void submit() {
        if (TextUtils.isEmpty(amount)) {
            MessageUtil.showToast(this, getString("af_choose_amount"));
            return;
        }
        final OrderInfo orderInfo = new OrderInfo();
        // The local order id is "R" followed by the current time in milliseconds; the server's own
        // id is added later from the reply.
        orderInfo.setOrderId("R" + System.currentTimeMillis());
        orderInfo.setPayAmount(amount);
        // Disabled so repeated taps do not send more orders while one is pending;
        // succeedOnResponse and failedOnError turn it back on.
        submitButton.setEnabled(false);
        ApiClient.getPayInstance().createRechargeOrder(this, orderInfo, ticket == null ? null : ticket.id, new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(TAG, "recharge_order " + orderInfo);
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                // Only code 1 counts as success; any other code goes to failedOnError with the
                // response text as the message shown to the user.
                if (errorCode != 1) {
                    failedOnError(errorCode, response);
                    return;
                }
                try {
                    // 与 PaySdkManager.requestOrder 相同: 支付方式按 type 保存, 第一个为当前方式
                    JSONObject data = new JSONObject(response);
                    JSONArray methods = data.getJSONArray("pay_methods");
                    // The table is static and shared with GamePayActivity, so it is cleared before
                    // refilling; methods are keyed by name, so a later entry with the same name
                    // replaces an earlier one, while the current method is always the first entry
                    // in the array.
                    GamePayActivity.payMethods.clear();
                    for (int i = 0; i < methods.length(); i++) {
                        JSONObject method = methods.getJSONObject(i);
                        PayMethod payMethod = new PayMethod(method.getString("type"), method.getString("api"), method.getInt("pay_type"));
                        GamePayActivity.payMethods.put(payMethod.getName(), payMethod);
                        if (i == 0) {
                            GamePayActivity.currentPayMethod = payMethod;
                        }
                    }
                    orderInfo.setProductId(data.getString("product_id"));
                    orderInfo.setGenerateOrderId(data.getString("order_id"));
                    orderInfo.setGoodsName(data.getString("order_name"));
                    // The fee from the server replaces the amount the user chose, so
                    // GamePayActivity sees the server's figure.
                    orderInfo.setPayAmount(data.getString("fee"));
                } catch (Exception e) {
                    // A missing key or malformed JSON ends here: the error code passed on is still
                    // 1, the message is the af_json_error string, and no page is opened.
                    failedOnError(errorCode, getString("af_json_error"));
                    return;
                }
                submitButton.setEnabled(true);
                Intent intent = new Intent(getActivity(), GamePayActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                intent.putExtra("orderResponse", response);
                startActivity(intent);
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.e(TAG, "recharge_order failed code:" + errorCode + ";msg:" + errorString);
                // The reply can arrive after the page is closed, so the button and toast are
                // touched only while the activity is still usable.
                if (activityIsAvailable()) {
                    submitButton.setEnabled(true);
                    MessageUtil.showToast(getActivity(), errorString);
                }
            }
        });
    }
}
