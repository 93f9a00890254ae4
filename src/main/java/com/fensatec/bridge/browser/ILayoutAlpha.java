package com.fensatec.bridge.browser;

/**
 * H5 游戏宿主 Activity 实现：设置网页容器的透明度（游戏就绪后设为 1 显示）。
 */
public interface ILayoutAlpha {
    void setWebLayoutAlpha(float alpha);
}
