/*
 * Robolectric tests that drive the user center screens against the fake server in SdkTestBase.
 * Each test logs in, reaches a screen through SdkService, the float ball or a notice's action
 * link, and clicks views by resource name. It then checks both what the screen shows and what the
 * server recorded, such as orders, given gift codes and the bound email.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zenvono.pay.activity.AccountActivity;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.SupportActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dialog.GiftEmailDialog;
import com.zenvono.pay.dialog.NoticeDialog;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Recharge, user center, messages, gifts, order records, my account, customer service. */
public class CenterJobTest extends SdkTestBase {

    /**
     * Serves one notice whose action is the given link. Confirming the notice dialog follows that
     * link.
     */
    private void loginWithNotice(String action) throws Exception {
        server.state.notices.add(new JSONObject().put("id", "n1").put("type", 1).put("content", "x").put("action", action));
        login();
        assertTrue(dialog() instanceof NoticeDialog);
        clickInDialog("anfan_btn_confirm");
    }

    /**
     * Opens the user center, clicks the named row and returns the screen of the given class that
     * the click opens.
     */
    private static <T extends BaseActivity> T fromUserCenter(String row, Class<T> screen) {
        SdkService.getInstance().showUserCenter();
        click(openNext(UserCenterActivity.class), row);
        return openNext(screen);
    }

