/*
 * Runs payment, subscription, price query and resume through the SDK and GooglePayManager. Google
 * Play billing is not available under Robolectric, so each order is created at the test server and
 * then fails with code 3 and the unavailable text. Paid, repeated, cancelled and refused purchases
 * are simulated by calling onPurchasesUpdated directly. Every outcome is recorded as a string in
 * pay.
 */
package com.weltario.play;

import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.weltario.play.callback.NutsGetSkuDetailsCallback;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.googlepay.SkuLocalDetails;
import com.weltario.play.managers.GooglePayManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsGameSDK;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentJobsTest extends SdkTestBase {

    /**
     * The text billing gives when it cannot connect; orders and price queries in these tests end
     * with it.
     */
    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    private final List<String> pay = new ArrayList<>();

    /**
     * Success records value, currency and transaction id; failure records code, msg and extInfo,
     * separated by spaces.
     */
    private final NutsPayCallback payCallback = new NutsPayCallback() {
        @Override
        public void onSuccess(Bundle message) {
            pay.add("success " + message.getString("PAY_NUTSVALUE") + " " + message.getString("PAY_CURRENCY")
                    + " " + message.getString("PAY_TRANSACTIONID"));
        }

        @Override
        public void onCancel(String msg) {
            pay.add("cancel " + msg);
        }

        @Override
        public void onFail(int code, String msg, String extInfo) {
            pay.add("fail " + code + " " + msg + " " + extInfo);
        }
    };

    private final NutsGetSkuDetailsCallback priceCallback = new NutsGetSkuDetailsCallback() {
        @Override
        public void onSuccess(List<SkuLocalDetails> skuLocalDetails) {
            pay.add("prices " + skuLocalDetails.size());
        }

        @Override
        public void onFail(int code, String msg) {
            pay.add("fail " + code + " " + msg);
        }
    };

    private static void later() {
        // Advances the main looper clock by 1100 ms, running anything posted in that time; tests
        // call it before each new pay or price request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Orders productId through startNutsPay; returns the server's order id. */
    private String order(String productId) {
        NutsGameSDK.startNutsPay(game, productId, "game-order-1", "extra", payCallback);
        await(() -> !pay.isEmpty());
        // The limit 4 keeps the spaces inside the message: "fail 3 1001 Billing service
        // unavailable on device." gives fail[2] = "1001" and fail[3] the whole text.
        String[] fail = pay.remove(0).split(" ", 4);
        assertEquals("fail 3", fail[0] + " " + fail[1]);
        assertEquals(UNAVAILABLE, fail[3]);
        // The failure's msg carries the order id the server made before billing failed.
        return fail[2];
    }

    /** A completed Google Play purchase of productId for the order (tests alone play a paid purchase). */
    private static Purchase purchase(String productId, String orderId, String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.weltario.play\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"obfuscatedAccountId\":\"1\",\"obfuscatedProfileId\":\"" + orderId + "\"}", "signature");
    }

    private static void purchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Calls the billing listener directly, as Google Play would after a purchase flow.
        GooglePayManager.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(responseCode).build(), purchases);
    }

    @Test
    public void payAndSubscribeOrderAtServerThenBillingAnswersUnpaid() {
        init();
        NutsGameSDK.startNutsPay(game, "gem_100", "game-order-1", "extra", payCallback);
        // Before login, pay fails with code 3, an empty msg (hence two spaces) and the message in
        // extInfo.
        assertEquals("[fail 3  请先登录]", pay.toString());
        pay.clear();

        guestLogin();
        later();
        String orderId = order("gem_100");
        // GooglePayManager keeps the order id of the order in progress.
        assertEquals(orderId, GooglePayManager.getInstance().getOrderId());

        later();
        NutsGameSDK.startSubscription(game, "vip_month", "game-order-2", "extra", payCallback);
        await(() -> !pay.isEmpty());
        // The subscription gets the server's next order id, one above the pay order, and fails the
        // same way.
        assertEquals("fail 3 " + (Long.parseLong(orderId) + 1) + " " + UNAVAILABLE, pay.get(0));
    }

    @Test
    public void paidPurchaseIsNotifiedOnceCancelAndRefusalReported() throws Exception {
        init();
        guestLogin();
        later();
        String orderId = order("gem_500");

        purchasesUpdated(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchase("gem_500", orderId, "token-1")));
        await(() -> !pay.isEmpty());
        // A paid purchase matching the order reports the server's price 4.99 USD and the order id
        // as transaction id.
        assertEquals("success 4.99 USD " + orderId, pay.get(0));

        purchasesUpdated(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchase("gem_500", orderId, "token-1")));
        // The same purchase is delivered again; the looper is idled for half a second of wall time
        // so any late notice would arrive.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still one entry: a purchase already handled is not reported twice.
        assertEquals(1, pay.size());

        purchasesUpdated(BillingClient.BillingResponseCode.USER_CANCELED, null);
        // A user cancel is reported at once, with the order id as msg.
        assertEquals("cancel " + orderId, pay.get(1));

        purchasesUpdated(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchase("gem_100", orderId, "token-2")));
        await(() -> pay.size() == 3);
        // A purchase for another product and token under the same order is refused with -5, the
        // order id and a server message.
        assertTrue(pay.get(2).startsWith("fail -5 " + orderId + " notifyServer msg-"));
    }

    @Test
    public void priceQueryAsksBillingAfterInitAndRejectsEmptyList() {
        NutsGameSDK.querySkuLocalPrice(game, new ArrayList<>(Arrays.asList("gem_100")), priceCallback);
        // Before init the query fails with code 3 and the not-initialised text.
        assertEquals("[fail 3 请先初始化SDK]", pay.toString());
        pay.clear();

        init();
        later();
        NutsGameSDK.querySkuLocalPrice(game, new ArrayList<>(), priceCallback);
        // An empty product list is rejected before billing is asked.
        assertEquals("[fail 3 skuList is null or skuList.size() == 0]", pay.toString());
        pay.clear();

        later();
        NutsGameSDK.querySkuLocalPrice(game, new ArrayList<>(Arrays.asList("gem_100")), priceCallback);
        await(() -> !pay.isEmpty());
        later();
        // The "subs" variant asks for subscription prices; both queries end with billing
        // unavailable.
        NutsGameSDK.querySkuLocalPrice(game, new ArrayList<>(Arrays.asList("vip_month")), "subs", priceCallback);
        await(() -> pay.size() == 2);
        assertEquals("[fail 3 " + UNAVAILABLE + ", fail 3 " + UNAVAILABLE + "]", pay.toString());
    }

    @Test
    public void onResumeRestoresThroughBillingOnlyAfterInit() throws Exception {
        // Reads the private billingClient field by reflection to see whether onResume created one.
        Field client = GooglePayManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        NutsGameSDK.onResume(game);
        // Before init, onResume leaves the billing client unset.
        assertNull(client.get(GooglePayManager.getInstance()));

        init();
        NutsGameSDK.onResume(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(client.get(GooglePayManager.getInstance()));
        // After init, onResume makes a client, but it does not connect here, and init status stays
        // true.
        assertFalse(GooglePayManager.getInstance().isConnected());
        assertTrue(SDKManager.getInstance().isInitStatus());
    }
}
