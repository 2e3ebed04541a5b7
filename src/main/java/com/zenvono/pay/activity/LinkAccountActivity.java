/*
 * Account-linking screen with one row for Facebook and one for Google, each shown only when
 * SdkConfig enables that provider. bindListener sets visibility and shows the locally cached bound
 * flags of the current user. requestData then refreshes those flags from the server. Tapping an
 * unbound row starts binding: Facebook goes through the inherited bindFacebook, and Google goes
 * through GoogleLoginActivity, whose RESULT_OK is read in onActivityResult. If there is no current
 * user, the rows stay unlabelled and taps do nothing.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;

import org.json.JSONObject;

/**
 * 绑定账号：Facebook 与 Google 两行（按开关显示）。Facebook 通过 bindFacebook 绑定，
 * Google 通过 GoogleLoginActivity 绑定。
 */
public class LinkAccountActivity extends BaseFacebookLoginActivity {

    /**
     * Request code matched in onActivityResult to recognise the GoogleLoginActivity result.
     */
    static final int REQUEST_GOOGLE_BIND = 156;

    private View facebookLayout;
    private View googleLayout;
    private View lineView;
    private TextView facebookStatusText;
    private TextView googleStatusText;
    private TextView emptyText;
    /**
     * Current user whose bound flags are shown and updated; null means nothing can be shown or
     * bound.
     */
    private UserInfo userInfo;

    @Override
    public String getAnfanTitle() {
        return PaySdkManager.getStringByName("af_uc_bind_title");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_link_account");
    }

    @Override
    protected void bindListener() {
        facebookLayout = findViewByName("rl_link_facebook");
        googleLayout = findViewByName("rl_link_google");
        lineView = findViewByName("view_link_line");
        facebookStatusText = (TextView) findViewByName("tv_link_facebook_status");
        googleStatusText = (TextView) findViewByName("tv_link_google_status");
        emptyText = (TextView) findViewByName("tv_link_empty");
        facebookLayout.setOnClickListener(this);
        googleLayout.setOnClickListener(this);

        boolean facebook = SdkConfig.isFacebookEnabled();
        boolean google = SdkConfig.isGoogleEnabled();
        facebookLayout.setVisibility(facebook ? View.VISIBLE : View.GONE);
        googleLayout.setVisibility(google ? View.VISIBLE : View.GONE);
        // The divider shows only when both rows are visible, and the empty text only when neither
        // is. For example, Facebook on and Google off gives one row, no divider and no empty text.
        lineView.setVisibility(facebook && google ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(facebook || google ? View.GONE : View.VISIBLE);

        userInfo = PaySdkManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            // Shows the cached flags at once; requestData may replace them after the server
            // answers.
            showStatus(facebookStatusText, userInfo.isFacebookBound());
            showStatus(googleStatusText, userInfo.isGoogleBound());
        }
    }

    @Override
    protected void requestData() {
        // Skips the request when there is no user or no provider is enabled, since no row would
        // use the result.
        if (userInfo == null || (!SdkConfig.isFacebookEnabled() && !SdkConfig.isGoogleEnabled())) {
            return;
        }
        ApiClient.getInstance().fetchBindStatus(this, new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void succeedOnResponse(int status, String msg) {
                if (status != 1) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(msg);
                    // Expects a JSON object with facebook and google objects, each holding
                    // is_bind. If google is missing, the Facebook flag is already updated but the
                    // labels are not refreshed.
                    userInfo.setFacebookBound(root.getJSONObject("facebook").getBoolean("is_bind"));
                    userInfo.setGoogleBound(root.getJSONObject("google").getBoolean("is_bind"));
                } catch (Exception e) {
                    LogUtil.e(getTag(), e);
                    return;
                }
                // The labels are touched only while the activity is still usable, because the
                // response may arrive after it closed.
                if (activityIsAvailable()) {
                    showStatus(facebookStatusText, userInfo.isFacebookBound());
                    showStatus(googleStatusText, userInfo.isGoogleBound());
                }
            }

            @Override
            public void failedOnError(int status, String msg) {
                LogUtil.e(getTag(), "请求账号绑定状态失败：" + status + " " + msg);
            }
        });
    }

    /**
     * Bound shows the af_bind text in green and unbound shows af_unbind in grey.
     */
    private void showStatus(TextView statusText, boolean bound) {
        if (bound) {
            statusText.setText(PaySdkManager.getStringByName("af_bind"));
            statusText.setTextColor(Color.parseColor("#6ed23a"));
        } else {
            statusText.setText(PaySdkManager.getStringByName("af_unbind"));
            statusText.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    protected void onMyClick(View v) {
        if (userInfo == null) {
            return;
        }
        if (v == facebookLayout) {
            // An already bound provider only shows a toast, so the same account is not bound
            // twice.
            if (userInfo.isFacebookBound()) {
                MessageUtil.showToast(this, getString("af_already_bound"));
                return;
            }
            // The callback runs only on a successful Facebook bind, and it updates both the cached
            // flag and the label.
            bindFacebook(new BindCallback() {
                @Override
                public void onBindSuccess() {
                    userInfo.setFacebookBound(true);
                    showStatus(facebookStatusText, true);
                }
            });
        } else if (v == googleLayout) {
            if (userInfo.isGoogleBound()) {
                MessageUtil.showToast(this, getString("af_already_bound"));
                return;
            }
            Intent intent = new Intent(this, GoogleLoginActivity.class);
            // GoogleLoginActivity expects curType google_bind.
            intent.putExtra("curType", GoogleLoginActivity.TYPE_GOOGLE_BIND);
            startActivityForResult(intent, REQUEST_GOOGLE_BIND);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GoogleLoginActivity 绑定成功时才回 RESULT_OK
        if (requestCode == REQUEST_GOOGLE_BIND && resultCode == Activity.RESULT_OK) {
            userInfo.setGoogleBound(true);
            showStatus(googleStatusText, true);
        }
    }
}
