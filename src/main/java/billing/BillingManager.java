/*
 * Wraps the Play Billing client for one-time in-app products and passes results to the game's shop
 * screen, its server connector and AppMetrica. Any call that needs the service goes through
 * runWhenConnected, which runs the task at once after a successful setup or else connects first
 * and runs the task from the setup callback. loadProducts connects and then queries product
 * details; that query's callback stores productDetails, sends a JSON product list to the shop,
 * clears purchases and reloads them with queryPurchases. Results from both the purchase flow and
 * the purchase query arrive in onPurchasesUpdated, which stores each purchase and sends it to the
 * server for verification. consumePurchase later consumes one of them by its order id and reports
 * the revenue.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.Gdx;
import com.pelmelin.MainGame;
import com.pelmelin.game101.R;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.Revenue;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {
    BillingClient billingClient;
    MainGame game;
    /**
     * Tokens whose consume request has been sent but not yet confirmed. The set is created on the
     * first consume, and a token leaves it only when the consume succeeds, so a repeated call for
     * the same order sends nothing while its token is still here.
     */
    private Set consumedTokens;
    private Context context;
    List productDetails;
    List purchases = new ArrayList();
    /**
     * Set by the connection listener in connect, true only after a setup that returned OK and
     * until the service reports a disconnect; runWhenConnected reads it.
     */
    private boolean connected;

    public BillingManager(Context context) {
        this.context = context;
        this.game = (MainGame) Gdx.app.getApplicationListener();
        // The client delivers purchase-flow results to this object's onPurchasesUpdated,
        // reconnects by itself after the service drops, and accepts pending one-time purchases.
        this.billingClient = BillingClient.newBuilder(this.context).enableAutoServiceReconnection().enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this).build();
    }

    /**
     * Loads purchases the user already owns and routes them through onPurchasesUpdated, so they
     * are stored and sent for verification just like new purchases.
     */
    final void queryPurchases() {
        this.runWhenConnected(new Runnable() {
            public void run() {
                if (BillingManager.this.billingClient == null) {
                    BillingManager.this.showToast(R.string.error_system);
                } else {
                    BillingManager.this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult result, List list) {
                            BillingManager.this.onPurchasesUpdated(result, list);
                        }
                    });
                }

            }
        });
    }

    /**
     * With no connection yet, the task is handed to connect and runs only if setup succeeds; a
     * failed setup shows a toast and drops the task.
     */
    private void runWhenConnected(Runnable task) {
        if (this.connected) {
            task.run();
        } else {
            this.connect(task);
        }

    }

    /**
     * Linear search by product id that returns null when nothing matches. It reads productDetails,
     * which is set only by a successful product query, so it needs that query to have finished
     * first.
     */
    final ProductDetails findProductDetails(String productId) {
        Iterator iterator = this.productDetails.iterator();

        ProductDetails pd;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            pd = (ProductDetails)iterator.next();
        } while(!pd.getProductId().equals(productId));

        return pd;
    }

    private void verifyPurchase(Purchase purchase) {
        JSONObject data = new JSONObject();

        try {
            data.put("purchase_data", purchase.getOriginalJson());
            data.put("signature", purchase.getSignature());
            if (this.game != null && this.game.getServerConnector() != null) {
                this.game.getServerConnector().send("verify_purchase", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    final void deliverProductDetails(JSONArray products) {
        // The list is shown only while the shop screen is the current screen; otherwise it is
        // dropped.
        if (this.game != null && this.game.getScreen() != null && this.game.getScreen().equals(this.game.shopScreen)) {
            this.game.shopScreen.showProducts(products);
        }

    }

    /**
     * The product must already be in productDetails. The context passed to the constructor must be
     * an Activity, because launchBillingFlow receives it through a cast.
     */
    public void launchPurchaseFlow(final String productId) {
        this.runWhenConnected(new Runnable() {
            public void run() {
                ProductDetails details = BillingManager.this.findProductDetails(productId);
                ArrayList paramsList = new ArrayList();
                paramsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build());
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
                BillingManager.this.billingClient.launchBillingFlow((Activity)BillingManager.this.context, flowParams);
            }
        });
    }

    public void disconnect() {
        // The client is ended and cleared only if it is ready; a client that never connected is
        // kept as it is.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }

    }

    /**
     * Finds the stored purchase whose order id matches, sends its token to be consumed, and
     * reports one revenue event per product in that purchase. The revenue is reported as soon as
     * the request is sent, without waiting for the consume result.
     */
    public void consumePurchase(String orderId) {
        Purchase purchase = null;
        String token = null;

        // Stops at the first match, so if the same order id is stored twice, only its first entry
        // is used.
        for (int i = 0; i < this.purchases.size(); i++) {
            purchase = (Purchase) this.purchases.get(i);
            if (((Purchase) this.purchases.get(i)).getOrderId().equals(orderId)) {
                token = purchase.getPurchaseToken();
                break;
            }
        }
        if (token != null) {
            // The first consume creates the set, so the pending check is needed only once the set
            // exists.
            if (this.consumedTokens == null) {
                this.consumedTokens = new HashSet();
            } else if (this.consumedTokens.contains(token)) {
                // a consume request for this token is already pending
                return;
            }

            this.consumedTokens.add(token);
            final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
            this.runWhenConnected(new Runnable() {
                public void run() {
                    BillingManager.this.billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        public void onConsumeResponse(BillingResult result, String purchaseToken) {
                            // Response code 0 is OK. Only a successful consume releases the token;
                            // after a failure it stays in the set.
                            if (result.getResponseCode() == 0) {
                                BillingManager.this.consumedTokens.remove(purchaseToken);
                            }

                        }
                    });
                }
            });
        } else {
            // No stored purchase has this order id, so the method returns before any revenue is
            // reported.
            this.showToast(R.string.error_system);
            return;
        }

        for (int j = 0; j < purchase.getProducts().size(); j++) {
            String productId = purchase.getProducts().get(j);

            ProductDetails details = this.findProductDetails(productId);

            Revenue.Receipt receipt = Revenue.Receipt.newBuilder().withData(purchase.getOriginalJson()).build();

            if (details != null) {
                // Revenue is reported only for products whose details are loaded. The amount is in
                // micros, so a price of 0.99 is sent as 990000 together with the product's
                // currency code.
                AppMetrica.reportRevenue(

                        Revenue
                                .newBuilder(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros(), Currency.getInstance(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()))
                                .withProductID(productId)
                                .withReceipt(receipt)
                                .withQuantity(1)
                                .build());
            }


        }
    }

    /**
     * Codes follow BillingResponseCode: 1 user canceled, 2 service unavailable, 3 billing
     * unavailable, 6 error, and 0 OK. Codes 4, 5 and any other code share the generic error toast.
     */
    public void onPurchasesUpdated(BillingResult result, List purchaseList) {
        switch(result.getResponseCode()) {
            case 1:
                this.showToast(R.string.error_billing_user_canceled);
                break;
            case 2:
                this.showToast(R.string.unable_to_connect);
                break;
            case 3:
                this.showToast(R.string.error_billing_unavailible);
                break;
            case 6:
                this.showToast(R.string.error_try_later);
                break;
            case 0:
                // The completion toast also shows when queryPurchases returns owned purchases, not
                // only after a new purchase.
                if (purchaseList != null && purchaseList.size() > 0) {
                    this.showToast(R.string.completion_purchase);
                }

                if (purchaseList != null) {
                    Iterator iterator = purchaseList.iterator();

                    while(iterator.hasNext()) {
                        Purchase purchase = (Purchase)iterator.next();
                        // Purchases are appended, never replaced here; ProductDetailsCallback
                        // clears the list before it reloads it, so one purchase is not stored
                        // twice.
                        this.purchases.add(purchase);
                        this.verifyPurchase(purchase);
                    }
                }

                return;
            case 4:
            case 5:
            default:
                this.showToast(R.string.error_system);
        }

    }

    /**
     * Each call starts a new connection attempt. onConnected runs only when setup returns OK; a
     * failed setup shows an error toast and does not run it.
     */
    public void connect(final Runnable onConnected) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingServiceDisconnected() {
                BillingManager.this.connected = false;
            }

            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    BillingManager.this.connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    BillingManager.this.connected = false;
                    BillingManager.this.showToast(R.string.error_system);
                }

            }
        });
    }

    public void queryProductDetails(JSONArray productIdArray) {
        // A null or empty array does nothing, so no query is sent and the shop receives no list.
        if (productIdArray != null && productIdArray.length() != 0) {
            final ArrayList productIds = new ArrayList();
            final ArrayList productList = new ArrayList();

            for(int i = 0; i < productIdArray.length(); ++i) {
                // optString turns a missing or non-string entry into a string, so every index
                // yields an id and productIds stays the same size as the array.
                productIds.add(productIdArray.optString(i));
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIdArray.optString(i)).setProductType(BillingClient.ProductType.INAPP).build());
            }

            // productIds keeps the requested order, so the callback builds the shop list in that
            // order rather than in the order the details come back.
            this.runWhenConnected(new ProductQueryTask(this, productList, productIds));
        }
    }

    protected void showToast(final int messageId) {
        try {
            new Runnable() {
                public void run() {
                    // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER. The
                    // Runnable runs on the calling thread; any exception from it is caught and
                    // printed.
                    Toast toast = Toast.makeText(BillingManager.this.context, BillingManager.this.context.getResources().getString(messageId), 0);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                }
            }.run();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always starts a connection, and queryProductDetails runs from the setup callback; by then
     * connected is true, so its task runs at once.
     */
    public void loadProducts(final JSONArray productIdArray) {
        this.connect(new Runnable() {
            public void run() {
                BillingManager.this.queryProductDetails(productIdArray);
            }
        });
    }
}
