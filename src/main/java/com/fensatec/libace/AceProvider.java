/*
 * Connects the ACE anti-cheat SDK (AnoSdk) to the FN analysis-provider lifecycle. The SDK is
 * initialised on activity creation in the main process only, using a game id and key read from
 * application meta-data. After a player logs in, it passes the FN login type and FN uid as user
 * info, and it can optionally enable APK collection. Resume and pause events are forwarded to the
 * SDK as they arrive.
 */
package com.fensatec.libace;

import android.app.Activity;
import android.os.Bundle;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.type.FNLoginType;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.gamesafe.ano.AnoSdk;

/**
 * ACE Game SDK
 */
public class AceProvider extends BaseAnalysisProvider {

    private static final String TAG = "AceProvider";
    /**
     * Command string that onPlayerLogin sends through AnoSdk.ioctl when the
     * FN_ACE_ALLOW_APK_COLLECT meta-data is "true".
     */
    private static final String ANOSDK_CMD_ALLOW_APK_COLLECT = "AllowAPKCollect";

    public AceProvider(FNContext context) {
        super(context);
    }

    /**
     * 初始化Ace SDK，非主进程时不调用初始化操作。
     *
     * @param act
     * @param savedInstanceState
     * @param isMain
     */
    @Override
    public void onActivityCreate(final Activity act, final Bundle savedInstanceState, boolean isMain) {
        // Secondary processes skip initialisation entirely, so AnoSdk is never set up there.
        if (!isMain) return;

        FNLog.d(TAG, "onActivityCreate >> AnoSdk.initEx");
        String gameId = FNUtils.getApplicationMetaData("FN_ACE_GAME_ID");
        String gameKey = FNUtils.getApplicationMetaData("FN_ACE_GAME_KEY");
        // Integer.parseInt throws NumberFormatException if FN_ACE_GAME_ID is missing (null) or not
        // a decimal integer, and this aborts activity creation.
        AnoSdk.initEx(Integer.parseInt(gameId), gameKey); // 初始化SDK

    }

    @Override
    public void onPlayerLogin() {
        FNLog.d(TAG, "onPlayerLogin >>");
        // FN login type -> ACE entry id, 99 for any other type
        int entryId = 99;
        // For example, QQ login maps to entry 1. Any type not listed keeps the default 99.
        switch (FNUserinfo.getInstance().LoginType) {
            case FNLoginType.LoginTypeWx:
                entryId = 2;
                break;
            case FNLoginType.LoginTypeQQ:
                entryId = 1;
                break;
            case FNLoginType.LoginTypeFacebook:
                entryId = 3;
                break;
            case FNLoginType.LoginTypeApple:
                entryId = 11;
                break;
            case FNLoginType.LoginTypeGoogle:
                entryId = 8;
                break;
            case FNLoginType.LoginTypeKakao:
                entryId = 13;
                break;
            case FNLoginType.LoginTwitter:
                entryId = 4;
                break;
        }
        //只有登录成功后才能设置userInfo， Userid为用户登录账号(fn uid)
        String userId = FNUserinfo.getInstance().FnUid;
        // Runs on every login, so the SDK gets the current entry id and uid even when the user
        // switches accounts.
        AnoSdk.setUserInfo(entryId, userId);
        FNLog.i(TAG, "setUserId >> entryId:" + entryId + " userId:" + userId);

        // Comparison is exact and case-sensitive with the constant first, so missing meta-data
        // (null) or "TRUE" leaves collection off.
        if ("true".equals(FNUtils.getApplicationMetaData("FN_ACE_ALLOW_APK_COLLECT"))) {
            FNLog.d(TAG, "onPlayerLogin >> AllowAPKCollect" + " 开启Android设备上应用安装列表扫描功能");
            AnoSdk.ioctl(ANOSDK_CMD_ALLOW_APK_COLLECT);
        }
    }

    /**
     * 在 onResume 方法中调用
     */
    @Override
    public void onActivityResume(Activity act, boolean isMain) {
        FNLog.d(TAG, "onActivityResume >> isMain:" + isMain);
        // Unlike initialisation, resume and pause are forwarded regardless of isMain.
        AnoSdk.onResume();
    }

    /**
     * 在 onPause 方法中调用
     */
    @Override
    public void onActivityPause(Activity act, boolean isMain) {
        FNLog.d(TAG, "onActivityPause >> isMain:" + isMain);
        AnoSdk.onPause();
    }

}
