/*
 * Immutable parameter object made through its nested Builder; build copies the builder's current
 * action type, so later builder changes do not alter objects already built.
 */
package com.fensatec.platform;

/**
 * setFloatingWindowEnable 参数，只能通过 Builder 创建。
 */
public class PlatformParams {
    private final ActionType actionType;

    private PlatformParams(Builder builder) {
        this.actionType = builder.actionType;
    }

    /**
     * 未设置时为 null
     */
    public ActionType getActionType() {
        return actionType;
    }

    public static class Builder {
        private ActionType actionType;

        /**
         * Returns the same builder for chaining; calling build without this leaves the action type
         * null.
         */
        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public PlatformParams build() {
            return new PlatformParams(this);
        }
    }

    public enum ActionType {
        /**
         * 显示悬浮球
         */
        SHOW,
        /**
         * 隐藏悬浮球
         */
        HIDE,
        /**
         * 打开账号面板
         */
        WINDOW_PAGE,
    }
}
