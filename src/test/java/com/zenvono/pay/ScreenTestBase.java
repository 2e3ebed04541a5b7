package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.inter.ZenvoNoSDKListener;

import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Drives the SDK's screens for the pay and user-center tests; records the pay callbacks. */
public abstract class ScreenTestBase extends SdkTestBase {

    protected final List<String> calls = new ArrayList<>();

    protected void recordPay() {
        ZenvoNoSDKListener game = PaySdkManager.getInstance().getListener();
        PaySdkManager.getInstance().setListener((ZenvoNoSDKListener) Proxy.newProxyInstance(
                ZenvoNoSDKListener.class.getClassLoader(), new Class<?>[]{ZenvoNoSDKListener.class}, (p, m, a) -> {
                    if (m.getName().startsWith("onPay")) {
                        calls.add(m.getName() + (a == null ? "" : " " + a[0]));
                    }
                    return m.invoke(game, a);
                }));
    }

    protected static void doPay(String productId) throws Exception {
        SdkService.getInstance().doPay(new JSONObject().put("callBackInfo", "cp-1").put("proid", productId));
        idle();
    }

    protected static String uid() {
        return PaySdkManager.getInstance().getUserId();
    }

    protected JSONObject lastOrder() {
        return server.state.lastOrderOf(uid());
    }

    protected static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String name) {
        return (V) activity.findViewById(id(name));
    }

    protected static String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    protected static String text(Activity activity, String name) {
        return text(activity.getWindow().getDecorView(), name);
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, String name) {
        click(view(activity, name));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickInDialog(String name) {
        click(dialog().findViewById(id(name)));
    }
}
