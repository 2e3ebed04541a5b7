/*
 * Runs the two ways of paying from start to end, with recordPay() wrapping the listener so pay
 * callbacks reach calls in order. On the pay screen an order fails until the server marks it paid,
 * and then it reports success, logs analytics and finishes the screen. For an in-app purchase,
 * having no purchase queued cancels it, while a token the server accepts pays the order.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;
import com.zenvono.pay.dialog.PayFailedDialog;
import com.zenvono.pay.dialog.PaySuccessDialog;

import org.junit.Test;

import java.util.List;

/** Pay on the pay screen; in-app purchase. */
public class PayJobTest extends SdkTestBase {

    @Test
    public void payScreenAnswersTheOrdersState() throws Exception {
        login();
        recordPay();
        doPay("gem_60");
        GamePayActivity screen = openNext(GamePayActivity.class);
        String orderId = lastOrder().getString("order_id");
        assertEquals("cp-1", lastOrder().getString("cp_order_id"));
        assertEquals(orderId, text(screen, "tv_pay_order_id"));
        // There is one radio for each of the two pay methods that the base setup gives the server.
        assertEquals(2, ((RadioGroup) view(screen, "rg_pay_methods")).getChildCount());
        click(screen, "btn_pay");
        // The order is still unpaid, so paying shows the failure dialog and the game gets
        // onPayFailure with the order id.
        assertTrue(dialog() instanceof PayFailedDialog);
        assertEquals(List.of("onPayFailure " + orderId), calls);
        // After the server marks the order paid, the same button gives the success dialog and the
        // second callback.
        server.state.markPaid(orderId);
        click(screen, "btn_pay");
        assertTrue(dialog() instanceof PaySuccessDialog);
        assertEquals("onPaySuccess " + orderId, calls.get(1));
        // No radio was picked, so the method sent is the card method, which the setup gives
        // pay_type 1.
        assertEquals("1", lastOrder().getString("pay_type"));
        assertTrue(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.name.equals("a3") && orderId.equals(e.params.getString("item_id"))));
        // Revenue 6.0 comes from the 6.00 price that the setup gives gem_60.
        assertTrue(Adjust.trackedEvents.stream().anyMatch(e -> orderId.equals(e.orderId) && e.revenue == 6.0));
        clickInDialog("btn_confirm_ok");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseCountsOnlyOnceTheServerAcceptsIt() throws Exception {
        login();
        recordPay();
        doPay("vip_month");
        // With no purchase queued, the no-screen activity finishes at once, the order stays unpaid
        // and the game gets onPayCancel.
        assertTrue(openNext(GamePayNoScreenActivity.class).isFinishing());
        assertFalse(server.state.isPaid(lastOrder().getString("order_id")));
        assertEquals(List.of("onPayCancel"), calls);
        // Queues a purchase whose token the server maps to vip_month. The second pay's callback is
        // therefore at index 1, after the earlier onPayCancel.
        BillingClient.setNextPurchase("vip_month", "tok-1");
        server.state.validPurchaseTokens.put("tok-1", "vip_month");
        doPay("vip_month");
        openNext(GamePayNoScreenActivity.class);
        String orderId = lastOrder().getString("order_id");
        assertTrue(server.state.isPaid(orderId));
        assertEquals("onPaySuccess " + orderId, calls.get(1));
    }
}
