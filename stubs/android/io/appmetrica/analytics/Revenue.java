// Stand-in for io.appmetrica.analytics.Revenue (AppMetrica, see AppMetrica).
package io.appmetrica.analytics;

import java.util.Currency;

public class Revenue {
    public final long priceMicros;
    public final Currency currency;
    public final Integer quantity;
    public final String productID;
    public final Receipt receipt;

    Revenue(Builder builder) {
        priceMicros = builder.priceMicros;
        currency = builder.currency;
        quantity = builder.quantity;
        productID = builder.productID;
        receipt = builder.receipt;
    }

    public static Builder newBuilder(long priceMicros, Currency currency) {
        return new Builder(priceMicros, currency);
    }

    public static class Builder {
        private final long priceMicros;
        private final Currency currency;
        private Integer quantity;
        private String productID;
        private Receipt receipt;

        Builder(long priceMicros, Currency currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public Builder withQuantity(Integer quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder withProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder withReceipt(Receipt receipt) {
            this.receipt = receipt;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }

    /**
     * Here a receipt holds only its data; AppMetrica's Receipt.Builder also takes a signature.
     */
    public static class Receipt {
        public final String data;

        Receipt(String data) {
            this.data = data;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String data;

            public Builder withData(String data) {
                this.data = data;
                return this;
            }

            public Receipt build() {
                return new Receipt(data);
            }
        }
    }
}
