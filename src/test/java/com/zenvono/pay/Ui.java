package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.ResourceUtil;

import gameserver.GameServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;

/** What a player does on the SDK's screens (activities and dialogs), for the job tests. */
final class Ui {

    static View view(Object screen, String id) {
        int viewId = ResourceUtil.getViewId(RuntimeEnvironment.getApplication(), id);
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(viewId) : ((Activity) screen).findViewById(viewId);
    }

    static String text(Object screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    static void tap(Object screen, String id) {
        view(screen, id).performClick();
        SdkTestBase.idle();
    }

    static String lastScript() {
        List<String> scripts = SdkTestBase.scripts();
        return scripts.get(scripts.size() - 1);
    }

    static UserInfo savedAccount(GameServer server) throws Exception {
        UserInfo user = UserInfo.parse(server.state.newUser("bob", 0).toString());
        user.setOnlineState(1);
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    static ZenvoNoSDKListener recorder(final List<String> calls) {
        return (ZenvoNoSDKListener) Proxy.newProxyInstance(Ui.class.getClassLoader(), new Class[]{ZenvoNoSDKListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
    }
}
