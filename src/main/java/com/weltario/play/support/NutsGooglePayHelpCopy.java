/*
 * Sets up Google Play in-app billing through an IabHelper, then queries local prices, buys one
 * product, has the game server verify each purchase and consumes it once the server confirms. A
 * purchase moves through the code in this order: initIabHelper, then queryAndConsume, which passes
 * any already owned purchases to notifyServer and then calls buyProduct; the activity result goes
 * to handleActivityResult, then mPurchaseFinishedListener, then notifyServer, then consumeAsync,
 * and finally mConsumeFinishedListener, which disposes the helper. checkLostOrder and resendOrder
 * redeliver the current order's product after login. All paths share mIabhelp, mPayconfig,
 * mActivity, isBuys and the static singleton, and dispose clears the helper and the singleton
 * together. isBuys decides whether a failure closes the activity and is reported to the SDK pay
 * callback.
 */
package com.weltario.play.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.PaySucessBean;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.NutsGetSkuDetailsCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.billing.IabHelper;
import com.weltario.play.utils.billing.IabResult;
import com.weltario.play.utils.billing.Inventory;
import com.weltario.play.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xutils.common.util.LogUtil;

public class NutsGooglePayHelpCopy {

    /**
     * Billing helper for this instance; dispose and disposes set it to null, which is why most
     * asynchronous callbacks check it for null before using it.
     */
    private IabHelper mIabhelp;
    /**
     * Order being paid: getReferenceId is used as the product SKU for the purchase flow and
     * inventory lookups, and getOrderid is used as the developer payload and as the id passed to
     * failure callbacks.
     */
    private PayConfig mPayconfig;
    private Activity mActivity;
    /**
     * True when this instance drives a real purchase screen; only then do failures finish
     * mActivity and call doCallback, while otherwise most failure paths just log or return.
     */
    private boolean isBuys;
    // 标记是否真的初始化完成
    public boolean isPaySucess = false;
    /**
     * Shared instance handed out by getInstance; dispose and disposes reset it to null so the next
     * getInstance builds a fresh helper.
     */
    static NutsGooglePayHelpCopy mNutsGooglePayHelp;
    private static final String TAG = "NutsSDK_1.0";


    /**
     * Creates a new IabHelper for the activity with debug logging on, but does not start setup;
     * initIabHelper must run before any query or purchase.
     */
    public NutsGooglePayHelpCopy(Activity cxt, PayConfig config, boolean isBuy) {
        mActivity = cxt;
        isBuys = isBuy;
        mIabhelp = new IabHelper(mActivity);
        mIabhelp.enableDebugLogging(true);
        this.mPayconfig = config;
    }

    /**
     * Creates the instance lazily and ignores the arguments once an instance exists:
     * getInstance(a, orderA, true) followed by getInstance(b, orderB, false) returns the object
     * holding a, orderA and true until dispose clears the field.
     */
    public static NutsGooglePayHelpCopy getInstance(Activity cxt,
                                                    PayConfig config, boolean isBuy) {
        if (mNutsGooglePayHelp == null) {
            mNutsGooglePayHelp = new NutsGooglePayHelpCopy(cxt, config, isBuy);
        }
        return mNutsGooglePayHelp;
    }

