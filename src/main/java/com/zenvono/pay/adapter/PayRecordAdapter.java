/*
 * Fills a list of payment records with order id, formatted pay time, the pay label plus a colored
 * product name, and an amount. The type given to the constructor sets the amount format. Type 0
 * prefixes a currency string and removes ".00", so "12.00" shows as "12" but "12.50" is unchanged.
 * Type 1 appends a unit string. Other types leave the fee text as inflated or recycled.
 */
package com.zenvono.pay.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.entity.PayRecord;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

	private List<PayRecord> records;
	private PayRecordActivity activity;
	private int type;

	public PayRecordAdapter(PayRecordActivity activity,
			List<PayRecord> records, int type) {
		this.activity = activity;
		this.records = records;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public PayRecord getRecord(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads records directly, unlike getRecord, so this assumes a non-null list.
		final PayRecord record = records.get(position);

		final PayRecordViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					ResourceUtil.getLayoutId(activity,
							"item_pay_record"), null);
			holder = new PayRecordViewHolder();

			holder.orderId = (TextView) activity.findViewByName(convertView,
					"anfan_record_anfannum");
			holder.name = (TextView) activity.findViewByName(convertView,
					"anfan_record_name");
			holder.time = (TextView) activity.findViewByName(convertView,
					"anfan_record_time");
			holder.fee = (TextView) activity.findViewByName(convertView,
					"anfan_record_fee");

			convertView.setTag(holder);
		} else {
			holder = (PayRecordViewHolder) convertView.getTag();
		}

		holder.orderId.setText(PaySdkManager
				.getStringByName("af_order_id")
				+ record.getOrderId());

		holder.time.setText(AppUtil.formatDateAndTime(record.payTime));

		String pay = PaySdkManager.getStringByName("af_pay2");
		String payAndProductText = pay + record.productName;
		// Only the product name is colored #ff3600. The span runs from the end of the pay label to
		// the end of the name; a 2-character label and a 5-character name span 2 to 7.
		SpannableStringBuilder payAndProductName = AppUtil.colorSpan(payAndProductText,
				Color.parseColor("#ff3600"), pay.length(), pay.length()
						+ record.productName.length());
		holder.name.setText(payAndProductName);
		// For example, amount "30.00" shows as the currency string plus "30" under type 0, and as
		// "30.00" plus the unit string under type 1.
		switch (type) {
		case 0:
			holder.fee.setText(PaySdkManager
					.getStringByName("af_currency")
					+ record.getAmount()
							.replace(".00", ""));
			break;
		case 1: {
			StringBuffer buffer = new StringBuffer(record.getAmount());
			buffer.deleteCharAt(buffer.length() - 3);
			holder.fee.setText(record.getAmount()
					+ PaySdkManager.getStringByName("anfan_fmoney"));
			break;
		}
		}
		return convertView;
	}

	private static class PayRecordViewHolder {
		public TextView orderId;
		public TextView name;
		public TextView time;
		public TextView fee;
	}
}
