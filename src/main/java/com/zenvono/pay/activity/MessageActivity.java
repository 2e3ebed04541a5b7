/*
 * In-app message screen. requestData loads the server's messages into a list that backs the
 * adapter and shows empty text when there are none. Tapping a message shows its title and content
 * in a dialog. If it is unread, markRead asks the server to mark it read and then marks it
 * locally. Each change recomputes the unread count and pushes it to FloatBallManager, which
 * refreshes the red dots.
 */
package com.zenvono.pay.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.adapter.MessageListAdapter;
import com.zenvono.pay.entity.Message;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 站内消息：列出服务器的消息（未读红点、已读灰点），点开一条显示全文，并在服务器上标为已读
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView messageList;
    private TextView emptyText;
    private MessageListAdapter adapter;
    /**
     * Refilled in place on each load, so the adapter is notified after every change.
     */
    private final List<Message> messages = new ArrayList<>();

    @Override
    public String getAnfanTitle() {
        return PaySdkManager.getStringByName("af_uc_message");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_message");
    }

    @Override
    protected void bindListener() {
        messageList = (ListView) findViewByName("lv_message");
        emptyText = (TextView) findViewByName("tv_message_empty");
        // Hidden until the first load finishes, so "empty" does not flash while data is loading.
        emptyText.setVisibility(View.GONE);
        adapter = new MessageListAdapter(this, messages);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(this);
    }

    @Override
    protected void requestData() {
        ApiClient.getInstance().getMessages(this, new LoadingResponseHandler("获取消息", "af_load_failed") {
            @Override
            protected void onData(String data) throws JSONException {
                // Clearing first means a reload replaces the old list instead of adding to it.
                messages.clear();
                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        // A JSONException stops parsing partway, still runs the finally block, and
                        // is then rethrown to the handler.
                        messages.add(Message.fromJson(array.getJSONObject(i)));
                    }
                } finally {
                    // 解析出错时也显示已解析的消息
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    // Recounts unread messages from the freshly loaded list.
                    updateRedPoint();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = adapter.getMessage(position);
        new AlertDialog.Builder(this)
                .setTitle(message.getTitle())
                .setMessage(message.getContent())
                .setPositiveButton(getString("af_close"), null)
                .show();
        // Already read messages send no request; only the first view of an unread one does.
        if (!message.isRead()) {
            markRead(message);
        }
    }

    /**
     * 在服务器上把消息标为已读，成功后改为已读图标
     */
    private void markRead(final Message message) {
        ApiClient.getInstance().readMessage(this, message.getId(), new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void succeedOnResponse(int status, String msg) {
                // Any status other than 1 leaves the message unread, so it will be sent again the
                // next time it is opened.
                if (status != 1) {
                    LogUtil.e(getTag(), "标记已读失败：" + msg);
                    return;
                }
                message.setRead(true);
                if (activityIsAvailable()) {
                    adapter.notifyDataSetChanged();
                }
                // Runs even if the activity is gone, so the float ball's count stays right.
                updateRedPoint();
            }

            @Override
            public void failedOnError(int status, String msg) {
                LogUtil.e(getTag(), "标记已读失败：" + status + " " + msg);
            }
        });
    }

    /**
     * 未读消息数交给浮标，用户中心和浮标的红点随之更新
     */
    private void updateRedPoint() {
        // Counts unread messages. For example, three messages with one read gives 2.
        int unread = 0;
        for (Message message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        FloatBallManager.getInstance().setMessageCount(unread);
        FloatBallManager.getInstance().refreshRedPoints();
    }
}
