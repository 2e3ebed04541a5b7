/*
 * Lists the server's gifts and hands out redeem codes. requestData fills gifts, which backs
 * GiftAdapter; each row's button goes to onGiftClick, which copies an existing code, opens another
 * installed app, or asks the server for a code. Refusal codes 201 and 202 open the bind dialog or
 * the email dialog. A claimed code is written into the GiftInfo itself so the row is drawn again.
 * After each load or claim, the number of gifts without a code is sent to FloatBallManager so its
 * red points are refreshed.
 */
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
import com.zenvono.pay.utils.AppLauncher;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.MessageUtil;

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
    /**
     * Shared by the adapter and the request callbacks, which call notifyDataSetChanged after every
     * change.
     */
    private final List<GiftInfo> gifts = new ArrayList<>();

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
        // Stays hidden until a load finishes, and then shows only when the list is empty.
        emptyText.setVisibility(View.GONE);
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);
    }

    @Override
    protected void requestData() {
        ApiClient.getInstance().getGifts(this, new LoadingResponseHandler("获取礼包", "af_load_failed") {
            @Override
            protected void onData(String data) throws JSONException {
                // The list is cleared first, so a reload replaces the gifts instead of adding to
                // them.
                gifts.clear();
                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        gifts.add(GiftInfo.fromJson(array.getJSONObject(i)));
                    }
                } finally {
                    // 解析出错时也显示已解析的礼包
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
                    updateRedPoint();
                }
            }
        });
    }

    /**
     * 领取按钮：已领取的复制兑换码；在其他应用中领取且已安装的交给该应用；其余向服务器领取
     */
    private void onGiftClick(GiftInfo gift) {
        // A gift that already has a code has been claimed, and its button copies the code.
        if (!TextUtils.isEmpty(gift.code)) {
            copyCode(gift.code);
            return;
        }
        // Both a package name and an installed app are needed; otherwise the code is requested
        // from the server.
        if (!TextUtils.isEmpty(gift.packageName) && AppLauncher.isAppInstalled(this, gift.packageName)) {
            AppLauncher.launchApp(this, gift, gift.packageName);
            return;
        }
        requestCode(gift);
    }

    private void requestCode(final GiftInfo gift) {
        ApiClient.getInstance().getGiftCode(this, gift.giftId, new LoadingResponseHandler("领取礼包", "af_gift_get_failed") {
            @Override
            protected void onRefused(int status, String msg) {
                if (status == GIFT_NEED_BIND) {
                    new GiftTipDialog(getActivity()).show();
                } else if (status == GIFT_NEED_EMAIL) {
                    new GiftEmailDialog(getActivity()).show();
                } else {
                    super.onRefused(status, msg);
                }
            }

            @Override
            protected void onData(String data) throws JSONException {
                // If "code" is missing, getString throws, the base handler shows the JSON error,
                // and the gift stays unclaimed.
                gift.code = new JSONObject(data).getString("code");
                adapter.notifyDataSetChanged();
                updateRedPoint();
                copyCode(gift.code);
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
        // For example, three gifts with one claimed code give 2.
        int notGot = 0;
        for (GiftInfo gift : gifts) {
            if (TextUtils.isEmpty(gift.code)) {
                notGot++;
            }
        }
        FloatBallManager.getInstance().setGiftCount(notGot);
        FloatBallManager.getInstance().refreshRedPoints();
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
            // Rows are reused, so every field, including the visibility of the code text, is set
            // again in both branches.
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
            // A new listener is set on each bind and holds this row's gift, so a reused row acts
            // on its current gift.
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
