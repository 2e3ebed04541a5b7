/*
 * Runs a Google Play in-app purchase for an order without showing any screen of its own, and
 * reports the result to the SDK listener. onCreate reads the order and its server response from
 * the intent, connects the BillingClient and launches the billing flow for the order's product.
 * The purchase comes back through onPurchasesUpdated. verify sends its purchase token to the
 * server, and only a server-confirmed payment counts as success. Every outcome calls exactly one
 * listener callback (cancel, failure or success), ends the billing connection and finishes the
 * activity.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StatisticsUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 无界面支付: 用 Google Play 购买订单的商品, 购买凭证经服务器校验后才算支付成功
 */
public class GamePayNoScreenActivity extends Activity implements PurchasesUpdatedListener {

    private static final String TAG = "GamePayNoScreen";

    /**
     * Order passed in by the caller; its generated order id is the id given to the server and to
     * every listener callback.
     */
    private OrderInfo orderInfo;
    /**
     * Raw order response JSON; it supplies the product id and is passed back unchanged to
     * onPaySuccess.
     */
    private String orderResponse;
    /**
     * Google Play product id for this order; purchases with any other id are ignored in
     * onPurchasesUpdated.
     */
    private String productId;
    /**
     * Created only after the product id parses, so it is still null if payFailed runs from
     * onCreate.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        orderResponse = getIntent().getStringExtra("orderResponse");
        // Logs the order_siap extra only; it does not change the flow.
        LogUtil.e(TAG, "order_siap:" + getIntent().getBooleanExtra("order_siap", false) + ", order:" + orderInfo);
        try {
            // A missing or malformed product_id fails the payment before any billing connection is
            // made.
            productId = new JSONObject(orderResponse).getString("product_id");
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            payFailed();
            return;
        }
        // Registering this activity as the listener routes the outcome of launchBillingFlow to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup code other than OK fails the order at once, so the billing flow is
                // never launched.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.e(TAG, "billing setup:" + billingResult.getDebugMessage());
                    payFailed();
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productId)
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.launchBillingFlow(GamePayNoScreenActivity.this, params);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; the flow is not relaunched and no listener callback
                // is made.
                LogUtil.e(TAG, "billing service disconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A user cancel, an OK with a matching purchased item, and every other case each have
        // their own branch below.
        int code = billingResult.getResponseCode();
        LogUtil.e(TAG, "onPurchasesUpdated code:" + code + " " + billingResult.getDebugMessage());
        // A user cancel reports onPayCancel rather than failure, so the game can tell the two
        // apart.
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            PaySdkManager.getInstance().getListener().onPayCancel();
            billingClient.endConnection();
            finish();
            return;
        }
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only a purchase with the order's product id that is fully PURCHASED goes to the
                // server. A pending purchase or another product falls through to payFailed.
                if (productId.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    verify(purchase);
                    return;
                }
            }
        }
        payFailed();
    }

    /** 服务器校验购买凭证并把订单记为已付款 */
    private void verify(final Purchase purchase) {
        // The server links the purchase token to this generated order id.
        final String orderId = orderInfo.getGenerateOrderId();
        ApiClient.getPayInstance().verifyPurchase(this, orderId, productId, purchase.getPurchaseToken(), new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(TAG, "verify_purchase " + orderId);
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                // GamePayActivity.isPaid decides from the server's code and body whether the order
                // is paid; anything else goes through the failure path.
                if (!GamePayActivity.isPaid(TAG, errorCode, response)) {
                    failedOnError(errorCode, response);
                    return;
                }
                // 已入账的商品消耗掉, 以便再次购买
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                LogUtil.e(TAG, "consume:" + billingResult.getResponseCode());
                                // The connection is ended here, after consumption finishes, and
                                // not before the consume call.
                                billingClient.endConnection();
                            }
                        });
                StatisticsUtil.logPurchase(orderInfo, PaySdkManager.getInstance().getCurrentUser());
                PaySdkManager.getInstance().getListener().onPaySuccess(orderId, orderResponse);
                // The activity finishes without waiting for the consume result.
                finish();
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.e(TAG, "verify_purchase failed code:" + errorCode + ";msg:" + errorString);
                payFailed();
            }
        });
    }

    /**
     * Shared failure exit: reports onPayFailure with the generated order id, ends the connection
     * if one was created, and finishes.
     */
    private void payFailed() {
        PaySdkManager.getInstance().getListener().onPayFailure(orderInfo.getGenerateOrderId());
        if (billingClient != null) {
            billingClient.endConnection();
        }
        finish();
    }
}