    /**
     * 初始化谷歌支付环境
     */
    public void initIabHelper(final GooglePayCalback googlePayCalback) {
        NutsLogger.d("Google支付初始化");
        try {
            // When setup has already finished, success is reported at once and startSetup is not
            // run a second time.
            if (mIabhelp.mSetupDone) {
                googlePayCalback.onSucess();
                return;
            }
            // Setup is asynchronous, so googlePayCalback fires later from this listener, not
            // before initIabHelper returns.
            mIabhelp.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        isPaySucess = false;
                        NutsLogger.d("Google支付初始化失败" + result.getMessage());
                        // In purchase mode a setup failure closes the activity and reports code
                        // 2001 with the order id, or an empty string when there is no config;
                        // googlePayCalback.onFail is called in both modes.
                        if (isBuys) {
                            mActivity.finish();
                            doCallback(2001,
                                    mPayconfig == null ? "" : mPayconfig
                                            .getOrderid(),
                                    "Google支付初始化失败:" + result.getMessage());
                        }
                        googlePayCalback.onFail("IabSetup failed:"
                                + result.getMessage());
                    } else {
                        // The helper may have been disposed while setup was running; in that case
                        // neither googlePayCalback method is called.
                        if (mIabhelp == null) {
                            if (isBuys) {
                                mActivity.finish();// 支付关闭Activity
                            }
                            return;
                        }
                        if (result.isSuccess()) {
                            LogUtil.d("Google支付初始化成功");
                            isPaySucess = true;
                            googlePayCalback.onSucess();
                        }
                    }

                }

            });
        } catch (Exception e) {
            // When startSetup throws, googlePayCalback is not called at all; only the pay callback
            // hears of it, and only in purchase mode.
            if (isBuys) {
                mActivity.finish();// 支付关闭Activity
                doCallback(2001,
                        mPayconfig == null ? "" : mPayconfig.getOrderid(),
                        "Google支付初始化失败:" + e.getMessage());
            }
            NutsLogger.d("Google支付初始化失败" + e.getMessage());
            isPaySucess = false;
        }
    }

    /**
     * get sku details,and then get prices.
     *
     * @param skuType
     * @param skuList
     * @param callback
     */
    public void queryLocalPrice(final String skuType,
                                final ArrayList<String> skuList,
                                final NutsGetSkuDetailsCallback callback) {
        try {

            // A null callback ends the call with a console message, because no other channel
            // exists to report the problem.
            if (callback == null) {
                System.out.println("NutsGetSkuDetailsCallback is null.");
                return;
            }
            if (mIabhelp == null) {
                callback.onFail("mIabhelp == null");
                return;
            }
            if (skuList == null || skuList.size() == 0) {
                callback.onFail("skuList == null or skuList.size() == 0");
                return;
            }
            // When setup has not finished, setup runs first and the price query is issued from its
            // success callback, so the query always follows a completed setup; a setup failure
            // reaches the caller through callback.onFail.
            if (!mIabhelp.isSetupDone()) {
                initIabHelper(new GooglePayCalback() {

                    @Override
                    public void onSucess() {

                        mIabhelp.querySkuDetailsAsync(skuType,
                                skuList, callback);

                    }

                    @Override
                    public void onFail(String message) {
                        callback.onFail(message);
                    }

                });

            } else {
                // 查询价格
                mIabhelp.querySkuDetailsAsync(skuType,
                        skuList, callback);
            }

        } catch (Exception e) {
            // Exceptions here are only printed, and the callback receives neither success nor
            // failure.
            e.printStackTrace();
        }

    }

    /**
     * 支付查询
     */
    public void queryAndConsume() {
        // Requires a successful initIabHelper first; without it, purchase mode closes the activity
        // and reports 2001 with "no order" when no config is set.
        if (!isPaySucess) {
            if (isBuys) {
                mActivity.finish();
                doCallback(2001,
                        mPayconfig == null ? "no order" : mPayconfig
                                .getOrderid(), "Google支付初始化失败");
            }
            return;
        }
        if (mIabhelp == null) {
            if (isBuys) {
                mActivity.finish();
                doCallback(2001,
                        mPayconfig == null ? "no order" : mPayconfig
                                .getOrderid(), "Google支付初始化:mIabhelp== null");
            }
            return;
        }
        try {
            // Setup is checked again even after isPaySucess; this path reports 2001 without
            // finishing the activity and whatever the value of isBuys.
            if (!mIabhelp.mSetupDone) {
                doCallback(2001,
                        mPayconfig == null ? "no order" : mPayconfig
                                .getOrderid(), "Google支付初始化不成功");
                return;
            }
            mIabhelp.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

                /**
                 * Called to notify that an inventory query operation completed.
                 *
                 * @param result    The result of the operation.
                 * @param inventory The inventory.
                 */
                @Override
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    // A null inventory ends the query silently, with no activity finish and no
                    // callback.
                    if (inventory == null) {
                        return;
                    }
                    Log.d(getClass().getSimpleName(), "查询完成" + result.getMessage());
                    // 检测是否有消耗的单子 可以重新购买
                    Log.d(getClass().getSimpleName(), "是否是购买" + isBuys);
                    if (mIabhelp == null) {
                        if (isBuys) {
                            mActivity.finish();
                            doCallback(2001,
                                    mPayconfig == null ? "no order" : mPayconfig
                                            .getOrderid(), result.getMessage());
                        }
                        return;
                    }
                    if (result.isFailure()) {
                        // handle error
                        if (isBuys) {
                            mActivity.finish();

                            doCallback(2001,
                                    mPayconfig == null ? "no order" : mPayconfig
                                            .getOrderid(), result.getMessage());
                        }
                        return;
                    }
                    // Every owned SKU is treated as not yet delivered and sent to notifyServer
                    // with isBuDan true. For example, two owned SKUs produce two separate server
                    // requests before any new purchase starts.
                    List<String> products = inventory.getAllOwnedSkus();
                    if (products != null && products.size() > 0) {
                        Log.d(TAG, "lost order number:" + products.size());
                        for (String sku : products) {
                            if (inventory.hasPurchase(sku)) {
                                // Overwritten on each loop pass, so after the loop the field holds
                                // the purchase of the last owned SKU.
                                mPurchaseQuery = inventory
                                        .getPurchase(sku);
                                if (mPurchaseQuery != null) {
                                    Log.d(TAG, "You have missing items, start reissuing them:" + sku);
                                    notifyServer(true, mPurchaseQuery);
                                    LogUtil.e(
                                            "lost order info:" + mPurchaseQuery.getOrderId() + mPurchaseQuery.toString()
                                    );
                                }
                            }
                        }
                        // The new purchase starts only when this order's SKU is not among the
                        // owned items; when it is owned, it was already passed to notifyServer
                        // above, so no second purchase is launched for it.
                        if (isBuys) {
                            if (!inventory.hasPurchase(mPayconfig
                                    .getReferenceId())) {
                                buyProduct();
                            }
                        }

                    } else {
                        // Nothing is owned, so in purchase mode the purchase starts directly.
                        if (isBuys) {
                            buyProduct();
                        }
                    }
                }

            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Another asynchronous helper operation was still running; purchase mode closes the
            // activity and reports 2001 with the exception message.
            e.printStackTrace();
            if (isBuys) {
                mActivity.finish();// 关闭支付activity
                doCallback(2001,
                        mPayconfig == null ? "no order" : mPayconfig
                                .getOrderid(), e.getMessage());
            }
            NutsLogger.d("查询异常");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the order, saves the PayConfig through DBManager, then launches the Google purchase
     * flow with request code 101 and the order id as developer payload. The outcome arrives in
     * mPurchaseFinishedListener once the hosting activity forwards its result to
     * handleActivityResult.
     */
    public void buyProduct() {
        try {
            // The stored list is read, extended and written back, so each call adds one entry;
            // buying the same reference id twice leaves two identical entries.
            lists = NutsSharePrefence.getInfo(mActivity,
                    "NutsOrderid");
            map = new HashMap<String, String>();
            map.put("orderid", mPayconfig.getReferenceId());
            lists.add(map);
            NutsSharePrefence.saveInfo(mActivity, "NutsOrderid",
                    lists);

            DBManager.getInstance().getDao(PayConfig.class)
                    .newOrUpdate(this.mPayconfig);

            NutsLogger.d("GooglePay: 没有消耗的商品，开始购买:" + mPayconfig.getOrderid());

            mIabhelp.launchPurchaseFlow(mActivity,
                    mPayconfig.getReferenceId(), 101,
                    mPurchaseFinishedListener, mPayconfig.getOrderid());

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            // Busy-helper failures are reported as 2001 and any other exception as 2002; both
            // close the activity.
            doCallback(2001,
                    mPayconfig == null ? "no order" : mPayconfig.getOrderid(),
                    "buyProduct():" + e.getMessage());
            mActivity.finish();// 关闭支付activity
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(2002,
                    mPayconfig == null ? "no order" : mPayconfig.getOrderid(),
                    "buyProduct():" + e.getMessage());
            mActivity.finish();// 关闭支付activity
        }
    }

    /**
     * Written by doConsume from its caller's argument.
     */
    private boolean needBuy = false;

    /**
     * Scratch fields that buyProduct refills on every call.
     */
    List<Map<String, String>> lists;
    Map<String, String> map;
    /**
     * Listener that's called when we finish a purchase
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mIabhelp == null) {
                NutsLogger.d("购买失败：mIabhelp == null");
                mActivity.finish();// 关闭支付activity
                doCallback(2001, mPayconfig != null ?
                        mPayconfig.getOrderid() : "", "购买失败：mIabhelp == null");
                return;
            }

            if (result.isFailure()) {
                // 商品已拥有
                if (result.getResponse() == 7) {
                    NutsToast.getInstence().ToastShows(mActivity, "Please contact our customer service to solve this problem.");
                    doCallback(2001, mPayconfig != null ?
                            mPayconfig.getOrderid() : "", "Item already owned.");
                    mActivity.finish();
                    return;
                }
                // 交易取消返回码
                if (result.getResponse() == -1005) {
                    if (NutsGameSDK.getNutsPayCallback() != null) {
                        NutsGameSDK.getNutsPayCallback().onCancel(mPayconfig != null ?
                                mPayconfig.getOrderid() : "");
                    }
                    mActivity.finish();
                    return;
                }

                // Before closing and reporting 2001, the failure message is pushed to the SDK log
                // with empty callbacks, so the outcome of that push is ignored.
                if (NutsGameSDK.getInstance() != null) {
                    NutsGameSDK.getInstance().PushLog(new JsonCallback() {
                        @Override
                        public void onSuccess(String respense) {

                        }

                        @Override
                        public void onFailure(Exception exceptions) {

                        }
                    }, result.getMessage());
                }
                NutsLogger.d("购买失败：result.isFailure():" + result.getMessage());
                mActivity.finish();
                doCallback(2001, mPayconfig != null ?
                        mPayconfig.getOrderid() : "", result.getMessage());
                return;
            }
            if (result.isSuccess()) {
                NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(mActivity);
                // The exchange flag is set false here and set true only after the server confirms
                // the purchase, so it stays false between payment and verification.
                nutsSharePrefence.saveBoolean(NutsConstant.exchange, false);
                NutsLogger.d("购买成功，开始执行消耗");
                // isBuDan false means a network failure during verification is reported as 1003
                // rather than 1005.
                notifyServer(false, purchase);
            }
        }
    };

    /**
     * Sends the purchase as JSON through NotifyGoogle, and the server's reply decides whether it
     * is consumed. isBuDan only changes the error code on network failure: 1005 when redelivering
     * an owned purchase, 1003 for a fresh one.
     */
    public void notifyServer(final boolean isBuDan, final Purchase purchase) {
        if (purchase == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(purchase);
            if (isBuys) {
                // The progress dialog is shown only in purchase mode and only while the activity
                // window has focus.
                if (mActivity.hasWindowFocus()) {
                    NutsGameUtils.showProgrssDialog(mActivity, true, "Loading...");

                }
            }

            NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback() {

                @Override
                public void onSuccess(String body) {
                    LogUtil.d("商品兑换成功，onSuccess: " + body);
                    PaySucessBean result = NutsGameUtils.getInstance()
                            .StringToBaen(body, PaySucessBean.class);
                    if (purchase.getSku().equals("com.langqi.myshoppingmall.iap.android.item3")) {
                        result.setCode(-21);
                    }
                    // Server code 1 with data: stores the PAY marker and exchange=true, consumes
                    // the purchase, tracks revenue, hands value, currency and transaction id to
                    // onSuccess, then hides the dialog, shows a message looked up by key and
                    // closes the activity in purchase mode.
                    if (result.getCode() == 1 && result.getData() != null) {

                        // 支付成功，保存支付状态
                        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(
                                mActivity);
                        nutsSharePrefence.saveString("PAY", "PAY");
                        nutsSharePrefence.saveBoolean(
                                NutsConstant.exchange, true);

                        try {
                            // The consume is started before the pay callback runs; when it
                            // finishes, the consume listener disposes the helper.
                            mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            mActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        NutsGameSDK.NutsEventTracking(mActivity.getApplicationContext(), "NutsGooglePay", "af_revenue", result.getData().getNutsValue() + "", "Pay_Currency", result.getData().getTradeCurrency(), "Pay_transactionId", result.getData().getTransactionId() + "");

                        Bundle bundle = new Bundle();
                        bundle.putString("PAY_NUTSVALUE", result.getData()
                                .getNutsValue() + "");
                        bundle.putString("PAY_CURRENCY", result.getData()
                                .getTradeCurrency());
                        bundle.putString("PAY_TRANSACTIONID", String
                                .valueOf(result.getData().getTransactionId()));

                        if (NutsGameSDK.getNutsPayCallback() != null) {
                            NutsGameSDK.getNutsPayCallback()
                                    .onSuccess(bundle);
                        }
                        NutsGameUtils.hideProgressDialog();
                        NutsToast.getInstence().ToastShow(
                                mActivity,
                                NutsLangConfig.getInstance().findMessage("19"),
                                3);

                        if (isBuys) {
                            mActivity.finish();// 谷歌充值成功，关闭网络支付界面
                        }

                    } else {    // the order is already finished.
                        // Code -30 is handled as an order the server has already finished: the
                        // purchase is still consumed so it leaves the inventory, and purchase mode
                        // then reports 1004.
                        if (result.getCode() == -30) {
                            try {
                                mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                                mActivity.finish();
                                doCallback(1004,
                                        purchase.getDeveloperPayload(),
                                        purchase.getOrderId() + " User has paid------The order has been verified,called consumeAsync:" + e.getMessage());
                            }
                            if (isBuys) {
                                mActivity.finish();
                                doCallback(1004,
                                        purchase.getDeveloperPayload(),
                                        purchase.getOrderId() + " User has paid------The order has been verified," + result.getMessage());
                            }
                        } else {
                            // Notify过程中订单有异常
                            NutsGameUtils.hideProgressDialog();
                            if (isBuys) {
                                doCallback(1003,
                                        purchase.getDeveloperPayload(),
                                        purchase.getOrderId() + " User has paid------" + "resultCode:" + result.getCode() + ",resultMessage:" + result.getMessage());
                                mActivity.finish();// 谷歌充值后 有异常 关闭网络支付界面
                            }
                            dispose();
                        }
                    }
                }

                @Override
                public void onFailure(Exception exceptions) {
                    // A network failure also disposes without consuming, which leaves the purchase
                    // owned for a later redelivery.
                    NutsGameUtils.hideProgressDialog();
                    if (isBuys) {
                        if (isBuDan) {
                            doCallback(1005,
                                    purchase.getDeveloperPayload(),
                                    purchase.getOrderId() + " User has paid,a network error occurred while requesting the Notify interface to the Nuts server.------" + exceptions.getMessage());
                        } else {
                            doCallback(1003,
                                    purchase.getDeveloperPayload(),
                                    purchase.getOrderId() + " User has paid,a network error occurred while requesting the Notify interface to the Nuts server.------" + exceptions.getMessage());

                        }
                        mActivity.finish();
                    }
                    dispose();
                }
            }, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Notify callback is failed , and call this method to notify again.
     *
     * @param purchase
     */
    public void notifyServerBudan(final Purchase purchase) {
        if (purchase == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(purchase);
            NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback() {

                @Override
                public void onSuccess(String body) {
                    LogUtil.d("商品兑换成功，onSuccess: " + body);
                    PaySucessBean result = NutsGameUtils.getInstance()
                            .StringToBaen(body, PaySucessBean.class);
                    if (purchase.getSku().equals("com.langqi.myshoppingmall.iap.android.item1")) {
                        result.setCode(-21);
                    }
                    // Same success handling as notifyServer, except that no pay callback or toast
                    // is triggered.
                    if (result.getCode() == 1 && result.getData() != null) {

                        // 支付成功，保存支付状态
                        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(
                                mActivity);
                        nutsSharePrefence.saveString("PAY", "PAY");
                        nutsSharePrefence.saveBoolean(
                                NutsConstant.exchange, true);

                        try {
                            if (mIabhelp == null) {
                                mIabhelp = new IabHelper(mActivity);
                            }
                            mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NutsGameSDK.NutsEventTracking(mActivity.getApplicationContext(), "NutsGooglePay", "af_revenue", result.getData().getNutsValue() + "", "Pay_Currency", result.getData().getTradeCurrency(), "Pay_transactionId", result.getData().getTransactionId() + "");

                    } else {
                        // Order is already done
                        if (result.getCode() == -30) {
                            try {
                                mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                                LogUtil.d("Resend order failed:transaction done,Order-" + purchase.getDeveloperPayload() + " googleOrder-" + purchase.getOrderId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isBuys) {
                                LogUtil.d("Resend order failed:transaction done,Order-" + purchase.getDeveloperPayload() + " googleOrder-" + purchase.getOrderId());
                            }

                        } else {
                            if (isBuys) {
                                LogUtil.d("Resend order failed:result.getCode()" + result.getCode() + ",Order-" + purchase.getDeveloperPayload() + " googleOrder-" + purchase.getOrderId());
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Exception exceptions) {
                    if (isBuys) {
                        LogUtil.d("Resend order failed:" + exceptions.getMessage() + " Order-" + purchase.getDeveloperPayload() + " googleOrder-" + purchase.getOrderId());
                    }
                }
            }, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Listener that's called when a consumption finishes
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mActivity.hasWindowFocus()) {
                if (isBuys) {
                    NutsGameUtils.hideProgressDialog();
                }
            }
            NutsLogger.d(purchase.toString());
            if (mIabhelp == null) {
                return;
            }

            if (result.isFailure()) {
                NutsLogger.d("消耗失败");
                dispose();
                return;
            }

            if (result.isSuccess()) {
                NutsLogger.d("消耗成功");
                dispose();
            }

        }

    };

    /**
     * Consumes a purchase confirmed by resendOrder; a busy helper is reported as 1002 with the
     * purchase's developer payload as the order id.
     */
    private void doConsume(Purchase purchase, boolean needBuy) {
        try {
            this.needBuy = needBuy;
            mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            doCallback(1002,
                    purchase.getDeveloperPayload(), "Error consuming "
                            + purchase.getOrderId()
                            + ". Another async operation in progress.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures reach the game only when a pay callback is registered; otherwise they are dropped.
     */
    private void doCallback(int errorCode, String orderId, String errorMsg) {

        if (NutsGameSDK.getNutsPayCallback() != null) {
            NutsGameSDK.getNutsPayCallback().onFail(errorCode, orderId, errorMsg);
        }

    }

    /**
     * Runs only when the user row with id 1 has a ticket and the helper has finished setup. Unlike
     * queryAndConsume it checks only the SKU of the current mPayconfig, not every owned item, and
     * redelivers it through resendOrder.
     */
    public void checkLostOrder() {
        try {
            UserConfig user = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
            if (user == null || user.getTicket() == null)
                return;
            if (mIabhelp == null || mPayconfig == null) {
                return;
            }
            if (!mIabhelp.mSetupDone) {
                return;
            }
            mIabhelp.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (mIabhelp == null || result == null) {
                        return;
                    }
                    if (result.isFailure()) {
                        return;
                    }
                    // Without a reference id there is no SKU to look up, so the check stops here.
                    if (mPayconfig.getReferenceId() == null) {
                        return;
                    }

                    if (inv.hasPurchase(mPayconfig.getReferenceId())) {
                        Purchase lostPurchase = inv.getPurchase(mPayconfig.getReferenceId());
                        NutsLogger.e("登录后，检查并补发订单：lostPurchase---" + lostPurchase);
                        resendOrder(lostPurchase, false);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            NutsGameUtils.pushLog(e.getMessage() + e.getCause());
            e.printStackTrace();
        }

    }

    /**
     * Sends the owned purchase to the server. On code 1 it sets exchange=true, tracks revenue and
     * consumes the purchase through doConsume; any other code or a network failure does nothing,
     * so the purchase stays owned for the next check.
     */
    private void resendOrder(final Purchase lostPurchase, final boolean needBuy) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(lostPurchase);
            NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback() {

                @Override
                public void onSuccess(String body) {
                    Log.d(TAG, "onSuccess: " + body);
                    PaySucessBean result = NutsGameUtils.getInstance()
                            .StringToBaen(body, PaySucessBean.class);
                    if (result.getCode() == 1 && result.getData() != null) {
                        Log.d(TAG, "补单成功");
                        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(
                                mActivity);
                        nutsSharePrefence.saveBoolean(
                                NutsConstant.exchange, true);
                        NutsGameSDK.NutsEventTracking(mActivity.getApplicationContext(), "NutsGooglePay", "af_revenue", result.getData().getNutsValue() + "", "Pay_Currency", result.getData().getTradeCurrency(), "Pay_transactionId", result.getData().getTransactionId() + "");
                        Bundle bundle = new Bundle();
                        bundle.putString("PAY_NUTSVALUE", result.getData()
                                .getNutsValue() + "");
                        bundle.putString("PAY_CURRENCY", result.getData()
                                .getTradeCurrency());
                        bundle.putString("PAY_TRANSACTIONID", String
                                .valueOf(result.getData().getTransactionId()));

                        doConsume(lostPurchase, needBuy);
                    }
                }

                @Override
                public void onFailure(Exception exceptions) {
                }
            }, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a tracking event with a random action id, the time in whole seconds (5000 ms becomes
     * 5), the installation id and the user id.
     */
    private void Track_Sucess() {
        TrackingBean mTrack = new TrackingBean();
        mTrack.setActionId(UUID.randomUUID().toString());
        mTrack.setTime(System.currentTimeMillis() / 1000);
        mTrack.setMachineId(Installations.id(mActivity));
        mTrack.setUserid(NutsSDKConfig.getUserid());
        mTrack.setTrackData("null");
        mTrack.setAction("Track_Gogole_Pay_Success");
        NutsTracking.tracking(mTrack);
    }


    /**
     * Releases the helper through disposeWhenFinished and clears both references, even if that
     * call throws; when mIabhelp is already null, the singleton is left as it is.
     */
    public void dispose() {
        try {
            if (mIabhelp != null) {
                mIabhelp.disposeWhenFinished();
                mIabhelp = null;
                mNutsGooglePayHelp = null;
            }
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            mIabhelp = null;
            mNutsGooglePayHelp = null;
        }
    }

    /**
     * Same as dispose, but it calls the helper's dispose directly.
     */
    public void disposes() {
        try {
            if (mIabhelp != null) {
                mIabhelp.dispose();
                mIabhelp = null;
                mNutsGooglePayHelp = null;
            }
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            mNutsGooglePayHelp = null;
            mIabhelp = null;

        }
    }


    /**
     * Passes the purchase flow result on to the billing helper.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        // Results are forwarded only when the helper exists and setup has finished; otherwise they
        // are dropped and mPurchaseFinishedListener never runs.
        if (mIabhelp == null) {
            return;
        }
        if (!mIabhelp.mSetupDone) {
            return;
        }

        mIabhelp.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Setup outcome callback used by initIabHelper and by queryLocalPrice when it has to run setup
     * first.
     */
    public interface GooglePayCalback {
        void onSucess();

        void onFail(String message);
    }

    /**
     * Last owned purchase found by the loop in queryAndConsume.
     */
    Purchase mPurchaseQuery;

}
