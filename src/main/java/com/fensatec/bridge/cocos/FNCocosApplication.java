package com.fensatec.bridge.cocos;

import com.fensatec.FNApplication;

/**
 * Cocos 游戏的 Application，SDK 初始化由 FNApplication 完成。
 */
public class FNCocosApplication extends FNApplication {
}
