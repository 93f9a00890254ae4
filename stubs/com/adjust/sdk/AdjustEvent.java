/* Stand-in for Adjust SDK v4's AdjustEvent (com.adjust.sdk): an event token with revenue, order id and callback parameters; getters return what was set. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps what the app set on an event for tests to read back; this stub has no setters for callback
 * id, product id, purchase token or partner parameters, so those getters give null.
 */
public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private String orderId;
    private String callbackId;
    private String productId;
    private String purchaseToken;
    private Map<String, String> callbackParameters;
    private Map<String, String> partnerParameters;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    boolean isValid() {
        return eventToken != null && !eventToken.isEmpty();
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** A repeated key keeps its first value, as in the real SDK. */
    public void addCallbackParameter(String key, String value) {
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return;
        }
        if (callbackParameters == null) {
            callbackParameters = new LinkedHashMap<>();
        }
        if (!callbackParameters.containsKey(key)) {
            callbackParameters.put(key, value);
        }
    }

    public String getEventToken() {
        return eventToken;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public Map<String, String> getCallbackParameters() {
        return callbackParameters;
    }

    public Map<String, String> getPartnerParameters() {
        return partnerParameters;
    }
}
