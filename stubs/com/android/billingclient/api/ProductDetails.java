/* Stand-in for Google Play Billing's ProductDetails (com.android.billingclient): a product's store entry; the stand-in prices a product from the digits in its id ("th_pack_499" -> $4.99, no digits -> $0.99), in USD. */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProductDetails {
    private static final Pattern LAST_DIGITS = Pattern.compile("(\\d+)\\D*$");
    private static final String CURRENCY = "USD";

    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        // Google Play supplies real prices. This stub invents them from the product id: the last
        // run of digits is read as cents, so "th_pack_499" gives 499 at scale 2, which is "$4.99".
        // The currency is always USD.
        String formattedPrice = "$" + priceOf(productId).toPlainString();
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            this.oneTimeOffer = null;
            // Each subscription gets exactly one base offer with one pricing phase, and its offer
            // token is the product id plus ":base". Google Play issues its own opaque tokens and
            // can return several offers and phases.
            this.subscriptionOffers = Collections.singletonList(new SubscriptionOfferDetails(
                    productId + ":base", new PricingPhases(Collections.singletonList(
                            new PricingPhase(formattedPrice, CURRENCY)))));
        } else {
            this.oneTimeOffer = new OneTimePurchaseOfferDetails(formattedPrice, CURRENCY);
            this.subscriptionOffers = null;
        }
    }

    /** The last run of digits in the id read as cents; null when the id holds no digits. */
    static BigDecimal priceOf(String productId) {
        Matcher matcher = LAST_DIGITS.matcher(productId);
        if (!matcher.find()) {
            return null;
        }
        return new BigDecimal(new BigInteger(matcher.group(1)), 2);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    @Override
    public String toString() {
        String price = oneTimeOffer != null ? oneTimeOffer.formattedPrice
                : subscriptionOffers.get(0).pricingPhases.pricingPhaseList.get(0).formattedPrice;
        return "ProductDetails{productId='" + productId + "', type='" + productType + "', price='" + price + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        PricingPhase(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
