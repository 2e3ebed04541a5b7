package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.dialog.GiftEmailDialog;
import com.zenvono.pay.dialog.GiftTipDialog;
import com.zenvono.pay.entity.GiftInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.AppLauncher;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包：列出服务器的礼包，领取兑换码（领到后复制到剪贴板）。
 * 礼包要求绑定账号或邮箱时弹出对应提示；在其他应用中领取的礼包，该应用已安装时交给它打开。
 */
public class GameGiftBagActivity extends BaseActivity {

    /** 服务器回答：领取需要先绑定 Facebook 或 Google 账号 */
    public static final int GIFT_NEED_BIND = 201;
    /** 服务器回答：领取需要先绑定邮箱 */
    public static final int GIFT_NEED_EMAIL = 202;

    private ListView giftList;
    private TextView emptyText;
    private GiftAdapter adapter;
    private final List<GiftInfo> gifts = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @Override
    public String getAnfanTitle() {
        return PaySdkManager.getStringByName("af_uc_gift");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_gift");
    }

    @Override
    protected void bindListener() {
        giftList = (ListView) findViewByName("lv_gift");
        emptyText = (TextView) findViewByName("tv_gift_empty");
        emptyText.setVisibility(View.GONE);
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText(getString("af_loading"));
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void requestData() {
        ApiClient.getInstance().getGifts(this, new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                showLoading();
            }

            @Override
            public void succeedOnResponse(int status, String msg) {
                closeLoading();
                if (!activityIsAvailable()) {
                    return;
                }
                if (status != 1) {
                    MessageUtil.showToast(getActivity(), msg);
                    return;
                }
                gifts.clear();
                try {
                    JSONArray array = new JSONArray(msg);
                    for (int i = 0; i < array.length(); i++) {
                        gifts.add(GiftInfo.fromJson(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    LogUtil.e(getTag(), e);
                    MessageUtil.showToast(getActivity(), getString("af_json_error"));
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
                updateRedPoint();
            }

            @Override
            public void failedOnError(int status, String msg) {
                closeLoading();
                LogUtil.e(getTag(), "获取礼包失败：" + status + " " + msg);
                if (activityIsAvailable()) {
                    MessageUtil.showToast(getActivity(), getString("af_load_failed"));
                }
            }
        });
    }

    /**
     * 领取按钮：已领取的复制兑换码；在其他应用中领取且已安装的交给该应用；其余向服务器领取
     */
    private void onGiftClick(GiftInfo gift) {
        if (!TextUtils.isEmpty(gift.code)) {
            copyCode(gift.code);
            return;
        }
        if (!TextUtils.isEmpty(gift.packageName) && AppLauncher.isAppInstalled(this, gift.packageName)) {
            AppLauncher.launchApp(this, gift, gift.packageName);
            return;
        }
        requestCode(gift);
    }

    private void requestCode(final GiftInfo gift) {
        ApiClient.getInstance().getGiftCode(this, gift.giftId, new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                showLoading();
            }

            @Override
            public void succeedOnResponse(int status, String msg) {
                closeLoading();
                if (!activityIsAvailable()) {
                    return;
                }
                if (status == GIFT_NEED_BIND) {
                    new GiftTipDialog(getActivity()).show();
                    return;
                }
                if (status == GIFT_NEED_EMAIL) {
                    new GiftEmailDialog(getActivity()).show();
                    return;
                }
                if (status != 1) {
                    MessageUtil.showToast(getActivity(), msg);
                    return;
                }
                try {
                    gift.code = new JSONObject(msg).getString("code");
                } catch (JSONException e) {
                    LogUtil.e(getTag(), e);
                    MessageUtil.showToast(getActivity(), getString("af_json_error"));
                    return;
                }
                adapter.notifyDataSetChanged();
                updateRedPoint();
                copyCode(gift.code);
            }

            @Override
            public void failedOnError(int status, String msg) {
                closeLoading();
                LogUtil.e(getTag(), "领取礼包失败：" + status + " " + msg);
                if (activityIsAvailable()) {
                    MessageUtil.showToast(getActivity(), getString("af_gift_get_failed"));
                }
            }
        });
    }

    private void copyCode(String code) {
        AppUtil.copyToClipboard(code, this);
        MessageUtil.showToast(this, getString("af_gift_code_copied"));
    }

    /**
     * 未领取的礼包数交给浮标，用户中心和浮标的红点随之更新
     */
    private void updateRedPoint() {
        int notGot = 0;
        for (GiftInfo gift : gifts) {
            if (TextUtils.isEmpty(gift.code)) {
                notGot++;
            }
        }
        FloatBallManager.getInstance().setGiftCount(notGot);
        FloatBallManager.getInstance().refreshRedPoints();
    }

    private void showLoading() {
        if (activityIsAvailable() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void closeLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        closeLoading();
        super.onDestroy();
    }

    private class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflateViewByXML("item_gift");
            }
            final GiftInfo gift = gifts.get(position);
            TextView nameText = (TextView) findViewByName(convertView, "tv_gift_name");
            TextView contentText = (TextView) findViewByName(convertView, "tv_gift_content");
            TextView codeText = (TextView) findViewByName(convertView, "tv_gift_code");
            Button getButton = (Button) findViewByName(convertView, "btn_gift_get");

            nameText.setText(gift.name);
            contentText.setText(gift.content);
            if (TextUtils.isEmpty(gift.code)) {
                codeText.setVisibility(View.GONE);
                getButton.setText(getString("af_gift_get"));
            } else {
                codeText.setText(getString("af_gift_code") + gift.code);
                codeText.setVisibility(View.VISIBLE);
                getButton.setText(getString("af_gift_copy"));
            }
            getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGiftClick(gift);
                }
            });
            return convertView;
        }
    }
}
