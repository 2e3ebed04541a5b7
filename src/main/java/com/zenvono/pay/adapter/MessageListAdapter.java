/*
 * Shows messages with a title, a read-state icon, an optional picture and text. The screen
 * orientation is read once in the constructor. In landscape, the text box height and line count
 * depend on whether the message has a picture. Row views are found through the activity's
 * findViewByName and cached in a holder per row.
 */
package com.zenvono.pay.adapter;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.entity.Message;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private List<Message> messages;
	private MessageActivity activity;
	private int orientation;

	public MessageListAdapter(MessageActivity activity,
			List<Message> messages) {
		this.activity = activity;
		this.messages = messages;
		// Read only here, so the adapter keeps the orientation it was created with.
		orientation = activity.getResources().getConfiguration().orientation;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		if (messages != null && messages.size() > 0) {
			return messages.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Message getMessage(int position) {
		// Throws if messages is null; a ListView calls it only for positions below getCount.
		return messages.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Message message = getMessage(position);

		final MessageViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					ResourceUtil.getLayoutId(activity, "item_msg"),
					null);
			holder = new MessageViewHolder();
			holder.tipIcon = (ImageView) activity.findViewByName(convertView,
					"iv_msg_tip");
			holder.title = (TextView) activity.findViewByName(convertView,
					"tv_title");
			holder.icon = (ImageView) activity.findViewByName(convertView,
					"iv_main");
			holder.content = (TextView) activity.findViewByName(convertView,
					"tv_content");
			holder.divider=activity.findViewByName(convertView,"view_div");

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// 设置新旧消息提醒图标
		if (!message.isRead()) {
			holder.tipIcon.setImageResource(ResourceUtil.getDrawableId(
					activity, "af_red_tip"));
		} else {
			holder.tipIcon.setImageResource(ResourceUtil.getDrawableId(
					activity, "af_grey_tip"));
		}
		// 设置内容图片
		if (!TextUtils.isEmpty(message.getImageUrl())) {
			ImageLoader.getInstance(activity).load(message.getImageUrl(),
					holder.icon);
			holder.icon.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
		}
		// 设置文本内容
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (TextUtils.isEmpty(message.getImageUrl())) {
				holder.content
						.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(
										activity, 35.0F)));
				holder.content.setText(message.getContent());
				holder.content.setLines(2);
			} else {
				holder.content.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT,1.0F));
				holder.content.setText(message.getContent());
				holder.content.setLines(6);
			}
		} else {
			holder.content.setText(message.getContent());
		}
		holder.title.setText(message.getTitle());
		return convertView;
	}

	private static class MessageViewHolder {
		public TextView title;
		public TextView content;
		public ImageView tipIcon;
		public ImageView icon;
		public View divider;
	}

}
