package com.fensatec.bridge.cocos;

/**
 * Cocos 游戏宿主 Activity 实现：切换游戏画面所在布局的可见性（用于闪屏结束后显示游戏）。
 */
public interface ILayoutVisibility {
    void setLayoutVisibility(boolean isVisible);
}
