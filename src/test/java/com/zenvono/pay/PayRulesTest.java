/*
 * Checks the edge cases of paying. No order is made before login, and a product the server refuses
 * fails with the server's message and opens no screen. A chosen pay method is sent with the order,
 * and leaving a screen reports a cancel only when no result was given. A purchase token the server
 * does not accept fails, and across two paid orders one event is logged once while another is
 * logged for each.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Rules of paying: PaySdkManager's order routes, the pay screens' result paths, the first-pay flag. */
public class PayRulesTest extends SdkTestBase {

    @Test
    public void noOrderWithoutUser() throws Exception {
        // Without login() there is no user, so the server sees no create_order request and no pay
        // callback fires.
        recordPay();
        doPay("gem_60");
        assertTrue(server.state.requestsTo("api/pay/create_order").isEmpty());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void refusedOrderFails() throws Exception {
        login();
        recordPay();
        doPay("nothing");
        // The refused order has no id, so the listener's first argument is null and is recorded as
        // the word null.
        assertEquals(List.of("onPayFailure null"), calls);
        assertEquals("unknown product nothing", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void chosenMethodPaysAndLeavingCancelsOnlyWithoutResult() throws Exception {
        login();
        recordPay();
        doPay("gem_60");
        String orderId = lastOrder().getString("order_id");
        GamePayActivity screen = openNext(GamePayActivity.class);
        // Picking the second radio sends the wallet method, which the setup gives pay_type 2.
        click(((RadioGroup) view(screen, "rg_pay_methods")).getChildAt(1));
        click(screen, "btn_pay");
        assertEquals("2", lastOrder().getString("pay_type"));
        // This screen has already reported failure, so leaving it adds nothing. The fresh screen
        // below is left with no result, which gives the single onPayCancel.
        screen.onBackPressed();
        doPay("gem_60");
        openNext(GamePayActivity.class).onBackPressed();
        assertEquals(List.of("onPayFailure " + orderId, "onPayCancel"), calls);
    }

    @Test
    public void purchaseWithRefusedTokenFails() throws Exception {
        login();
        recordPay();
        // The token forged is not among the server's valid tokens, so the order stays unpaid and
        // fails.
        BillingClient.setNextPurchase("vip_month", "forged");
        doPay("vip_month");
        openNext(GamePayNoScreenActivity.class);
        String orderId = lastOrder().getString("order_id");
        assertFalse(server.state.isPaid(orderId));
        assertEquals(List.of("onPayFailure " + orderId), calls);
    }

    @Test
    public void firstPayLoggedOnce() throws Exception {
        login();
        // Each round marks its order paid before the click, so both pay-screen clicks succeed.
        for (int i = 0; i < 2; i++) {
            doPay("gem_60");
            server.state.markPaid(lastOrder().getString("order_id"));
            click(openNext(GamePayActivity.class), "btn_pay");
        }
        // Over the two paid orders, a8 is logged once and a3 is logged twice.
        assertEquals(1, FirebaseAnalytics.loggedEvents.stream().filter(e -> e.name.equals("a8")).count());
        assertEquals(2, FirebaseAnalytics.loggedEvents.stream().filter(e -> e.name.equals("a3")).count());
    }
}
