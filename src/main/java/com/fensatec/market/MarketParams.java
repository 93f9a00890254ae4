/*
 * Immutable app-market launch options created through Builder. The only setting is the target
 * market, and GOOGLE_PLAY is the sole choice.
 */
package com.fensatec.market;

/**
 * launchAppMarket 参数，只能通过 Builder 创建。
 */
public class MarketParams {
    private final MarketType marketType;

    private MarketParams(Builder builder) {
        this.marketType = builder.marketType;
    }

    /**
     * 未设置时为 null
     */
    public MarketType getMarketType() {
        return marketType;
    }

    public static class Builder {
        private MarketType marketType;

        public Builder setMarketType(MarketType marketType) {
            this.marketType = marketType;
            return this;
        }

        public MarketParams build() {
            return new MarketParams(this);
        }
    }

    public enum MarketType {
        GOOGLE_PLAY,
    }
}
