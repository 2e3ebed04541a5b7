/*
 * Receives push messages and refreshed registration tokens. For a message with a notification
 * payload it reads a type and a text from the message extras, lets a JSON "gcm.notification.data"
 * extra override them, posts a system notification, and for type 1 also shows a modal dialog on
 * the current activity. New tokens are passed on to StatisticsUtil.
 */
package com.zenvono.pay.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.utils.NotificationHelper;
import com.zenvono.pay.utils.StatisticsUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages that carry a notification payload are handled below; data-only messages
        // are just logged.
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // 检查消息是否包含通知负载
        if (remoteMessage.getNotification() != null) {

            int type = 0 ;
            String msg = "";

            Bundle bundle = remoteMessage.toIntent().getExtras();

            Log.d("MyFirebaseMsgService", "From--data:--aaaaaaaaaa " + bundle.getString("gcm.notification.data"));

            // A "type" extra must be an integer string, because Integer.parseInt throws on
            // anything else and nothing here catches it.
            if (!TextUtils.isEmpty(bundle.getString("type"))){
                type = Integer.parseInt(bundle.getString("type")) ;
            }
            if (!TextUtils.isEmpty(bundle.getString("msg"))){
                msg = bundle.getString("msg");
            }
            String data = bundle.getString("gcm.notification.data");

            // When the JSON data is present it replaces both values taken from the plain extras.
            // If parsing fails partway, values already read stay, so type may be updated while msg
            // keeps its earlier value.
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    type = jsonObject.getInt("type");
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 显示通知
            showNotification(remoteMessage.getNotification());
            // The notification is posted for every type; only type 1 adds the dialog, with msg as
            // its text.
            if (type == 1){
                showMessageDialog(msg);
            }
            Log.d("MyFirebaseMsgService", "From--type:-- " + type);
            Log.d("MyFirebaseMsgService", "From--msg--: " + msg);
        }
    }

    /**
     * 显示提示框
     */
    private void showMessageDialog(final String message){
         if (message == null){
             return;
         }
        // FCM delivers messages off the main thread, so the dialog is built inside runOnUiThread
        // on the activity the SDK reports as current.
        final Activity currentActivity = PaySdkManager.getInstance().getCurrentActivity() ;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be dismissed by back or an outside touch; its single confirm
                // button is the only way to close it.
                new AlertDialog.Builder(PaySdkManager.getInstance().getCurrentActivity())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(PaySdkManager.getStringByName("anfan_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * 创建通知
     */
    private void showNotification(RemoteMessage.Notification notification) {
        // Tapping the notification opens this app's launch activity; CLEAR_TOP brings an existing
        // instance forward and drops the activities above it.
        Intent intent = PaySdkManager.getContext().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent on each message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper helper = new NotificationHelper(PaySdkManager.getInstance().getCurrentActivity());
        helper.showNotification(notification.getTitle(),
                notification.getBody(),
                pendingIntent);
    }
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        StatisticsUtil.requestFirePushKey(getApplicationContext(), token);
    }
}
