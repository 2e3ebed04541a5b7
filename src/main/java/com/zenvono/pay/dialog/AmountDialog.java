/*
 * Collects a top-up amount in a dialog and hands it back to the RechargeActivity that opened it.
 * The constructor inflates the edit layout, installs a watcher that blanks all-zero input, and
 * wires the cancel and confirm actions; show() then raises the soft keyboard once the window is
 * up. Confirm passes the trimmed text to setAmount and then submit on the activity, in that order.
 * Both actions hide the keyboard and dismiss.
 */
package com.zenvono.pay.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.utils.KeyboardUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

public class AmountDialog extends ConfirmDialog {
	private RechargeActivity activity;
	private EditText amountInput;

	public AmountDialog(RechargeActivity activity, String payType) {
		super(activity, payType, null, null);
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "dialog_edit_amount"),
				null);
		amountInput = view.findViewById(ResourceUtil.getViewId(activity, "et_amount"));
		amountInput.setFocusable(true);
		amountInput.setFocusableInTouchMode(true);
		amountInput.requestFocus();
		amountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtil.e("Amount", "s:" + s);
				LogUtil.e("Amount", "start:" + start);
				LogUtil.e("Amount", "before:" + before);
				LogUtil.e("Amount", "count:" + count);
				// Only input at position 0 is checked, so a leading zero like "0" is wiped; the
				// text is compared, not parsed, so any length of digits is safe.
				if(start ==0){
					if(!TextUtils.isEmpty(s)){
						// The whole text must be zeros. Typing "0" into an empty field gives s "0"
						// at start 0 and is cleared, while "05" does not match. Clearing fires
						// this callback again with empty text, and the isEmpty check stops it
						// there.
						if(s.toString().matches("0+")){
							amountInput.getText().clear();
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		setCustomView(view);
		setActionListener(new DialogActionListener() {

			@Override
			public void OnCancelListener() {
				KeyboardUtil.hideKeyboard(amountInput);
				dismiss();
			}

			@Override
			public void OnAffirmListener() {
				// 隐藏软件盘
				KeyboardUtil.hideKeyboard(amountInput);
				String value = amountInput.getText().toString().trim();
				// Empty or all-whitespace input skips setAmount and submit but still dismisses, so
				// confirming a blank field just closes the dialog.
				if (!TextUtils.isEmpty(value)) {
					AmountDialog.this.activity.setAmount(value);
					AmountDialog.this.activity.submit();
				}
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Called after super.show() so the keyboard targets a field whose window is already
		// attached.
		KeyboardUtil.showKeyboard(amountInput);
	}

}
