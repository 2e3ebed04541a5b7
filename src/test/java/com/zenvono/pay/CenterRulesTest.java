/*
 * Robolectric tests for the refusal paths of the user center pages. A recharge without an amount,
 * or with a ticket whose minimum is not met, creates no order. A gift that needs a bound account
 * leads to the link page without handing out a code. A wrong email code binds nothing.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvono.pay.activity.AccountActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.LinkAccountActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dialog.GiftTipDialog;
import com.zenvono.pay.utils.NavigationUtil;

import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Rules of the user center's pages: recharge refusals, bind rows off, a gift that needs a bound account, a wrong email code. */
public class CenterRulesTest extends SdkTestBase {

    @Test
    public void rechargeWithoutAmountOrWithUnusableTicketMakesNoOrder() throws Exception {
        login();
        // The ticket needs a minimum of 200, which the preset amount picked below does not reach.
        server.state.tickets.put(uid(), List.of(new JSONObject().put("id", "t1").put("name", "big").put("amount", 50).put("min_amount", 200)));
        NavigationUtil.openRecharge(game);
        RechargeActivity screen = openNext(RechargeActivity.class);
        // Submitting with no amount chosen shows the af_choose_amount toast.
        click(screen, "btn_recharge_submit");
        assertEquals(screen.getString("af_choose_amount"), ShadowToast.getTextOfLatestToast());
        click(screen, "tv_recharge_ticket");
        ((ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // Picks the first preset amount before submitting with the ticket.
        click(((ViewGroup) view(screen, "ll_recharge_amounts")).getChildAt(0));
        click(screen, "btn_recharge_submit");
        assertEquals("ticket cannot be used", ShadowToast.getTextOfLatestToast());
        // After the refusal the submit button stays enabled, no order reaches the server and no
        // screen is started.
        assertTrue(view(screen, "btn_recharge_submit").isEnabled());
        assertNull(lastOrder());
        assertNull(nextStarted());
    }

    @Test
    public void giftNeedingBindLeadsToBindPage() throws Exception {
        server.state.addGift("g1", "Linked", "gems", "bind", "CODE-1");
        login();
        SdkService.getInstance().showUserCenter();
        UserCenterActivity center = openNext(UserCenterActivity.class);
        // With this config the count area is hidden and no bind_status request is made.
        assertEquals(View.GONE, view(center, "ll_count").getVisibility());
        assertTrue(server.state.requestsTo("api/user/bind_status").isEmpty());
        click(center, "rl_gift");
        ListView list = view(openNext(GameGiftBagActivity.class), "lv_gift");
        click(row(list, 0).findViewById(id("btn_gift_get")));
        // A gift of type bind shows the tip dialog, and confirming it opens the link account page.
        assertTrue(dialog() instanceof GiftTipDialog);
        clickInDialog("btn_confirm_ok");
        openNext(LinkAccountActivity.class);
        // No code was given out for g1.
        assertTrue(server.state.givenGiftCodes.get("g1").isEmpty());
    }

    @Test
    public void wrongEmailCodeBindsNothing() throws Exception {
        login();
        NavigationUtil.openEmailBinding(game);
        AccountActivity screen = openNext(AccountActivity.class);
        ((EditText) view(screen, "et_email")).setText("p@zv.com");
        ((EditText) view(screen, "et_email_code")).setText("123456");
        click(screen, "btn_email_bind");
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
        assertFalse(serverUser().has("email"));
        assertEquals(View.VISIBLE, view(screen, "ll_email_bind").getVisibility());
    }
}
