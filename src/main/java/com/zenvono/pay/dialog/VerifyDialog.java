/*
 * Collects a real name and an ID number, checks them locally, and sends them with
 * ApiClient.verifyRealName. The views are built in onCreate, so submit and showError work only
 * after the dialog has been shown. Status 1 closes the dialog, notifies the current SdkHandler if
 * one is set, and passes the server message to the SDK listener's onRealNameRegister. Any other
 * status shows the server's message, and a request failure shows the af_verify_failed string. The
 * submit button is disabled while the request runs and re-enabled on every reply.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.inter.SdkHandler;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.KeyboardUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 实名认证表单：姓名和身份证号校验后提交服务器，成功后通知 SdkHandler（如用户中心）。
 * 构造参数 notifyDismiss、forced 为 RealNameDialog 的调用所带，不使用。
 */
public class VerifyDialog extends BaseDialog implements View.OnClickListener {

    private Context context;

    private EditText nameInput;
    private EditText idNumberInput;
    private TextView errorText;
    private Button submitButton;
    private View closeView;

    public VerifyDialog(Context context, boolean notifyDismiss, boolean forced) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(context, "dialog_verify");
        setContentView(rootView);
        nameInput = (EditText) ResourceUtil.findViewByName(context, rootView, "et_real_name");
        idNumberInput = (EditText) ResourceUtil.findViewByName(context, rootView, "et_id_number");
        errorText = (TextView) ResourceUtil.findViewByName(context, rootView, "tv_verify_error");
        submitButton = (Button) ResourceUtil.findViewByName(context, rootView, "btn_verify_submit");
        closeView = ResourceUtil.findViewByName(context, rootView, "tv_verify_close");
        submitButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // A touch outside does not close the dialog; only the close view does.
        setCanceledOnTouchOutside(false);
        AppUtil.setDialogWidth(context, this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the close view submits, and the submit button is the only other
        // view given this listener.
        if (v == closeView) {
            KeyboardUtil.hideKeyboard(nameInput);
            dismiss();
        } else {
            submit();
        }
    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        // Both fields are trimmed, and the number is upper-cased, so a lowercase letter is checked
        // and sent in upper case.
        String idNumber = idNumberInput.getText().toString().trim().toUpperCase();
        // The name is checked first, so when both fields are wrong only the name error shows.
        if (!AppUtil.isNotEmpty(name)) {
            showError(getString("af_real_name_empty"));
            return;
        }
        if (!AppUtil.isValidIdCard(idNumber)) {
            showError(getString("af_id_number_invalid"));
            return;
        }
        // A previous error stays visible until both checks pass.
        errorText.setVisibility(View.GONE);
        KeyboardUtil.hideKeyboard(idNumberInput);
        submitButton.setEnabled(false);

        ApiClient.getInstance().verifyRealName(context, name, idNumber, new ResponseHandler(context) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void succeedOnResponse(int status, String msg) {
                submitButton.setEnabled(true);
                // Any status other than 1 shows the server's own message in the error line and
                // keeps the dialog open.
                if (status != 1) {
                    showError(msg);
                    return;
                }
                LogUtil.e(getDialogTag(), "实名认证成功");
                dismiss();
                SdkHandler handler = PaySdkManager.getInstance().getSdkHandler();
                if (handler != null) {
                    handler.onRealNameVerified();
                }
                PaySdkManager.getInstance().getListener().onRealNameRegister(msg);
            }

            @Override
            public void failedOnError(int status, String msg) {
                submitButton.setEnabled(true);
                showError(getString("af_verify_failed"));
            }
        });
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
