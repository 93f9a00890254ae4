/*
 * Main activity that takes all of its behaviour from FNCocosActivity unchanged.
 */
package com.fensatec.th;

import com.fensatec.bridge.cocos.FNCocosActivity;

public class MainActivity extends FNCocosActivity {
}
