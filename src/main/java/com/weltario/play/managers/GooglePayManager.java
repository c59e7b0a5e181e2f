/*
 * Runs Google Play purchases of one-time items and subscriptions through one shared billing
 * client. makeOrder gets an order number from the app server. initGoogleIAP connects,
 * queryPurchase settles pending purchases, and launchBillingFlow opens the Play sheet tagged with
 * that order number. Results land in onPurchasesUpdated, and each completed purchase is posted to
 * the server; it is consumed or acknowledged only after the server confirms. checkPay re-sends
 * leftover purchases and querySkuDetails reads prices, each reconnecting first when needed, while
 * shared fields carry the connection flag, product type, order id and pay callback between these
 * asynchronous callbacks.
 */
package com.weltario.play.managers;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.weltario.play.bean.PayOrderID;
import com.weltario.play.bean.PaySucessBean;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.NutsGetSkuDetailsCallback;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.googlepay.NutsPurchase;
import com.weltario.play.googlepay.SkuLocalDetails;
import com.weltario.play.network.GsonUtils;
import com.weltario.play.support.Code;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.utils.NutsToast;
import com.nutspower.commonlibrary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Every billing client built here registers this object as its purchases listener, so all purchase
 * results for the app arrive in onPurchasesUpdated, whichever method started the flow.
 */
public class GooglePayManager implements PurchasesUpdatedListener {

