/*
 * Drives Google Play purchases end to end. Each test signs in through JsbBridge, starts a pay and
 * waits for the billing flow the SDK launches. It then answers for the store, either by calling
 * the billing listener or by adding to the held purchases, and checks the payCallBack reply, the
 * order's status on SdkServer and the tracked Adjust events. The static BillingClient fields
 * outlive each test instance, so both @Before and @After clear them. The helpers build purchase
 * JSON that carries the SDK's order id and the signed-in user id.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.JsbBridge;
import com.fensatec.liboversea.R;
import com.fensatec.pay.PayTest;
import com.fensatec.run.GameSession;
import com.fensatec.sdk.overseas.fay.FayDeckActivity;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;
import com.fensatec.user.FNUserinfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Google Play pays where the test plays the store: it delivers purchases through the billing
 * stand-in's listener or holds them as undelivered (only a test in this package can).
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayPurchaseTest {
    /**
     * The game's pay request, for which the tests expect the store product th_pack_499; one test
     * swaps "cp_1" for "cp_2" so that replies to the two pays can be told apart by params.
     */
    private static final String PAY = "{\"pid\":\"gem_300\",\"price\":499,\"title\":\"300 Gems\",\"desc\":\"gems\",\"params\":\"cp_1\"}";

    private GameSession session;
    private MainActivity game;

    @Before
    public void startAndLogin() throws Exception {
        // lastFlowParams must start as null, or awaitFlow would return a flow left by an earlier
        // test.
        BillingClient.heldPurchases.clear();
        BillingClient.lastFlowParams = null;
        session = GameSession.start();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsbBridge.setScriptListener(session::reply);
        session.settle();
        JsbBridge.sendToNative("login", "{}");
        session.settle();
        // Every test starts signed in, so the uid set here is the account id each billing flow
        // must carry.
        assertEquals(0, JSON.parseObject(session.lastReply("loginCallBack")).getIntValue("ret"));
    }

    @After
    public void close() {
        BillingClient.heldPurchases.clear();
        session.close();
    }

    @Test
    public void purchaseFromBonusPayScreenIsVerifiedAndPaySucceeds() throws Exception {
        FayDeckActivity deck = PayTest.openBonusPayScreen(session, game);
        int adjustEvents = Adjust.getTrackedEvents().size();
        // Zeroes lastClickTime so the confirm click is not measured against an earlier click time.
        FayDeckManager.getInstance().lastClickTime = 0;
        deck.findViewById(R.id.fay_act_btn_confirm).performClick(); // Google Play is selected first

        BillingFlowParams flow = awaitFlow();
        // The SDK's order id travels in the flow's profile id field; the purchase built below
        // echoes it back so the SDK can match the purchase to this order.
        String orderId = flow.obfuscatedProfileId;
        assertEquals("th_pack_499", flow.productDetailsParamsList.get(0).productDetails.getProductId());
        assertEquals(FNUserinfo.getInstance().FnUid, flow.obfuscatedAccountId);
        deliver(BillingClient.BillingResponseCode.OK, purchase("th_pack_499", orderId, "tok-1"));
        session.settle();

        assertEquals("success", reply().getString("msg"));
        // "2" is the order status after a verified purchase, and the other tests compare against
        // it.
        assertEquals("2", SdkServer.order(orderId).get("status"));
        assertTrue(deck.isFinishing());
        // onSettle reached the providers: Adjust got the revenue event of this order
        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        assertEquals(adjustEvents + 1, tracked.size());
        assertEquals(orderId, tracked.get(adjustEvents).getOrderId());
    }

    @Test
    public void undeliveredPurchaseIsSentToServerAtNextLogin() throws Exception {
        // With the bonus act info refused, pay goes straight to the billing flow and not to the
        // bonus pay screen.
        SdkServer.refuse("/sdk/pay/act/info", 130001, "bonus act is closed");
        JsbBridge.sendToNative("pay", PAY);
        String orderId = awaitFlow().obfuscatedProfileId;
        // the store completed the purchase, but the app only saw the sheet close
        BillingClient.heldPurchases.add(purchase("th_pack_499", orderId, "tok-2"));
        session.settle();
        assertEquals("cancel", reply().getString("msg"));
        assertEquals("3", SdkServer.order(orderId).get("status"));

        // The next login sends the held purchase to /sdk/pay/verify, and the order moves from "3"
        // to "2".
        JsbBridge.sendToNative("login", "{}");
        session.settle();
        assertEquals("2", SdkServer.order(orderId).get("status"));
        Map<String, String> verify = last(SdkServer.requests("/sdk/pay/verify"));
        assertEquals(orderId, verify.get("fn_orderid"));
        assertEquals("inapp", verify.get("productType"));
    }

    @Test
    public void failedVerificationAndOwnedItemFailThePay() throws Exception {
        SdkServer.refuse("/sdk/pay/act/info", 130001, "bonus act is closed");
        JsbBridge.sendToNative("pay", PAY);
        String firstOrder = awaitFlow().obfuscatedProfileId;
        // a purchase of another product: the server does not accept it for this order
        deliver(BillingClient.BillingResponseCode.OK, purchase("th_pack_999", firstOrder, "tok-3"));
        session.settle();
        assertEquals(-1, reply().getIntValue("ret"));
        assertNotEquals("cancel", reply().getString("msg"));
        assertEquals("1", SdkServer.order(firstOrder).get("status"));

        // Cleared so that awaitFlow waits for the second pay's flow and does not return the first.
        BillingClient.lastFlowParams = null;
        JsbBridge.sendToNative("pay", PAY.replace("cp_1", "cp_2"));
        String secondOrder = awaitFlow().obfuscatedProfileId;
        // the store holds an undelivered purchase of this product and answers "already owned"
        BillingClient.heldPurchases.add(purchase("th_pack_499", firstOrder, "tok-4"));
        // ITEM_ALREADY_OWNED with no purchase list: the second order is failed with code "7",
        // while the held purchase tagged with firstOrder is verified for the first order and moves
        // it to "2".
        deliver(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null);
        session.settle();
        assertEquals("cp_2", reply().getString("params"));
        assertNotEquals("cancel", reply().getString("msg"));
        assertEquals("7", last(SdkServer.requests("/sdk/pay/fail")).get("code"));
        assertEquals("3", SdkServer.order(secondOrder).get("status"));
        assertEquals("2", SdkServer.order(firstOrder).get("status"));
    }

    /** Runs the main looper without moving its clock (the sheet closes after 1 s) until a flow starts. */
    private BillingFlowParams awaitFlow() throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep each, about 10 s of real time, which gives
        // background work time to post the flow.
        for (int i = 0; i < 500 && BillingClient.lastFlowParams == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no billing flow", BillingClient.lastFlowParams);
        return BillingClient.lastFlowParams;
    }

    private static void deliver(int code, Purchase purchase) {
        // A null purchase passes a null list, not an empty one; otherwise the list holds one
        // purchase.
        BillingClient.listener.onPurchasesUpdated(new BillingResult(code, ""),
                purchase == null ? null : Collections.singletonList(purchase));
    }

    private static Purchase purchase(String productId, String orderId, String token) throws Exception {
        // The store order id is "GPA." plus the token, acknowledged is false, and the account and
        // profile ids carry the signed-in uid and the SDK order id; the signature is "sig-" plus
        // the token.
        String json = "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false,\"obfuscatedAccountId\":\""
                + FNUserinfo.getInstance().FnUid + "\",\"obfuscatedProfileId\":\"" + orderId + "\"}";
        return new Purchase(json, "sig-" + token);
    }

    private JSONObject reply() {
        // Read after settle, so the latest payCallBack reply is the answer to the newest pay.
        return JSON.parseObject(session.lastReply("payCallBack"));
    }

    private static Map<String, String> last(List<Map<String, String>> requests) {
        // The newest request to the path; this throws if the path was never requested.
        return requests.get(requests.size() - 1);
    }
}