    @Test
    public void rechargeFromNotice() throws Exception {
        loginWithNotice("zy://go_charge");
        RechargeActivity screen = openNext(RechargeActivity.class);
        // The ticket is served only after the recharge screen is open, yet the dialog opened by
        // the next click still lists it.
        server.state.tickets.put(uid(), List.of(new JSONObject().put("id", "t1").put("name", "5 off").put("amount", 5).put("min_amount", 10)));
        click(screen, "tv_recharge_ticket");
        ((ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        click(screen, "btn_other_amount");
        ((EditText) dialog().findViewById(id("et_amount"))).setText("30");
        clickInDialog("btn_confirm_ok");
        openNext(GamePayActivity.class);
        assertEquals(30, lastOrder().getInt("amount"));
        assertEquals("t1", lastOrder().getString("ticket_id"));
        // The fee is the 30 entered minus the ticket's 5.
        assertEquals("25.00", lastOrder().getString("fee"));
    }

    @Test
    public void couponFromNoticeKeptForRecharge() throws Exception {
        // This time the notice's link is go_coupon, and the ticket is served after login but
        // before the notice is confirmed.
        server.state.notices.add(new JSONObject().put("id", "n1").put("type", 1).put("content", "x").put("action", "zy://go_coupon"));
        login();
        server.state.tickets.put(uid(), List.of(new JSONObject().put("id", "t10").put("name", "Ten off").put("amount", 10).put("min_amount", 20)));
        clickInDialog("anfan_btn_confirm");
        ((ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        RechargeActivity screen = openNext(RechargeActivity.class);
        // The ticket label is the name followed by the amount with a minus sign.
        assertEquals("Ten off -10", text(screen, "tv_recharge_ticket"));
        // 30 meets the ticket's minimum of 20, so the order carries the ticket.
        screen.setAmount("30");
        click(screen, "btn_recharge_submit");
        assertEquals("t10", lastOrder().getString("ticket_id"));
    }

    @Test
    public void userCenterShowsTheUsersState() throws Exception {
        // Enabled before the game activity is built, so the facebook bind row is shown while the
        // google row stays hidden.
        server.state.facebookEnabled = true;
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        login();
        serverUser().put("facebook_id", "fb-1");
        server.state.addMessage("m1", "Hi", "hello", null, null);
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        // Searches every window added to the game's window manager for the float ball and clicks
        // the first one found.
        click(windows.getViews().stream().map(v -> v.<View>findViewById(id("iv_float_ball"))).filter(Objects::nonNull).findFirst().get());
        UserCenterActivity center = openNext(UserCenterActivity.class);
        // The payment methods known when the user center first opens are card and wallet.
        assertEquals(List.of("card", "wallet"), List.copyOf(GamePayActivity.payMethods.keySet()));
        assertEquals(View.VISIBLE, center.getContainer().getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, view(center, "fb_bind").getVisibility());
        assertEquals(View.GONE, view(center, "gp_bind").getVisibility());
        assertEquals(PaySdkManager.getStringByName("af_bind"), text(center, "fb_tv_bind"));
        assertEquals(View.GONE, view(center, "iv_msg_tip").getVisibility());
        // Switches auto login off; the second user center confirms it stays off.
        click(center, "tb_auto_login");
        click(center, "rl_msg");
        openNext(MessageActivity.class);
        // A method added on the server after the first open does not change the list seen on the
        // second open.
        server.state.payMethods.put(0, new JSONObject().put("type", "bank"));
        SdkService.getInstance().showUserCenter();
        UserCenterActivity again = openNext(UserCenterActivity.class);
        assertEquals(View.VISIBLE, again.getContainer().getChildAt(0).getVisibility());
        assertEquals(List.of("card", "wallet"), List.copyOf(GamePayActivity.payMethods.keySet()));
        assertFalse(((ToggleButton) view(again, "tb_auto_login")).isChecked());
        // The message tip is hidden on the first open and shown on the second.
        assertEquals(View.VISIBLE, view(again, "iv_msg_tip").getVisibility());
    }

    @Test
    public void messagesListedWithReadMarks() throws Exception {
        login();
        server.state.addMessage("m1", "Old", "seen", null, null);
        // m2 is addressed to this user, and only m1 is marked as read.
        server.state.addMessage("m2", "New", "for you", null, uid());
        server.state.readMessages.put(uid(), new HashSet<>(Set.of("m1")));
        ListView list = view(fromUserCenter("rl_msg", MessageActivity.class), "lv_message");
        assertEquals(2, list.getCount());
        assertEquals("New", text(row(list, 1), "tv_title"));
        // Tips are compared by drawable resource name: grey for the read message, red for the
        // unread one.
        assertEquals("af_grey_tip", tip(list, 0));
        assertEquals("af_red_tip", tip(list, 1));
        list.performItemClick(row(list, 1), 1, 1);
        idle();
        assertEquals("for you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Opening the unread message shows its content and turns its tip grey.
        assertEquals("af_grey_tip", tip(list, 1));
    }

    private static String tip(ListView list, int position) {
        ImageView tip = row(list, position).findViewById(id("iv_msg_tip"));
        // Maps the tip's drawable back to the name of the resource it was created from.
        return app().getResources().getResourceEntryName(shadowOf(tip.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void giftCodeFromNotice() throws Exception {
        // g1 has an empty type and gives its code directly, while g2's email type shows a dialog
        // that leads to the account screen.
        server.state.addGift("g1", "Starter", "gems", "", "CODE-1");
        server.state.addGift("g2", "Mail", "more", "email", "CODE-2");
        loginWithNotice("zy://go_gift");
        ListView list = view(openNext(GameGiftBagActivity.class), "lv_gift");
        // The code must reach both the clipboard and the server's record for this user, and the
        // row then shows it.
        click(row(list, 0).findViewById(id("btn_gift_get")));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("CODE-1", server.state.givenGiftCodes.get("g1").get(uid()));
        assertTrue(text(row(list, 0), "tv_gift_code").endsWith("CODE-1"));
        click(row(list, 1).findViewById(id("btn_gift_get")));
        assertTrue(dialog() instanceof GiftEmailDialog);
        clickInDialog("btn_confirm_ok");
        openNext(AccountActivity.class);
    }

    @Test
    public void recordsListPaidOrders() throws Exception {
        login();
        doPay("gem_60");
        String paid = lastOrder().getString("order_id");
        // Only the first order is marked paid, with a pay time in seconds, so the record list has
        // one row.
        server.state.markPaid(paid);
        server.state.orders.get(paid).put("pay_time", 1765581480L);
        doPay("gem_60");
        nextStarted();
        nextStarted();
        ListView list = view(fromUserCenter("rl_order", PayRecordActivity.class), "lv_pay_record");
        assertEquals(1, list.getCount());
        assertEquals("Order: " + paid, text(row(list, 0), "anfan_record_anfannum"));
        assertEquals("Bought 60 gems", text(row(list, 0), "anfan_record_name"));
        // The pay time is multiplied by 1000 and formatted in the local time zone as month-day, a
        // newline, then hour:minute.
        assertEquals(new SimpleDateFormat("MM-dd\nHH:mm").format(new Date(1765581480000L)), text(row(list, 0), "anfan_record_time"));
    }

    @Test
    public void emailBoundWithCode() throws Exception {
        login();
        AccountActivity screen = fromUserCenter("rl_mine", AccountActivity.class);
        assertTrue(text(screen, "tv_account_uid").endsWith(uid()));
        ((EditText) view(screen, "et_email")).setText("p@zv.com");
        click(screen, "btn_email_code");
        // The code button must stop being clickable once a code has been requested.
        assertFalse(view(screen, "btn_email_code").isClickable());
        ((EditText) view(screen, "et_email_code")).setText(server.state.emailCodes.get(uid()).getString("code"));
        click(screen, "btn_email_bind");
        assertEquals("p@zv.com", serverUser().getString("email"));
        assertTrue(text(screen, "tv_account_email").endsWith("p@zv.com"));
        // After a successful bind the email is stored on the server, shown in the label, and the
        // bind section is hidden.
        assertEquals(View.GONE, view(screen, "ll_email_bind").getVisibility());
    }

    @Test
    public void supportFromGameUserCenterAndPayDialog() throws Exception {
        login();
        // Only an email is served, so the phone line stays hidden.
        server.state.support.put("email", "help@zv.com");
        SdkService.getInstance().kefu();
        SupportActivity screen = openNext(SupportActivity.class);
        assertTrue(text(screen, "tv_support_email").endsWith("help@zv.com"));
        assertEquals(View.GONE, view(screen, "tv_support_phone").getVisibility());
        // Customer service must also open from the user center's service row, and from the cancel
        // button of the dialog shown after pressing pay.
        fromUserCenter("rl_service", SupportActivity.class);
        doPay("gem_60");
        click(openNext(GamePayActivity.class), "btn_pay");
        clickInDialog("btn_confirm_cancel");
        openNext(SupportActivity.class);
    }
}
