/*
 * Handles the answer to a product details query started by ProductQueryTask. On success it stores
 * the details in the manager, builds a JSON entry with id, currency, formatted price and name for
 * each requested id that was found, and sends the list to the shop. On failure it shows a retry
 * toast instead. Either way it then clears the stored purchases and reloads them.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.pelmelin.game101.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductDetailsCallback implements ProductDetailsResponseListener {
   final ProductQueryTask task;

   ProductDetailsCallback(ProductQueryTask task) {
      this.task = task;
   }

   public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult detailsResult) {
      List detailsList = detailsResult.getProductDetailsList();
      if (result.getResponseCode() == 0 && detailsList != null) {
         this.task.manager.productDetails = detailsList;
            JSONArray products = new JSONArray();

            // Goes through the requested ids rather than the returned list, so the order matches
            // the request and ids that were not returned are skipped.
            for(int i = 0; i < this.task.productIds.size(); ++i) {
               try {
                  ProductDetails details = this.task.manager.findProductDetails((String)this.task.productIds.get(i));
                  if (details != null) {
                     JSONObject product = new JSONObject();
                     product.put("productId", details.getProductId());
                     product.put("price_currency_code", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                     product.put("price",  details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                     product.put("title", details.getName());
                     products.put(product);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            this.task.manager.deliverProductDetails(products);
      } else {
         this.task.manager.showToast(R.string.error_try_later);
      }

      // Clearing before the reload keeps the purchases list free of duplicates, since
      // onPurchasesUpdated only appends.
      this.task.manager.purchases.clear();
      this.task.manager.queryPurchases();
   }
}
