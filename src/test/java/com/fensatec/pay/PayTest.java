/*
 * Exercises paying through the script bridge and through StoreManager under Robolectric, against
 * the local SDK server, which refuses given endpoints on demand. Before each test a session starts
 * and the game activity is built. A script listener then collects replies, an event listener
 * records event names with their P_TYPE, and init and login run in that order; afterwards the
 * listener is removed and the server stopped. Bonus pay tests reach FayDeckActivity by sending pay
 * and building the intent the game started, then pick web pay. They follow the order through the
 * WebView page, a posted confirm, and the query that runs on back or on the game's new intent.
 */
package com.fensatec.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.JsbBridge;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.event.EventManager;
import com.fensatec.liboversea.R;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.purchase.FNPurchaseManager;
import com.fensatec.purchase.LocalProduct;
import com.fensatec.run.GameSession;
import com.fensatec.sdk.overseas.fay.FayDeckActivity;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.sdk.overseas.fay.fayact.FayActFragment;
import com.fensatec.sdk.overseas.fay.fayact.adapter.TotalEventAdapter;
import com.fensatec.sdk.overseas.fay.fayweb.FayWebFragment;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.store.StoreManager;
import com.fensatec.th.MainActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * pay and getPriceList through the bridge, the overseas bonus pay screen, and StoreManager for
 * other code, against the server and billing stand-ins (the billing stand-in never charges).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The standard order sent by pay. Its price 499 is mapped by the server to store product
     * th_pack_499, and its params come back unchanged as cp_1 in payCallBack.
     */
    private static final String PAY = "{\"pid\":\"gem_300\",\"price\":499,\"title\":\"300 Gems\",\"desc\":\"gems\",\"params\":\"cp_1\"}";

    /**
     * Entries look like "bonus_act_view_show:11". JUnit builds a new test instance per test, so
     * the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private GameSession session;
    private ActivityController<MainActivity> gameController;
    private MainActivity game;

    @Before
    public void startAndLogin() throws Exception {
        session = GameSession.start();
        gameController = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameController.get();
        JsbBridge.setScriptListener(session::reply);
        // Each event is reduced to its name and its P_TYPE parameter, so that whole sequences can
        // be compared as plain lists.
        EventManager.getInstance().setEventListener((name, params) -> events.add(name + ":" + params.get(EventManager.KEY.P_TYPE)));
        session.settle();
        // as the game does: init (device ids, config) before login
        JsbBridge.sendToNative("init", "{}");
        session.settle();
        JsbBridge.sendToNative("login", "{}");
        session.settle();
        // Every test assumes a logged-in user; a failed login stops the test here, before any pay
        // call.
        assertEquals(0, reply("loginCallBack").getIntValue("ret"));
    }

    @After
    public void close() {
        // The event manager is a singleton that outlives the test, so the listener holding this
        // instance's list is removed.
        EventManager.getInstance().setEventListener(null);
        session.close();
    }

    @Test
    public void payGoesToGooglePlayWhenActInfoIsRefusedAndEndsInCancel() throws Exception {
        SdkServer.refuse("/sdk/pay/act/info", 130001, "bonus act is closed");
        JsbBridge.sendToNative("pay", PAY);
        session.settle();
        assertEquals("cancel", reply("payCallBack").getString("msg"));
        assertEquals("cp_1", reply("payCallBack").getString("params"));
        assertNull(startedBonusPayScreen(game));
        // Only the skip event is recorded; it carries the same type 11 as the show event in the
        // web pay test.
        assertEquals(Arrays.asList("bonus_act_view_skip:11"), events);
        // The first order id of this server run is the order this pay created; its stored
        // store_pid and status are then read back, along with the code in the last pay-fail
        // report.
        String orderId = SdkServer.orderIds().get(0);
        assertEquals("th_pack_499", SdkServer.order(orderId).get("store_pid"));
        assertEquals("3", SdkServer.order(orderId).get("status"));
        assertEquals("1", last(SdkServer.requests("/sdk/pay/fail")).get("code"));

        // an unknown product: the server refuses the order, and the pay fails (no cancel)
        JsbBridge.sendToNative("pay", "{\"pid\":\"gem_x\",\"price\":123,\"title\":\"x\",\"desc\":\"x\",\"params\":\"cp_2\"}");
        // The server refuses the unknown product, so no second order is stored; the order count
        // below stays 1.
        session.settle();
        assertEquals("cp_2", reply("payCallBack").getString("params"));
        assertEquals(-1, reply("payCallBack").getIntValue("ret"));
        assertNotEquals("cancel", reply("payCallBack").getString("msg"));
        assertEquals(1, SdkServer.orderIds().size());
    }

    @Test
    public void eachPayCallerGetsItsOwnAnswer() throws Exception {
        FNOrderInfo order = new FNOrderInfo("gem_300", "th_pack_499", 499, "300 Gems", "gems", "cp_1");
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        List<String> third = new ArrayList<>();
        FNPurchaseManager.getInstance().payNotView(order, answers(first));
        // a second pay while the first runs, and a pay type with no channel, are refused to their own callers
        FNPurchaseManager.getInstance().payNotView(order, answers(second));
        FNPurchaseManager.getInstance().Pay(999, order, answers(third));
        session.settle();
        // The first caller gets onError with code 1, not onCancel; answers() writes the code, then
        // the message, so the entry reads "1 1,User canceled.".
        assertEquals(Arrays.asList("1 1,User canceled."), first);
        assertEquals(Arrays.asList("-100 Payment in progress"), second);
        assertEquals(Arrays.asList("-100 not_supported"), third);
    }

    @Test
    public void bonusPayScreenWebPayEndsInSuccess() throws Exception {
        FayDeckActivity deck = openBonusPayScreen(session, game);
        RecyclerView payTypes = deck.findViewById(R.id.fay_act_rv_p_type);
        // the pay method logos come from the server through Glide
        awaitImage(payTypes.getChildAt(0).findViewById(R.id.fay_item_p_type_iv_logo));
        confirmWebPay(deck);

        String orderId = SdkServer.orderIds().get(0);
        // The order's pt is 14, the same type that the select and confirm events carry below.
        assertEquals("14", SdkServer.order(orderId).get("pt"));
        WebView page = payPage(deck);
        // The page loads with the new order's id in its query, tying the web page to the order
        // that confirm created.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pay/web/page?order_id=" + orderId));

        // the player pays on the page, then goes back: the order is queried
        post("/pay/web/confirm", "order_id=" + orderId);
        deck.onBackPressed();
        session.settle();
        assertEquals("success", reply("payCallBack").getString("msg"));
        assertTrue(deck.isFinishing());
        // The full sequence: show when the screen opens, then select and confirm with the chosen
        // type 14.
        assertEquals(Arrays.asList("bonus_act_view_show:11", "bonus_act_type_select:14", "bonus_act_type_confirm:14"), events);
    }

    @Test
    public void webPayInWalletAppIsQueriedWhenGameComesBack() throws Exception {
        FayDeckActivity deck = openBonusPayScreen(session, game);
        confirmWebPay(deck);
        String orderId = SdkServer.orderIds().get(0);
        // the pay page hands over to a wallet app
        Intent wallet = new Intent(Intent.ACTION_VIEW, Uri.parse("wallet://pay?order=" + orderId));
        ResolveInfo walletApp = new ResolveInfo();
        walletApp.activityInfo = new ActivityInfo();
        walletApp.activityInfo.packageName = "com.wallet";
        walletApp.activityInfo.name = "com.wallet.PayActivity";
        // The package manager is told that an app handles the wallet intent, so the page's handoff
        // has an activity to start.
        shadowOf(deck.getPackageManager()).addResolveInfoForIntent(wallet, walletApp);
        WebView page = payPage(deck);
        // A true return means the client took the URL instead of letting the page load it; the
        // activity it started carries the same data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, wallet.getDataString()));
        assertEquals(wallet.getData(), shadowOf(deck).getNextStartedActivity().getData());

        post("/pay/web/confirm", "order_id=" + orderId);
        // Delivering a new intent to the game plays the return from the wallet app; that is when
        // the pending order is queried and payCallBack answered.
        gameController.newIntent(new Intent(game, MainActivity.class));
        session.settle();
        assertEquals("success", reply("payCallBack").getString("msg"));
    }

    @Test
    public void refusedWebOrderKeepsScreenAndClosingItCancels() throws Exception {
        FayDeckActivity deck = openBonusPayScreen(session, game);
        SdkServer.refuse("/sdk/pay/web/order", 10001, "refused");
        confirmWebPay(deck);
        // The first fragment is still the act fragment: a refused web order leaves the pay type
        // list on screen and sends no reply to the script.
        assertTrue(deck.getSupportFragmentManager().getFragments().get(0) instanceof FayActFragment);
        assertNull(session.lastReply("payCallBack"));

        // Closing with the close icon answers the pending pay with cancel and finishes the screen.
        deck.findViewById(R.id.fay_act_iv_close).performClick();
        session.settle();
        assertEquals("cancel", reply("payCallBack").getString("msg"));
        assertTrue(deck.isFinishing());
    }

    @Test
    public void closingBonusPayScreenDismissesItsDialogs() throws Exception {
        JsbBridge.sendToNative("pay", PAY);
        session.settle();
        ActivityController<FayDeckActivity> deck = Robolectric.buildActivity(FayDeckActivity.class, startedBonusPayScreen(game)).setup();
        session.settle();
        FayActFragment act = (FayActFragment) deck.get().getSupportFragmentManager().getFragments().get(0);
        // the spinner and the fold confirm dialog, as the presenter shows them
        act.showLoading();
        // The main looper runs after showLoading so that dialog is up before getLatestDialog picks
        // it; the confirm dialog is taken right after its own show.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        act.showIabConfirmDialog();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && confirm.isShowing());

        // The looper is idled after destroy so that any dismissals posted during teardown run
        // before the checks.
        deck.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void totalEventRowWithoutImageShowsNoIcon() throws Exception {
        FayDeckActivity deck = openBonusPayScreen(session, game);
        RecyclerView total = deck.findViewById(R.id.fay_act_rv_total_event);
        ImageView icon = total.getChildAt(0).findViewById(R.id.fay_item_total_event_iv_icon);
        awaitImage(icon);
        // that row's holder bound again, to a milestone without an image link
        new TotalEventAdapter(new JSONArray("[{\"status\":0,\"desc\":\"no image\",\"lc\":\"THB 100\"}]"), "THB")
                .onBindViewHolder((TotalEventAdapter.ViewHolder) total.getChildViewHolder(total.getChildAt(0)), 0);
        assertNull(icon.getDrawable());
    }

    @Test
    public void getPriceListAnswersStoreProductsOfAskedPrices() throws Exception {
        JsbBridge.sendToNative("getPriceList", "{\"itemIds\":[\"499\",\"999\",\"123\"]}");
        session.settle();
        Map<String, String> prices = new TreeMap<>();
        // Products are keyed by price in a TreeMap, so the string form is sorted and does not
        // depend on the reply's order; 123 has no store product, so only two entries remain.
        for (Object product : reply("getPriceListCallBack").getJSONArray("productInfoList")) {
            JSONObject info = (JSONObject) product;
            prices.put(info.getString("price"), info.getString("productId") + " " + info.getString("formattedPrice"));
        }
        assertEquals("{499=th_pack_499 $4.99, 999=th_pack_999 $9.99}", prices.toString());

        // no store product has this price
        JsbBridge.sendToNative("getPriceList", "{\"itemIds\":[\"123\"]}");
        session.settle();
        // A price without a product is not an error: ret is 0 with an empty list.
        assertEquals(0, reply("getPriceListCallBack").getIntValue("ret"));
        assertTrue(reply("getPriceListCallBack").getJSONArray("productInfoList").isEmpty());

        // the server refuses the store config and nothing is cached for this price
        SdkServer.refuse("/sdk/store/price", 50000, "down");
        // A price not asked before is used, so the answer cannot come from what earlier calls
        // cached and must go to the refused endpoint.
        JsbBridge.sendToNative("getPriceList", "{\"itemIds\":[\"9999\"]}");
        session.settle();
        assertNotEquals(0, reply("getPriceListCallBack").getIntValue("ret"));
    }

    @Test
    public void storeManagerPricesGameAndStoreProducts() throws Exception {
        List<Object> byPid = new ArrayList<>();
        List<String> byStoreId = new ArrayList<>();
        // record adds each success payload or "code message" to the same list in arrival order, so
        // byPid.get(0) holds the first call's products and get(1) the refused call's error.
        StoreManager.getInstance().getPriceListByPid(Arrays.asList("gem_680", "nope"), record(byPid));
        StoreManager.getInstance().getPriceList(Arrays.asList("th_pack_1999"), (map, currency) -> byStoreId.add(map + " " + currency));
        session.settle();
        assertEquals(Arrays.asList("{th_pack_1999=$19.99} USD"), byStoreId);
        List<?> products = (List<?>) byPid.get(0);
        LocalProduct gem = (LocalProduct) products.get(0);
        assertEquals("gem_680 th_pack_999 $9.99 USD", gem.getItemId() + " " + gem.getProductId() + " " + gem.getPrice() + " " + gem.getCurrency());
        // An unknown pid keeps its place in the list, with null product id and null price.
        LocalProduct unknown = (LocalProduct) products.get(1);
        assertNull(unknown.getProductId());
        assertNull(unknown.getPrice());

        SdkServer.refuse("/sdk/store/pid", 10001, "refused");
        StoreManager.getInstance().getPriceListByPid(Arrays.asList("gem_60"), record(byPid));
        session.settle();
        // The refused pid lookup reaches the caller as -100 with "params error", not as the
        // server's own code 10001 or its message.
        assertEquals("-100 params error", byPid.get(1));
    }

    /**
     * Sends the standard order, finds the started deck intent, builds the activity to resumed,
     * then settles so the screen's server data can load.
     */
    public static FayDeckActivity openBonusPayScreen(GameSession session, MainActivity game) throws Exception {
        JsbBridge.sendToNative("pay", PAY);
        session.settle();
        Intent intent = startedBonusPayScreen(game);
        assertNotNull(intent);
        FayDeckActivity deck = Robolectric.buildActivity(FayDeckActivity.class, intent).setup().get();
        session.settle();
        return deck;
    }

    /** The bonus pay screen the game activity started, skipping others (the start's permission request). */
    public static Intent startedBonusPayScreen(MainActivity game) {
        // Drains the started-activity queue until it finds the deck; intents without a component
        // are skipped before the class-name check, and null comes back if the queue empties first.
        Intent intent;
        do {
            intent = shadowOf(game).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !FayDeckActivity.class.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** Waits for the image Glide loads from the server. */
    private void awaitImage(ImageView image) throws InterruptedException {
        // Up to 100 rounds of 100 ms of simulated time, each with settle's real sleeps; the loop
        // waits for a BitmapDrawable, and a drawable of another type does not count.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            session.settle(Duration.ofMillis(100));
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    /** Picks web pay (the second pay method) and confirms. */
    private void confirmWebPay(FayDeckActivity deck) throws InterruptedException {
        ((RecyclerView) deck.findViewById(R.id.fay_act_rv_p_type)).getChildAt(1).performClick();
        // Zeroed between the pay type click and the confirm click, which run with no time between
        // them.
        FayDeckManager.getInstance().lastClickTime = 0;
        deck.findViewById(R.id.fay_act_btn_confirm).performClick();
        session.settle();
    }

    private static WebView payPage(FayDeckActivity deck) {
        // After confirm the first fragment must be the web fragment; its root view's first child
        // is taken as the WebView.
        Fragment web = deck.getSupportFragmentManager().getFragments().get(0);
        assertTrue(web instanceof FayWebFragment);
        return (WebView) ((ViewGroup) web.getView()).getChildAt(0);
    }

    /**
     * Parses the newest reply under that name with fastjson, so repeated calls read the latest
     * answer, not the first.
     */
    private JSONObject reply(String name) {
        return JSON.parseObject(session.lastReply(name));
    }

    private static Map<String, String> last(List<Map<String, String>> requests) {
        return requests.get(requests.size() - 1);
    }

    /**
     * Turns a system callback into list entries: the payload on success, "code message" on error.
     */
    private static <T> IFNSysCallback<T> record(List<Object> results) {
        return new IFNSysCallback<T>() {
            @Override
            public void onSuccess(T data) {
                results.add(data);
            }

            @Override
            public void onError(int code, String message) {
                results.add(code + " " + message);
            }
        };
    }

    /**
     * Each outcome becomes one string, "success", "cancel" or "code message", so a list shows how
     * many times, and how, its caller was answered.
     */
    private static IFNCallback<FNOrderResult> answers(List<String> results) {
        return new IFNCallback<FNOrderResult>() {
            @Override
            public void onSuccess(FNOrderResult data) {
                results.add("success");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onError(int code, String message) {
                results.add(code + " " + message);
            }
        };
    }

    /** What the pay page's form does when the player pays. */
    private static void post(String path, String form) throws Exception {
        // Uses the port the server actually reports, and because setDoOutput is set,
        // HttpURLConnection sends the form body as a POST; anything but 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkServer.port() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