    private final String TAG = "GooglePayManager";
    /**
     * Built lazily by either initGoogleIAP overload and reused afterwards; nothing in this class
     * sets it back to null, so the Activity passed on first use is the one the client is built
     * with.
     */
    private BillingClient billingClient;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile GooglePayManager INSTANCE;
    /**
     * Product type of the flow in progress. onPurchasesUpdated reads it when notifying the server,
     * so initGoogleIAP or queryPurchase must have set it before a purchase result arrives; it
     * starts as the one-time item type.
     */
    private String itemType = BillingClient.SkuType.INAPP;
    private NutsPayCallback payCallback;
    /**
     * Becomes true after a successful setup and false when a purchase query reports
     * SERVICE_DISCONNECTED; queryPurchase, checkPay and querySkuDetails connect first whenever it
     * is false.
     */
    private boolean isConnected = false;
    /**
     * Holds the purchase most recently serialized by buildPurchaseLocal and is replaced on every
     * call.
     */
    private NutsPurchase nutsPurchase;
    private boolean isBuys = true;//true: 主动调用支付 false: 补单
    /**
     * Read by onPurchasesUpdated to label cancel and failure callbacks; it stays empty until
     * makeOrder receives a successful server order.
     */
    private String orderId = "";//服务器下单返回的订单编号

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two racing threads from each creating an instance.
     */
    public static GooglePayManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GooglePayManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GooglePayManager();
                }
            }
        }
        return INSTANCE;
    }

    public NutsPayCallback getPayCallback() {
        return payCallback;
    }

    /**
     * Replaces any earlier callback, so only the most recently registered callback receives
     * results from any flow, including make-up runs started by checkPay.
     */
    public void setPayCallback(NutsPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void makeOrder(Activity activity, String serverID, String productID, String vipCardID, String itemType, NutsPayCallback payCallback) {
        setPayCallback(payCallback);
        String ticket = SDKManager.getInstance().getUser().getTicket();
        APIManager.getInstance().getApplyGoogleIap(new JsonCallback() {
            @Override
            public void onSuccess(String json) {
                // An empty body, or one that does not parse, ends the flow here without a callback
                // and without hiding progress.
                if (StringUtils.isEmpty(json)) return;
                PayOrderID order = GsonUtils.json2Bean(json, PayOrderID.class);
                if (order == null) {
                    return;
                }
                if (order.getCode() == Code.SUCCESS) {
                    // String.valueOf gives the id in text form, so an id of 12345 becomes "12345"
                    // both in orderId and in the profile id sent to Play.
                    String appOrderId = String.valueOf(order.getData().getTransactionId());
                    setOrderId(appOrderId);
                    initGoogleIAP(activity, true, productID, appOrderId, itemType);
                } else {
                    SDKManager.getInstance().hideProgress();
                    // A server rejection reports the server's own code and message with an empty
                    // order id, because no order number was issued.
                    payCallback.onFail(order.getCode(), "", "下单失败：" + order.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                SDKManager.getInstance().hideProgress();
                payCallback.onFail(errorCode, "", "makeOrder():" + errorMessage);
            }
        }, ticket, productID, serverID, vipCardID);
    }

    /**
     * Builds the client if needed and starts a connection. On success it marks the manager
     * connected and hands the same arguments to queryPurchase; a failed setup is shown as a toast
     * and sent to the pay callback as a failure with Play's response code. isBuy passes through
     * unchanged and later decides whether a purchase sheet opens.
     */
    public void initGoogleIAP(Activity activity, boolean isBuy, String productID, String appOrderID, String itemType) {
        this.itemType = itemType;
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    NutsLogger.d("Google 初始化成功");
                    setConnected(true);
                    queryPurchase(activity, isBuy, productID, itemType, appOrderID);
                } else {
                    NutsToast.getInstance().ToastShow(billingResult.getDebugMessage(), 2);
                    NutsLogger.d(TAG, "Google 初始化失败---responseCode:" + billingResult.getResponseCode() + "---" + billingResult.getDebugMessage());
                    //初始化失败，回调给上一层的
                    doCallBack(1, appOrderID, billingResult.getResponseCode(), billingResult.getDebugMessage(), null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection during this flow is retried once through
                // reConnectGooglePlay, which passes isBuy as true when it calls queryPurchase.
                reConnectGooglePlay(activity, itemType, productID, appOrderID);
            }
        });
    }

    /**
     * Overload for the query paths: it builds the client if needed and leaves the post-setup step
     * to the caller's listener, which is how queryPurchase, checkPay and querySkuDetails re-enter
     * themselves once connected.
     */
    public void initGoogleIAP(Activity activity, BillingClientStateListener listener) {
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(listener);
    }

    /**
     * Second connection attempt after a disconnect; if no client was built there is nothing to
     * reconnect. Its own disconnect handler only logs, so a further drop is not retried from here.
     */
    private void reConnectGooglePlay(Activity activity, String itemType, String productId, String outOrderId) {
        if (billingClient == null) return;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    NutsLogger.d("Google 初始化成功");
                    setConnected(true);
                    queryPurchase(activity, true, productId, itemType, outOrderId);
                } else {
                    NutsLogger.d(TAG, "Google 初始化失败---responseCode:" + billingResult.getResponseCode() + "---" + billingResult.getDebugMessage());
                    //初始化失败，回调给上一层的
                    doCallBack(1, outOrderId, billingResult.getResponseCode(), billingResult.getDebugMessage(), null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                NutsLogger.i(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    /*
     * 一次性商品和自动续费的商品所有未消耗或确认的订单进行查询
     **/
    public void queryPurchase(final Activity activity, final boolean isBuy, final String skuId, final String type, final String outOrderId) {
        // When not connected, connect first and call this method again with the same arguments
        // once setup succeeds. A failed setup on this path is dropped without a pay callback.
        if (!isConnected || billingClient == null) {
            initGoogleIAP(activity, new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setConnected(true);
                        queryPurchase(activity, isBuy, skuId, type, outOrderId);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    NutsLogger.e(TAG, "BillingService Disconnected.");
                }
            });
            return;
        }
        // Storing the type lets onPurchasesUpdated notify the server with the product type of this
        // flow.
        this.isBuys = isBuy;
        this.itemType = type;
        // Play returns only purchases it still reports as owned for this type: one-time items not
        // yet consumed, plus subscriptions.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(type).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //订单为空则直接调用购买接口
                    if (list.size() == 0) {
                        NutsLogger.d(TAG, "lost order size:" + list.size());
                        launchBillingFlow(activity, isBuy, skuId, type, outOrderId);
                    } else {
                        NutsLogger.d(TAG, "lost order size:" + list.size());
                        //如果不为空，则对每个未处理订单通知服务器补单
                        for (Purchase purchase : list) {
                            if (purchase == null) continue;
                            // Only the first product id is compared, so each purchase is treated
                            // as holding a single product.
                            if (purchase.getProducts().get(0).equals(skuId)) {
                                doCallBack(1, outOrderId, billingResult.getResponseCode(), "You already own the item.", null);
                            } else {
                                launchBillingFlow(activity, isBuy, skuId, type, outOrderId);
                            }
                            notifyServer(true, type, purchase);
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    //连接已断开，重置连接标记，下次调用时重新连接
                    setConnected(false);
                } else {//其它的订单异常都会回调
                    doCallBack(1, outOrderId, billingResult.getResponseCode(), billingResult.getDebugMessage(), null);
                    NutsLogger.e(TAG, "queryPurchasesAsync-" + billingResult.getDebugMessage());
                }
            }
        });

    }

    /**
     * 查询未消耗或未确认的订单，并通知服务器补单
     *
     * @param itemType 商品类型
     */
    public void checkPay(Activity activity, String itemType) {
        // Uses the same connect-then-retry pattern as queryPurchase. Purchases go to notifyServer
        // with the make-up flag set, which keeps failures away from the pay callback, but a
        // successful delivery still reaches whichever payCallback was last set.
        if (billingClient == null || !isConnected) {
            initGoogleIAP(activity, new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setConnected(true);
                        checkPay(activity, itemType);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    NutsLogger.e(TAG, "BillingService Disconnected.");
                }
            });
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(itemType).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    NutsLogger.d(TAG, "lost order size:" + list.size());
                    // Every returned purchase is re-sent, including ones that were delivered but
                    // never consumed or acknowledged; a STATUS_TRANSACTION_DONE reply then leads
                    // straight to consume or acknowledge without a success callback.
                    if (list.size() > 0) {
                        for (Purchase purchase : list) {
                            notifyServer(true, itemType, purchase);
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    setConnected(false);//注销连接标记，确保多次调用时可以重新正常连接
                } else {
                    NutsLogger.e(TAG, "queryPurchasesAsync-" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * OK results carry the purchases just made; each is posted as a direct purchase, using the
     * itemType stored when the flow began. USER_CANCELED goes to the cancel callback with the
     * stored orderId, and ITEM_ALREADY_OWNED produces no callback.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                notifyServer(false, itemType, purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            doCallBack(2, getOrderId(), billingResult.getResponseCode(), "user canceled", null);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //已经购买过了，不回调
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            // ITEM_UNAVAILABLE passes Play's debug message through unchanged.
            doCallBack(1, getOrderId(), billingResult.getResponseCode(), billingResult.getDebugMessage(), null);
        } else {
            // Every other code gets a composed message; for example, code 3 with debug message "x"
            // becomes "pay failed:code-3 msg-x".
            doCallBack(1, getOrderId(), billingResult.getResponseCode(), "pay failed:code-" + billingResult.getResponseCode() + " msg-" + billingResult.getDebugMessage(), null);
        }
    }

    /**
     * 通知服务器发货，一次性商品和订阅都由服务器校验后回调
     *
     * @param isBudan true: 补单 false: 主动支付
     */
    private void notifyServer(boolean isBudan, String itemType, Purchase purchase) {
        // Null purchases are ignored. isBudan only decides whether failures reach the pay
        // callback; it does not change what is sent.
        if (purchase == null) return;
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            //未完成付款的订单不通知服务器，完成后通过补单处理
            NutsLogger.d(TAG, "purchase not completed, state:" + purchase.getPurchaseState());
            return;
        }
        // Any exception while serializing or calling the API is printed and swallowed, so the
        // caller gets no callback for it.
        try {
            String purchaseLocal = buildPurchaseLocal(itemType, purchase);
            NutsLogger.e(TAG, "purchaseJson---" + purchaseLocal);
            notifySDKServerAPI(isBudan, itemType, purchase, purchaseLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifySDKServerAPI(boolean isBudan, String itemType, Purchase purchase, String purchaseLocal) {
        APIManager.getInstance().NotifyGoogle(new JsonCallback() {
            @Override
            public void onSuccess(String info) {
                // An empty reply ends processing without consuming, so the purchase stays owned in
                // Play and is returned again by the next queryPurchase or checkPay.
                if (info == null || info.isEmpty()) return;
                NutsLogger.e("notifyGoogle---" + purchase.getProducts().get(0) + "--" + info);
                PaySucessBean ret = GsonUtils.json2Bean(info, PaySucessBean.class);
                if (ret == null) {
                    if (!isBudan)
                        doCallBack(1, Objects.requireNonNull(
                                purchase.getAccountIdentifiers()).getObfuscatedProfileId()
                                , Code.Error, "notifyServer interface error:PaySuccessBean is null.", null);
                    return;
                }
                // Progress is hidden for every reply that parses, before its code is checked.
                SDKManager.getInstance().hideProgress();
                if (ret.getCode() == Code.SUCCESS) {//发货成功下发
                    // 对于一次性商品消耗商品，对于订阅商品，只是确认一下
                    handleAfterNotifySuccess(isBudan, ret);
                    // Consuming only after the server confirms delivery means that a failed
                    // notification leaves the item owned, and therefore found again by later
                    // queries.
                    consumeOrAcknowledge(itemType, purchase);
                } else if (ret.getCode() == Code.STATUS_TRANSACTION_DONE) {
                    consumeOrAcknowledge(itemType, purchase);
                } else {
                    if (!isBudan)
                        doCallBack(1, Objects.requireNonNull(
                                purchase.getAccountIdentifiers()).getObfuscatedProfileId()
                                , ret.getCode(), "notifyServer msg-" + ret.getMessage(), null);
                }
            }

            @Override
            public void onFailure(int errCode, String err) {
                if (!isBudan)
                    doCallBack(1, Objects.requireNonNull(
                            purchase.getAccountIdentifiers()).getObfuscatedProfileId(),
                            errCode, "notifyServer error:" + err, null);
            }
        }, purchaseLocal);
    }

    /**
     * Handles replies the same way as notifySDKServerAPI but posts through NotifyGoogleGPP with a
     * separate signature argument. On SUCCESS it consumes or acknowledges before the success
     * callback, not after.
     */
    private void notifySDKServerAPIGPP(boolean isBudan, String itemType, Purchase purchase, String purchaseLocal, String signature) {
        APIManager.getInstance().NotifyGoogleGPP(new JsonCallback() {
            @Override
            public void onSuccess(String info) {
                if (info == null || info.isEmpty()) return;
                NutsLogger.d(TAG, "GPP:" + info);
                NutsLogger.e(TAG, "NotifyGoogleGPP---" + purchase.getProducts().get(0) + "--" + info);
                PaySucessBean ret = GsonUtils.json2Bean(info, PaySucessBean.class);
                if (ret == null) {
                    if (!isBudan)
                        doCallBack(1, Objects.requireNonNull(
                                purchase.getAccountIdentifiers()).getObfuscatedProfileId()
                                , Code.Error, "notifyServer interface error:PaySuccessBean is null.", null);
                    return;
                }
                SDKManager.getInstance().hideProgress();
                if (ret.getCode() == Code.SUCCESS) {//发货成功下发
                    // 对于一次性商品消耗商品，对于订阅商品，只是确认一下
                    consumeOrAcknowledge(itemType, purchase);
                    handleAfterNotifySuccess(isBudan, ret);
                } else if (ret.getCode() == Code.STATUS_TRANSACTION_DONE) {
                    consumeOrAcknowledge(itemType, purchase);
                } else {
                    if (!isBudan)
                        doCallBack(1, Objects.requireNonNull(
                                purchase.getAccountIdentifiers()).getObfuscatedProfileId()
                                , ret.getCode(), "notifyServer error:code-"
                                        + ret.getCode() + " msg-" + ret.getMessage(), null);
                }
            }

            @Override
            public void onFailure(int errCode, String err) {
                if (!isBudan)
                    doCallBack(1, Objects.requireNonNull(
                            purchase.getAccountIdentifiers()).getObfuscatedProfileId(),
                            errCode, "notifyServer error:" + err, null);
            }
        }, purchaseLocal, signature);
    }

    /**
     * Copies the Play purchase into a NutsPurchase and serializes it with Gson; the resulting JSON
     * is the body sent to the server. Only the first product id is kept.
     */
    private String buildPurchaseLocal(String itemType, Purchase purchase) {
        nutsPurchase = new NutsPurchase();
        nutsPurchase.setmItemType(itemType);
        nutsPurchase.setmOrderId(purchase.getOrderId());
        nutsPurchase.setmPackageName(purchase.getPackageName());
        nutsPurchase.setmSku(purchase.getProducts().get(0));
        nutsPurchase.setmPurchaseTime(purchase.getPurchaseTime());
        nutsPurchase.setmPurchaseState(purchase.getPurchaseState());
        nutsPurchase.setmDeveloperPayload(purchase.getAccountIdentifiers() == null ? "null" : purchase.getAccountIdentifiers().getObfuscatedProfileId());
        nutsPurchase.setmToken(purchase.getPurchaseToken());

        // Play's original purchase JSON and its signature are forwarded unchanged next to the
        // copied fields.
        nutsPurchase.setmOriginalJson(purchase.getOriginalJson());
        nutsPurchase.setmSignature(purchase.getSignature());
        return new Gson().toJson(nutsPurchase);
    }

    /**
     * Reports the purchase to tracking, then sends the success callback with the server's
     * transaction id, value and currency in a Bundle. The tracked type comes from the shared
     * itemType field, not from the type passed to notifyServer. Example: transaction id 987, value
     * 4.99 and currency USD give PAY_TRANSACTIONID "987", PAY_NUTSVALUE "4.99" and PAY_CURRENCY
     * "USD".
     */
    private void handleAfterNotifySuccess(boolean isBudan, PaySucessBean ret) {
        //上报购买事件
        TrackManager.getInstance().purchaseTracking(itemType, ret.getData().getTransactionId() + "", ret.getData().getNutsValue(), ret.getData().getTradeCurrency());
        Bundle bundle = new Bundle();
        bundle.putString("PAY_NUTSVALUE", ret.getData().getNutsValue() + "");
        bundle.putString("PAY_CURRENCY", ret.getData().getTradeCurrency());
        bundle.putString("PAY_TRANSACTIONID", String.valueOf(ret.getData().getTransactionId()));
        // For result type 0, doCallBack reads only the bundle, so the order id and code given here
        // do not reach the callback.
        doCallBack(0, ret.getData().getTransactionId() + "", 1, "Success", bundle);
        if (isBudan)
            NutsLogger.d("补单成功");
    }

    /**
     * Result type 0 is success and 1 is failure; any other value, such as the 2 used for a user
     * cancel, counts as cancel. Progress is hidden before the null check, so it is hidden even
     * when no callback is registered.
     */
    private void doCallBack(int resultType, String appOrderID, int errCode, String errMsg, Bundle bundle) {
        SDKManager.getInstance().hideProgress();
        if (getPayCallback() == null) return;
        if (resultType == 0) {//success
            getPayCallback().onSuccess(bundle);
        } else if (resultType == 1) {//fail
            getPayCallback().onFail(errCode, appOrderID, errMsg);
        } else {//cancel
            getPayCallback().onCancel(appOrderID);
        }
    }


    /**
     * 获取商品详情
     */
    public void querySkuDetails(Activity activity, List<String> skuList, String type, NutsGetSkuDetailsCallback skuDetailsCallback) {
        // Missing arguments return silently; the callback is not told, even when only the list is
        // empty.
        if (activity == null || skuList == null || skuList.size() == 0 || skuDetailsCallback == null) return;
        // Unlike in queryPurchase, a failed setup here is reported to the details callback.
        if (billingClient == null || !isConnected()) {
            initGoogleIAP(activity, new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setConnected(true);
                        querySkuDetails(activity, skuList, type, skuDetailsCallback);
                    } else {
                        skuDetailsCallback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
            return;
        }
        // Every id is queried with the same product type, so one-time items and subscriptions need
        // separate calls.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String item : skuList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(item)
                            .setProductType(type)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list.size() == 0) {
                        // Code.Error is chosen here for an empty result, not taken from Play.
                        skuDetailsCallback.onFail(Code.Error,
                                "skuDetailsList is null or " +
                                        "skuDetailsList.size() == 0,Please " +
                                        "make sure the app has been uploaded" +
                                        " to Google Play.");
                        return;
                    }
                    skuDetailsCallback.onSuccess(buildSkuLocalDetails_ProductDetails(list));
                } else {
                    // On FEATURE_NOT_SUPPORTED the older SkuDetails query is used for the same list.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        doPayVersionCompat_querySkuDetails(skuList, type, skuDetailsCallback);
                    } else {
                        skuDetailsCallback.onFail(billingResult.getResponseCode(),
                                billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    //使用旧接口直接查询
    private void doPayVersionCompat_querySkuDetails(List<String> skuList
            , String type, NutsGetSkuDetailsCallback skuDetailsCallback) {
        // Older-API query for the same ids and type; its results are mapped into the same
        // SkuLocalDetails shape that the product-details path returns, and an empty or null result
        // is treated as a failure.
        if (skuList.size() == 0) return;
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        skuDetailsCallback.onFail(Code.Error,
                                "skuDetailsList is null or " +
                                        "skuDetailsList.size() == 0,Please " +
                                        "make sure the app has been " +
                                        "uploaded to Google Play.");
                        return;
                    }
                    skuDetailsCallback.onSuccess(buildSkuLocalDetails_SkuDetails(skuDetailsList));
                } else {
                    skuDetailsCallback.onFail(billingResult.getResponseCode(),
                            billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Maps each SkuDetails one-to-one, including the price in micros, where one micro is a
     * millionth of a currency unit, so 990000 stands for 0.99.
     */
    private List<SkuLocalDetails> buildSkuLocalDetails_SkuDetails(List<SkuDetails> skuDetailsList) {
        List<SkuLocalDetails> skuLocalDetailsList = new ArrayList<>();
        if (skuDetailsList.size() == 0) return skuLocalDetailsList;
        for (SkuDetails details : skuDetailsList) {
            SkuLocalDetails skuLocalDetails = new SkuLocalDetails();
            skuLocalDetails.setSku(details.getSku());
            skuLocalDetails.setType(details.getType());
            skuLocalDetails.setPrice(details.getPrice());
            skuLocalDetails.setTitle(details.getTitle());
            skuLocalDetails.setDescription(details.getDescription());
            skuLocalDetails.setPriceCurrencyCode(details.getPriceCurrencyCode());
            skuLocalDetails.setPriceAmountMicros(details.getPriceAmountMicros());

            skuLocalDetailsList.add(skuLocalDetails);
        }
        return skuLocalDetailsList;
    }

    /**
     * Maps ProductDetails into the same shape as the older path. Subscription entries come back
     * with id, type, title and description but no price fields, because subscription offers are
     * not read here.
     */
    private List<SkuLocalDetails> buildSkuLocalDetails_ProductDetails(List<ProductDetails> productDetailsList) {
        List<SkuLocalDetails> skuLocalDetailsList = new ArrayList<>();
        if (productDetailsList.size() == 0) return skuLocalDetailsList;
        for (ProductDetails details : productDetailsList) {
            SkuLocalDetails skuLocalDetails = new SkuLocalDetails();
            skuLocalDetails.setSku(details.getProductId());
            skuLocalDetails.setType(details.getProductType());
            skuLocalDetails.setTitle(details.getTitle());
            skuLocalDetails.setDescription(details.getDescription());
            // 价格信息只对一次性商品填充
            if (details.getProductType().equals(BillingClient.ProductType.INAPP)) {
                // requireNonNull turns a one-time item that lacks offer details into a
                // NullPointerException rather than a partly filled entry.
                skuLocalDetails.setPriceAmountMicros(Objects.requireNonNull(details.getOneTimePurchaseOfferDetails()).getPriceAmountMicros());
                skuLocalDetails.setPrice(Objects.requireNonNull(details.getOneTimePurchaseOfferDetails()).getFormattedPrice());
                skuLocalDetails.setPriceCurrencyCode(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            }
            skuLocalDetailsList.add(skuLocalDetails);
        }
        return skuLocalDetailsList;
    }

    /**
     * @param activity 启动支付的流程
     *                 订阅和一次性商品都使用同一个流程，通过type区分
     */
    public void launchBillingFlow(Activity activity, boolean isBuy, String skuId, String type, String outOrderId) {
        if (!isBuy) {
            return;
        }
        // These guards return without any callback.
        if (skuId == null || skuId.isEmpty() || billingClient == null) return;
        String uniqueUserId = SDKManager.getInstance().getUser().getUserId();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(type)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.isFeatureSupported("queryProductDetailsAsync").getResponseCode();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list.size() == 0) {
                        //列表为空,skuId异常，检查google账户再次上传商品
                        doCallBack(1, outOrderId, 0, "Google Play does not have the item id.", null);
                        return;
                    }
                    // Only the entry whose id equals skuId is launched.
                    for (ProductDetails pd : list) {
                        if (pd.getProductId().equals(skuId)) {
                            BillingFlowParams.ProductDetailsParams productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(pd)
                                            .build();
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    new ArrayList<>();
                            productDetailsParamsList.add(productDetailsParams);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(uniqueUserId)
                                    .setObfuscatedProfileId(outOrderId)
                                    .build();
                            // The BillingResult returned here is not inspected; the outcome of the
                            // purchase is delivered to onPurchasesUpdated.
                            billingClient.launchBillingFlow(activity, billingFlowParams);
                        }
                    }
                } else {
                    // Same FEATURE_NOT_SUPPORTED fallback as querySkuDetails, launching through the
                    // older SkuDetails API.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        doPayVersionCompat_launchBillingFlow(activity, skuId, type, outOrderId);
                    } else {
                        doCallBack(1, outOrderId, billingResult.getResponseCode(), "launchBillingFlow failed:code-" + billingResult.getResponseCode() + " msg-" + billingResult.getDebugMessage(), null);
                    }
                }
            }
        });
    }

    /**
     * Older-API counterpart of launchBillingFlow: it queries SkuDetails for the single id and
     * launches with the same account and profile ids, so the server notification path stays the
     * same.
     */
    private void doPayVersionCompat_launchBillingFlow(Activity activity, String skuId, String type, String outOrderId) {
        if (skuId == null || skuId.isEmpty() || billingClient == null) return;
        String uniqueUserId = SDKManager.getInstance().getUser().getUserId();
        //使用旧接口支付
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        //列表为空,skuId异常，检查google账户再次上传商品
                        doCallBack(1, outOrderId, 0, "Google Play does not have the item id.", null);
                        return;
                    }
                    for (SkuDetails sd : skuDetailsList) {
                        if (sd.getSku().equals(skuId)) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(uniqueUserId)
                                    .setObfuscatedProfileId(outOrderId)
                                    .setSkuDetails(sd)
                                    .build();
                            billingClient.launchBillingFlow(activity, purchaseParams);
                        }
                    }
                } else {
                    doCallBack(1, outOrderId, billingResult.getResponseCode(), "querySkuDetailsAsync failed:code-" + billingResult.getResponseCode() + " msg-" + billingResult.getDebugMessage(), null);
                }
            }
        });
    }

    /**
     * @param itemType 一次性商品和订阅的处理方式不同
     *                 一次性商品：消耗
     *                 订阅：订阅未确认时确认订阅
     */
    private void consumeOrAcknowledge(String itemType, Purchase purchase) {
        // Any type other than the one-time item type, subscriptions included, is acknowledged
        // rather than consumed.
        if (itemType.equals(BillingClient.SkuType.INAPP)) {
            consumeSku(purchase);
        } else {
            acknowledgeSubs(purchase);
        }
    }

    /**
     * Consuming ends ownership so that the same one-time item can be bought again; on success a
     * localized message from NutsLangConfig is shown as a toast.
     */
    private void consumeSku(Purchase purchase) {
        if (purchase == null) return;
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Without a client there is no consume and no callback, so the purchase stays owned until
        // a later query finds it.
        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        NutsLogger.d("商品消耗成功");
                        NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("19"), 3);
                    } else {
                        NutsLogger.d("消费失败:code-" + billingResult.getResponseCode() + " msg-" + billingResult.getDebugMessage());
                    }
                    endBillingConnect();
                }
            });
        }
    }

    /**
     * Acknowledges only purchased subscriptions that are not yet acknowledged; pending or already
     * acknowledged ones are skipped without a call to Play. Success or failure is only logged, and
     * endBillingConnect is called either way.
     */
    private void acknowledgeSubs(Purchase purchase) {
        if (purchase == null) return;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                NutsLogger.d("订阅确认成功");
                            } else {
                                NutsLogger.d("订阅确认失败：" + billingResult.getDebugMessage());
                            }
                            endBillingConnect();
                        }
                    });
        }
    }

    // 连接保持打开，不做任何处理
    public void endBillingConnect() {
    }

}
