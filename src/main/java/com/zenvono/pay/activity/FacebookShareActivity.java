/*
 * A screen with no view of its own. It reads the intent's Uri data and its "topic" extra, builds
 * either a link share or a photo share, shows the Facebook ShareDialog and finishes straight away.
 * When there is nothing to share it shows a failure toast and finishes.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;

/**
 * Facebook 分享：intent 的 data 为网址时分享链接（"topic" 为引言），
 * 为图片（文件或内容 Uri）时分享图片（"topic" 为图片说明）
 */
public class FacebookShareActivity extends Activity {

    private static final String TAG = "FacebookShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String topic = getIntent().getStringExtra("topic");
        // Both a missing Uri and an empty one are rejected.
        if (data == null || TextUtils.isEmpty(data.toString())) {
            LogUtil.e(TAG, "没有可分享的内容");
            MessageUtil.showToast(this, PaySdkManager.getStringByName("af_share_failed"));
            finish();
            return;
        }

        ShareContent content;
        String scheme = data.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            content = new ShareLinkContent.Builder()
                    .setContentUrl(data)
                    .setQuote(topic)
                    .build();
        } else {
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(data)
                    .setCaption(topic)
                    .build();
            content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
        }
        // The page finishes right after showing the dialog.
        new ShareDialog(this).show(content);
        finish();
    }
}
