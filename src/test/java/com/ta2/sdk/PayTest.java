/*
 * Drives the game's pay call end to end under Robolectric against StandInServer, which records
 * each ta2, mid and HY order it receives and answers with the channel bits each test sets. Every
 * test calls loginWith first, because it builds the activity through a guest login and clears the
 * server's HY order refusal. pay hands the fixed PAY_INFO to the plugin, and payResult waits until
 * the game's events hold the given count of paid or payFailed entries and returns the last one.
 * Dialog channels are played by finding the shown dialog by its text and clicking its views.
 * UnionPay is played by building its two activities by hand and passing the result back.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hy.mid.MidCache;
import com.hy.sdk.pay.UnionPayActivity;
import com.hy.sdk.ui.PaymentDialog;
import com.unionpay.uppay.PayActivity;
import com.zenleria.spartans.AppActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/** The game's pay call through the ta2, mid and HY orders to each payment channel and back. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The product, count and game order text that every pay call sends unless a test edits it. The
     * edits are plain string replacements, so gem60, cp1 and "ext" must each appear once.
     */
    private static final String PAY_INFO =
            "{\"product_id\":\"gem60\",\"product_num\":1,\"cp_order_id\":\"cp1\",\"cp_ext_data\":\"ext\"}";

    /**
     * Collects what the game receives in order, so the count of paid and payFailed entries numbers
     * the pay results.
     */
    private final Host.Game game = new Host.Game();
    /**
     * Tests read its recorded orders as the last entry, or compare against sizes taken before the
     * call, so orders left by earlier calls do not upset them.
     */
    private final StandInServer server = StandInServer.start();
    /**
     * Set by loginWith; unionPay reads the activities started from it.
     */
    private AppActivity activity;

    /**
     * Logs in as a guest and sets the HY order's channel bits and the mid order's ChangeType; the
     * server takes HY orders.
     */
    private void loginWith(int rechargeType, int changeType) {
        activity = Host.loginAsGuest(game);
        server.rechargeType = rechargeType;
        server.changeType = changeType;
        // Null lets HY orders through; refusedMidAndHyOrdersFailThePay sets a refusal after login.
        server.hyOrderRefusal = null;
    }

    /** Plays the game's pay call. */
    private void pay() {
        TPluginChannel.getInstance().pay(PAY_INFO, game);
    }

    /** Waits for the count-th pay result the game receives and returns it. */
    private String payResult(int count) {
        // Counting results rather than taking the last event keeps a wait for the second result
        // from returning while the first is still at the end of the list.
        Host.waitFor(() -> results() >= count);
        return game.events.get(game.events.size() - 1);
    }

    private long results() {
        // Login and other callbacks also land in events; only paid and payFailed entries count as
        // pay results.
        return game.events.stream().filter(e -> e.equals("paid") || e.startsWith("payFailed")).count();
    }

    /** The shown dialog whose views show the text, once the requests have brought it up. */
    private static Dialog dialogShowing(String text) {
        // A one-element array lets the lambda hand out the dialog it finds, since a lambda may
        // only capture effectively final locals.
        Dialog[] found = new Dialog[1];
        Host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in the shown list, so isShowing filters them out; the
                // text check picks the right dialog when more than one is up.
                if (d.isShowing() && Host.find(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The HY order made last (oids count up). */
    private Map<String, String> lastHyOrder() {
        // The first two characters of each oid are dropped and the rest is compared as a number.
        // That puts 10 above 9, where a string comparison would not. get() throws when no HY order
        // exists.
        return server.hyOrders.values().stream()
                .max((a, b) -> Long.compare(Long.parseLong(a.get("oid").substring(2)),
                        Long.parseLong(b.get("oid").substring(2))))
                .get();
    }

    @Test
    public void badPayInfoAndRefusedTa2OrderFailWithoutGoingOn() {
        loginWith(1, 0);
        int ta2Orders = server.ta2Orders.size();
        int midOrders = server.midOrders.size();
        // product_num given as text instead of a number makes the game receive payFailed with code
        // -1, whatever the message.
        TPluginChannel.getInstance().pay("{\"product_id\":\"gem60\",\"product_num\":\"one\"}", game);
        assertTrue(payResult(1).startsWith("payFailed -1 "));

        // An empty product id is refused with code 1 and the server's message. The sizes checked
        // below show that neither call left a ta2 or mid order.
        TPluginChannel.getInstance().pay(PAY_INFO.replace("gem60", ""), game);
        assertEquals("payFailed 1 商品不存在", payResult(2));
        assertEquals(ta2Orders, server.ta2Orders.size());
        assertEquals(midOrders, server.midOrders.size());
    }

    @Test
    public void refusedMidAndHyOrdersFailThePay() {
        loginWith(1, 0);
        // The refusal text reaches the player only through the toast; the game gets code 1 with an
        // empty message.
        server.hyOrderRefusal = "商品已下架";
        pay();
        assertEquals("payFailed 1 ", payResult(1));
        assertEquals("获取订单失败: 商品已下架", ShadowToast.getTextOfLatestToast());

        // An unknown channel user makes the mid order fail instead, with the server's user
        // message.
        TPluginChannel.getInstance().getCurrentUser().setChannelUserId("nobody");
        pay();
        assertEquals("payFailed 1 ", payResult(2));
        assertEquals("获取订单失败: 用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPaysThroughTheTa2MidAndHyOrders() {
        loginWith(1, 0);
        pay();
        // Before answerPaidOnce, PayTask does not answer paid. The first pay therefore fails, yet
        // it leaves the full chain of orders to inspect.
        assertEquals("payFailed 1 ", payResult(1));
        Map<String, String> ta2 = server.ta2Orders.get(server.ta2Orders.size() - 1);
        Map<String, String> mid = server.midOrders.get(server.midOrders.size() - 1);
        Map<String, String> hy = lastHyOrder();
        // Each order carries the one before it. The ta2 order id goes to the mid order and on to
        // the HY order's extra. The mid server's OrderId and userId become the HY order's ooid and
        // uid.
        assertEquals(game.userId, ta2.get("user_id"));
        assertEquals(ta2.get("order"), mid.get("orderId"));
        assertEquals(mid.get("OrderId"), hy.get("ooid"));
        assertEquals(mid.get("userId"), hy.get("uid"));
        assertEquals(ta2.get("order"), hy.get("extra"));
        // The chargeBeg log line shows the mid OrderId, the product, price 6.0 and count 1.
        assertTrue(ShadowLog.getLogsForTag("MidSdk").stream()
                .anyMatch(l -> l.msg.equals("chargeBeg: " + mid.get("OrderId") + " gem60 6.0 1")));

        // Makes only the next PayTask call answer paid.
        PayTask.answerPaidOnce();
        pay();
        assertEquals("paid", payResult(2));
    }

    @Test
    public void ta2OrderKeepsTheGamesOrderTextAndTheMidOrderTheExactPrice() {
        loginWith(1, 0);
        // The price is set as 1999 and must reach the mid order as the exact text 19.99, i.e.
        // divided by 100 with two decimals.
        server.setPrice("gem1999", 1999);
        // cp1&n=2 carries characters that request encoding must not change, and the extra data is
        // non-ASCII. The ta2 order must hold the order text unchanged and the extra data as Base64
        // of its UTF-8 bytes.
        TPluginChannel.getInstance().pay(PAY_INFO.replace("gem60", "gem1999").replace("cp1", "cp1&n=2")
                .replace("\"ext\"", "\"区=1\""), game);
        payResult(1);
        Map<String, String> ta2 = server.ta2Orders.get(server.ta2Orders.size() - 1);
        assertEquals("cp1&n=2", ta2.get("cp_order"));
        assertEquals(Base64.getEncoder().encodeToString("区=1".getBytes(StandardCharsets.UTF_8)), ta2.get("cp_ext"));
        assertEquals("19.99", server.midOrders.get(server.midOrders.size() - 1).get("price"));
    }

    @Test
    public void wechatSdkWithoutTheWechatAppFailsThroughTheNewChannel() {
        // Bit 2 with ChangeType 1 picks WeChat through the new channel. There the HY order's uid
        // is hsgh rather than the mid user id.
        loginWith(2, 1);
        pay();
        assertEquals("payFailed 1 ", payResult(1));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("hsgh", lastHyOrder().get("uid"));
    }

    @Test
    public void wechatWebAsksTheServerWhenItsPageCloses() {
        // Bit 0x40 opens a web page in a dialog that loads the server's wxweb page for the last HY
        // oid. Clicking 支付完成 makes the SDK ask the server whether that order is paid.
        loginWith(0x40, 0);
        pay();
        View page = dialogShowing("支付完成").getWindow().getDecorView();
        // The web view is the first child of the 支付完成 button's parent.
        WebView web = (WebView) ((ViewGroup) Host.find(page, "支付完成").getParent()).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/sdk/wxweb?oid=" + lastHyOrder().get("oid")));
        Host.click(page, "支付完成");
        assertEquals("payFailed 1 ", payResult(1));

        pay();
        page = dialogShowing("支付完成").getWindow().getDecorView();
        // Marking the order paid before the click is what turns the second result into paid.
        server.markPaid(lastHyOrder().get("oid"));
        Host.click(page, "支付完成");
        assertEquals("paid", payResult(2));
    }

    @Test
    public void unionPayRunsTheUnionPayActivities() {
        loginWith(4, 0);
        pay();
        assertEquals("payFailed 1 ", unionPay());

        PayActivity.answerPaidOnce();
        pay();
        assertEquals("paid", unionPay());
    }

    /** Plays the UnionPay activities that the dialog starts and returns what the game receives. */
    private String unionPay() {
        // Taken before the activities run, so the wait below asks for exactly one more result.
        long before = results();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started intents, so each one is built into an activity by hand:
        // first UnionPayActivity, then the PayActivity it starts.
        Activity unionPay = Robolectric.buildActivity(UnionPayActivity.class, started).setup().get();
        Intent payIntent = shadowOf(unionPay).getNextStartedActivity();
        Activity payActivity = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        // Hands PayActivity's result code and intent back to UnionPayActivity as the system would.
        // UnionPayActivity must then finish and report to the game.
        shadowOf(unionPay).receiveResult(payIntent, shadowOf(payActivity).getResultCode(),
                shadowOf(payActivity).getResultIntent());
        assertTrue(unionPay.isFinishing());
        return payResult((int) before + 1);
    }

    /** The game's activity is landscape only. */
    @Test
    @Config(qualifiers = "land")
    public void chooserShowsTheMixedChannelsAndPaysWithTheOnePicked() {
        // 0x05 combines bit 1 (Alipay) and bit 4 (UnionPay) from the single-channel tests.
        // HY_MIDID is a static field, so the suffix stays for the rest of this process.
        loginWith(0x05, 0);
        MidCache.HY_MIDID = MidCache.HY_MIDID + "_YYB";
        pay();
        Dialog chooser = dialogShowing("确认支付");
        assertSame(PaymentDialog.class, chooser.getClass());
        View root = chooser.getWindow().getDecorView();
        List<String> main = shownTexts(root);
        assertTrue(main.contains("支付宝支付"));
        assertFalse(main.contains("微信支付"));

        // Clicking the selected method opens the option list in the same dialog. Picking an option
        // returns to the main view, which then shows only that option.
        Host.click(root, "支付宝支付");
        List<String> options = shownTexts(root);
        assertTrue(options.containsAll(Arrays.asList("选择支付方式", "支付宝支付", "银联支付")));
        assertFalse(options.contains("微信支付"));

        Host.click(root, "银联支付");
        main = shownTexts(root);
        assertTrue(main.containsAll(Arrays.asList("银联支付", "确认支付")));
        assertFalse(main.contains("微信支付") || main.contains("支付宝支付"));
        PayActivity.answerPaidOnce();
        Host.click(root, "确认支付");
        assertEquals("paid", unionPay());
        assertFalse(chooser.isShowing());
    }

    /** Confirming without picking pays with the first option offered. */
    @Test
    public void chooserStartsOnTheFirstOptionOffered() {
        loginWith(0x05, 0);
        pay();
        PayTask.answerPaidOnce();
        // No click on an option comes first, so confirming pays with Alipay, and PayTask answers
        // paid.
        Host.click(dialogShowing("确认支付").getWindow().getDecorView(), "确认支付");
        assertEquals("paid", payResult(1));
    }

    /** The texts of the text views that are shown under root. */
    private static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<String>();
        // isShown also checks every ancestor's visibility. Texts in hidden panes are left out,
        // while the recursion still visits their children.
        if (root instanceof TextView && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void backKeyCancelsTheChooser() {
        // 0x47 sets bits 1, 2, 4 and 0x40 together, which brings up the chooser. Back cancels it
        // with code 1 and an empty message, and closes it.
        loginWith(0x47, 0);
        pay();
        Dialog chooser = dialogShowing("确认支付");
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("payFailed 1 ", payResult(1));
        assertFalse(chooser.isShowing());
    }

    /** Type 15 combines several channels. */
    @Test
    public void typeFifteenOpensTheChooser() {
        loginWith(15, 0);
        pay();
        View root = dialogShowing("确认支付").getWindow().getDecorView();
        // 15 is bits 1, 2, 4 and 8. Clicking the selected WeChat option opens the list, which
        // offers all three methods.
        Host.click(root, "微信支付");
        assertTrue(shownTexts(root).containsAll(Arrays.asList("微信支付", "支付宝支付", "银联支付")));
    }
}
