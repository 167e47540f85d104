/*
 * Runnable that sends one product details query with the prepared product list and hands the
 * answer to ProductDetailsCallback. It is run through BillingManager.runWhenConnected.
 */
package billing;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;

class ProductQueryTask implements Runnable {
   final BillingManager manager;
   final ArrayList productParams;
   final ArrayList productIds;

   ProductQueryTask(BillingManager manager, ArrayList productParams, ArrayList productIds) {
      this.manager = manager;
      this.productParams = productParams;
      this.productIds = productIds;
   }

   /**
    * Reads manager.billingClient when it runs, not when it is built.
    */
   public void run() {
      QueryProductDetailsParams querySkuDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(this.productParams).build();
      manager.billingClient.queryProductDetailsAsync(querySkuDetailsParams, new ProductDetailsCallback(this));
   }
}
