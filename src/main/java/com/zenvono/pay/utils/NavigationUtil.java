/*
 * Opens SDK screens by starting their Activities from the given Activity. It also runs the voucher
 * flow: fetch the current user's vouchers, list them in a TicketDialog, and pass on the one
 * chosen. openCoupon builds on showTickets and sends the chosen voucher to the recharge screen.
 * Results arrive through ResponseHandler callbacks, and the Activity passed in hosts the toasts
 * and the dialog.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.activity.AccountActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.LinkAccountActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.SupportActivity;
import com.zenvono.pay.dialog.TicketDialog;
import com.zenvono.pay.entity.Ticket;
import com.zenvono.pay.response.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开 SDK 的各个页面（公告、弹窗里的跳转）
 */
public class NavigationUtil {

    private static final String TAG = "NavigationUtil";

    /** 账号充值 */
    public static void openRecharge(Activity activity) {
        activity.startActivity(new Intent(activity, RechargeActivity.class));
    }

    /** 站内消息 */
    public static void openMessage(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    /** 礼包 */
    public static void openGift(Activity activity) {
        activity.startActivity(new Intent(activity, GameGiftBagActivity.class));
    }

    /** 绑定账号页 */
    public static void openBindPage(Activity activity) {
        activity.startActivity(new Intent(activity, LinkAccountActivity.class));
    }

    /** 绑定邮箱（我的账号） */
    public static void openEmailBinding(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    /** 客服 */
    public static void openCustomerService(Activity activity) {
        activity.startActivity(new Intent(activity, SupportActivity.class));
    }

    /** 代金券：选中一张后去充值 */
    public static void openCoupon(final Activity activity) {
        showTickets(activity, new TicketDialog.TicketSelectListener() {
            @Override
            public void onTicketSelected(Ticket ticket) {
                // Ticket is Serializable, so it travels as the "ticket" extra for the recharge
                // screen to read.
                activity.startActivity(new Intent(activity, RechargeActivity.class).putExtra("ticket", ticket));
            }
        });
    }

    /**
     * 取当前用户的代金券，在 TicketDialog 中列出；选中一张时关闭弹窗再交给 listener
     */
    public static void showTickets(final Activity activity, final TicketDialog.TicketSelectListener listener) {
        ApiClient.getInstance().fetchTickets(activity, new ResponseHandler(activity) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(TAG, "fetch tickets...");
            }

            @Override
            public void succeedOnResponse(int status, String msg) {
                // A finishing Activity can no longer host a dialog, so a late response is dropped
                // without any message.
                if (activity.isFinishing()) {
                    return;
                }
                // Status 1 means success, and msg then carries the JSON body. Any other status
                // means msg is the error text, which is shown as it is.
                if (status != 1) {
                    MessageUtil.showToast(activity, msg);
                    return;
                }
                List<Ticket> tickets = parseTickets(msg);
                // Both an empty list and unparsable data end here, since parseTickets returns an
                // empty list rather than failing.
                if (tickets.isEmpty()) {
                    MessageUtil.showToast(activity, PaySdkManager.getStringByName("af_no_ticket"));
                    return;
                }
                final TicketDialog dialog = new TicketDialog(activity, tickets);
                dialog.setListener(new TicketDialog.TicketSelectListener() {
                    @Override
                    public void onTicketSelected(Ticket ticket) {
                        // The dialog closes before the listener runs, so the caller's action
                        // starts with the dialog already gone.
                        dialog.dismiss();
                        listener.onTicketSelected(ticket);
                    }
                }).show();
            }

            @Override
            public void failedOnError(int status, String msg) {
                LogUtil.e(TAG, "fetch tickets failed:" + status + " " + msg);
                // An empty error message shows no toast, because MessageUtil skips empty text.
                MessageUtil.showToast(activity, msg);
            }
        });
    }

    /** 代金券列表：{"tickets":[...]} */
    private static List<Ticket> parseTickets(String data) {
        List<Ticket> tickets = new ArrayList<>();
        try {
            // A missing "tickets" key or a bad entry throws, is logged, and keeps what was parsed
            // so far: if entry 3 fails, entries 0 to 2 are kept.
            JSONArray array = new JSONObject(data).getJSONArray("tickets");
            for (int i = 0; i < array.length(); i++) {
                tickets.add(Ticket.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return tickets;
    }
}
