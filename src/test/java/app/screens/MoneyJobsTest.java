/*
 * Runs the paid flows from the main menu against the StubServer and against billing, ad and
 * metrics classes that the tests drive through static fields: products and purchases queued in
 * BillingClient, revenues recorded by AppMetrica, and the fill flag of LevelPlayRewardedAd. Each
 * test scripts a price list, taps an offer, confirms the dialog, and checks the id or data sent in
 * buy_points, buy_prem or verify_purchase.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Input;
import com.pelmelin.uiscreens.MainMenuScreen;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import io.appmetrica.analytics.AppMetrica;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** J14 credits, J15 premium, J16 shop, each from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class MoneyJobsTest {
    /**
     * The queued products and purchases, the recorded revenues and the ad fill flag are static, so
     * they are reset after every test; otherwise one test's purchase or fill would reach the next.
     */
    @After
    public void clearHooks() {
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        AppMetrica.reportedRevenues.clear();
        LevelPlayRewardedAd.fill = false;
    }

    /**
     * Reads the id field of the JSON that run.sent returns for the command.
     */
    static String sentId(GameRun run, String cmd) throws Exception {
        return new JSONObject(run.sent(cmd).json()).getString("id");
    }

    @Test
    public void creditsBuyAndFreeByVideo() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // p1 sells 1000 points for 50. f1 has price 0, which the screen offers as "For video"
            // instead of a price. Quantities are shown with a space between thousands, so 1000
            // reads "1 000".
            run.server.on("get_points_price", "points_price{\"ids\":[{\"id\":\"p1\",\"quantity\":1000,\"price\":50},"
                    + "{\"id\":\"f1\",\"quantity\":10,\"price\":0}]}");
            run.openMenuEntry("Credits", CreditsScreen.class);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("1 000", "50", "10", "For video")), 5000));
            run.tap("1 000");
            run.clickDialogButton(DialogInterface.BUTTON_POSITIVE, "Buy 1 000?");
            assertEquals("p1", sentId(run, "buy_points"));
            // A pushed uu updates the balance, and 2500 is shown as "2 500".
            run.server.push("uu{\"points\":2500}");
            assertTrue(run.describe(), run.until(() -> run.texts().contains("2 500 / 20"), 5000));

            // No wait: consent is asked once, the ad is asked for ("Loading"); none loads, so the points are bought.
            run.server.clear();
            run.tap("For video");
            run.server.await("get_validate_rw", 5000);
            // An empty time with count 0 means there is no wait, so the consent dialog comes next.
            run.server.push("validate_rw{\"time\":\"\",\"count\":0}");
            run.clickDialogButton(DialogInterface.BUTTON_POSITIVE, "Allow personalised ads?");
            assertEquals("f1", sentId(run, "buy_points"));
            // The loading dialog was created but is already closed, because no ad loaded.
            Dialog loading = ShadowAlertDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog);
            assertFalse(loading.isShowing());

            // A wait: the countdown against the server's time.
            run.server.push("server{\"time\":\"2024-05-01T10:00:00\"}");
            run.tap("For video");
            run.server.push("validate_rw{\"time\":\"2024-05-01T11:30:00\",\"count\":0}");
            run.clickDialogButton(DialogInterface.BUTTON_POSITIVE, "Next free credits in 1h30m");
        }
    }

    @Test
    public void premiumBuy() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.server.on("get_prem_price", "prem_price{\"ids\":[{\"id\":\"d1\",\"quantity\":1,\"price\":100},"
                    + "{\"id\":\"d7\",\"quantity\":7,\"price\":500}]}");
            run.openMenuEntry("Premium", PremiumScreen.class);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("1 Day", "100", "7 Days", "500")), 5000));
            // d7 has quantity 7 and is shown as "7 Days"; quantity 1 gets the singular "1 Day".
            run.tap("7 Days");
            run.clickDialogButton(DialogInterface.BUTTON_POSITIVE, "Buy premium: 7 Days?");
            assertEquals("d7", sentId(run, "buy_prem"));
        }
    }

    @Test
    public void shopPurchaseVerifyConsume() throws Exception {
        // The one product for sale. priceAmountMicros 990000 is $0.99, and the revenue reported
        // later must keep that value in micros, with the USD currency.
        BillingClient.products.add(new ProductDetails("{\"productId\":\"c500\",\"name\":\"500 credits\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}"));
        try (GameRun run = GameRun.toMainMenu()) {
            run.server.on("get_android_purchase_ids", "android_purchase_ids{\"ids\":[\"c500\"],\"shop_ids\":[]}");
            run.openMenuEntry("Shop", ShopScreen.class);
            run.server.await("get_android_purchase_ids", 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("500", "$0.99")), 5000));

            // Unpaid (the stand-in's default): cancelled, nothing verified.
            run.tap("500");
            assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());

            Purchase purchase = new Purchase("{\"orderId\":\"o1\",\"productId\":\"c500\",\"purchaseToken\":\"t1\"}", "sig1");
            // With a purchase queued, the tap completes it, and the client sends its original JSON
            // and signature to be checked, once.
            BillingClient.purchases.add(purchase);
            run.tap("500");
            JSONObject sent = new JSONObject(run.server.await("verify_purchase", 5000).json());
            assertEquals(purchase.getOriginalJson(), sent.getString("purchase_data"));
            assertEquals("sig1", sent.getString("signature"));
            assertEquals(1, run.count("verify_purchase"));

            run.server.push("verify_purchase_success{\"order_id\":\"o1\"}");
            // On success the purchase is consumed, which leaves the queue empty, and one revenue
            // is reported to AppMetrica.
            assertTrue(run.until(() -> BillingClient.purchases.isEmpty() && AppMetrica.reportedRevenues.size() == 1, 5000));
            assertEquals(990000, AppMetrica.reportedRevenues.get(0).priceMicros);
            assertEquals("USD", AppMetrica.reportedRevenues.get(0).currency.getCurrencyCode());

            // Closed: the shop's messages no longer reach billing.
            run.game.stage.keyDown(Input.Keys.BACK);
            run.untilScreen(MainMenuScreen.class, 5000);
            // The success message is repeated after the shop has closed. The test waits for
            // serverTime to change as a sign that the messages before it were handled, and the
            // revenue count must still be 1.
            run.server.push("verify_purchase_success{\"order_id\":\"o1\"}");
            run.server.push("server{\"time\":\"2024-05-01T10:00:00\"}");
            assertTrue(run.until(() -> "2024-05-01T10:00:00".equals(run.game.getServerConnector().serverTime), 5000));
            run.frame();
            assertEquals(1, AppMetrica.reportedRevenues.size());
        }
    }
}
