/*
 * Shows support contacts fetched from the server. All contact views start hidden, requestData asks
 * for the info, and showContacts fills and reveals each item the reply actually contains. If there
 * is no email, phone or URL, it shows an empty notice instead. The email and URL are kept in
 * fields, so a tap on the email text copies it and a tap on the online button opens the page in
 * WebActivity. The user id line depends only on whether a current user exists.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服：服务器给出的客服邮箱、电话、服务时间和在线客服网页，以及用户ID方便客服查找
 */
public class SupportActivity extends BaseActivity {

    private TextView uidText;
    private TextView emailText;
    private TextView phoneText;
    private TextView workTimeText;
    private TextView emptyText;
    private Button onlineButton;
    /**
     * Set only by showContacts; stays null until the server has answered.
     */
    private String email;
    private String supportUrl;

    @Override
    public String getAnfanTitle() {
        return PaySdkManager.getStringByName("af_uc_service");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_support");
    }

    @Override
    protected void bindListener() {
        uidText = (TextView) findViewByName("tv_support_uid");
        emailText = (TextView) findViewByName("tv_support_email");
        phoneText = (TextView) findViewByName("tv_support_phone");
        workTimeText = (TextView) findViewByName("tv_support_time");
        emptyText = (TextView) findViewByName("tv_support_empty");
        onlineButton = (Button) findViewByName("btn_support_online");
        emailText.setOnClickListener(this);
        onlineButton.setOnClickListener(this);

        // Without a current user the id line stays hidden for the whole page.
        UserInfo user = PaySdkManager.getInstance().getCurrentUser();
        if (user != null) {
            uidText.setText(getString("af_support_uid") + user.getUserId());
            uidText.setVisibility(View.VISIBLE);
        } else {
            uidText.setVisibility(View.GONE);
        }
        // 联系方式在服务器回答后显示
        emailText.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        workTimeText.setVisibility(View.GONE);
        onlineButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    protected void requestData() {
        // The text handed to onData is parsed as a JSON object here; a JSONException is thrown on
        // to the handler.
        ApiClient.getInstance().getSupportInfo(this, new LoadingResponseHandler("获取客服信息", "af_load_failed") {
            @Override
            protected void onData(String data) throws JSONException {
                showContacts(new JSONObject(data));
            }
        });
    }

    /**
     * 显示服务器给出的联系方式，没有的项不显示
     */
    private void showContacts(JSONObject info) {
        // optString gives an empty string for a missing key, so an absent item and an empty one
        // both hide their row.
        email = info.optString("email");
        supportUrl = info.optString("url");
        String phone = info.optString("phone");
        String workTime = info.optString("work_time");

        emailText.setText(getString("af_support_email") + email);
        emailText.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        phoneText.setText(getString("af_support_phone") + phone);
        phoneText.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        // Work time is passed through AppUtil.buildWorkTimeMessage instead of being prefixed with
        // a label like the other items.
        workTimeText.setText(AppUtil.buildWorkTimeMessage(workTime));
        workTimeText.setVisibility(TextUtils.isEmpty(workTime) ? View.GONE : View.VISIBLE);
        onlineButton.setVisibility(TextUtils.isEmpty(supportUrl) ? View.GONE : View.VISIBLE);

        // Work time is left out of this test, so a reply with only a work time, such as
        // {"work_time":"x"}, shows both the work time and the empty notice.
        boolean none = TextUtils.isEmpty(email) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(supportUrl);
        emptyText.setVisibility(none ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onMyClick(View v) {
        // The email row is visible only when the email is non-empty, so a tap here always copies a
        // real value.
        if (v == emailText) {
            // 复制客服邮箱
            AppUtil.copyToClipboard(email, this);
            MessageUtil.showToast(this, getString("af_support_email_copied"));
        } else if (v == onlineButton) {
            // 在线客服网页
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", supportUrl);
            intent.putExtra("title", getString("af_support_online"));
            startActivity(intent);
        }
    }
}
