/*
 * Connects SDK lifecycle and player callbacks to the Firebase classes of this package. Application
 * creation registers FNFirebase as the source of the GpsAdid device ID and initializes
 * FirebaseApp, and creation of the main activity initializes analytics. Each resumed activity is
 * checked for a push_stat extra that marks a notification click. Login, level-up, guide,
 * registration and settlement callbacks forward to analytics. Login also fetches the push token
 * and flushes a click cached before login.
 */
package com.fensatec.libfirebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.runtime.AskPermission;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.device_id.FNDeviceIdManager;
import com.google.firebase.FirebaseApp;

public class FNFirebaseProvider extends BaseAnalysisProvider {
    static final String TAG = FNFirebaseProvider.class.getSimpleName();

    public FNFirebaseProvider(FNContext context)
    {
        super(context);
    }

    @Override
    public void onLifecycleApplicationCreate()
    {
        FNLog.d(TAG, "onLifecycleApplicationCreate");
        // 将需要初始化的广告标识添加到设备标识中
        FNDeviceIdManager.registerDeviceHandler("GpsAdid", FNFirebase.getInstance());
        // 初始化Firebase
        FirebaseApp.initializeApp(FNContext.getInstance().getApplicationContext());
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState, boolean isMain)
    {
        FNLog.d(TAG, "onActivityCreate >> activity:" + activity + " savedInstanceState:" + savedInstanceState + " isMain:" + isMain);
        // FirebaseAnalytics 初始化
        if (isMain) {
            FNFirebaseAnalytics.getSingleton().init(FNContext.getInstance().getApplicationContext());
        }
    }

    @Override
    public void onActivityResume(Activity activity, boolean isMain)
    {
        FNLog.d(TAG, "onActivityResume >> activity:" + activity + " isMain:" + isMain);
        Intent intent = activity.getIntent();
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        // An absent or empty push_stat extra means the activity was not opened from a tracked
        // push, so nothing is saved.
        String pushStatClickEvent  = bundle.getString("push_stat","");
        FNLog.i(TAG, "onActivityResume >> push_stat:" + pushStatClickEvent);
        if (TextUtils.isEmpty(pushStatClickEvent)) return;

        // 保存推送点击事件
        FNContext.getInstance().setPushInfo(pushStatClickEvent);
        // The click is reported at once when a uid exists; otherwise it is cached until
        // onPlayerLogin.
        FNFirebase.getInstance().savePushStatClickEvent(pushStatClickEvent);
    }

    @Override
    public void onRegistration() {
        FNLog.d(TAG, "onRegistration");
        FNFirebaseAnalytics.getSingleton().onRegistration();
        // 注册成功后，立即请求一次推送权限
        AskPermission.checkNotification(FNContext.getInstance().getGameActivity(), 999900);
    }

    //玩家登陆成功
    @Override
    public void onPlayerLogin()
    {
        FNLog.d(TAG, "onPlayerLogin >>");
        // Token fetching and flushing of the cached click both happen here because FNFirebase
        // defers push binding and click reporting while no uid is set.
        FNFirebaseAnalytics.getSingleton().onLogin(String.valueOf(FNUserinfo.getInstance().LoginType));
        // 检测推送权限
        AskPermission.checkNotification(FNContext.getInstance().getGameActivity(), 999900);
        // 获取token
        FNFirebase.getInstance().getFirebaseToken();
        // 上报登录前缓存的推送点击事件
        FNFirebase.getInstance().executeUnReportPushClickEvent();
    }

    //玩家升级成功
    @Override
    public void onPlayerLevelUp()
    {
        FNLog.d(TAG, "onPlayerLevelUp >>");
        FNFirebaseAnalytics.getSingleton().onLevelUp(FNUserinfo.getRoleinfo().Level);
    }

    @Override
    public void onGuideFinish()
    {
        FNLog.d(TAG, "onGuideFinish");
        FNFirebaseAnalytics.getSingleton().onGuideFinish();
    }

    @Override
    public void onSettle(FNOrderResult orderResult)
    {
        FNLog.d(TAG, "onSettle >> orderResult:" + orderResult);
        // Two events are sent: a standard purchase with this payment's value, then any configured
        // cumulative-pay milestones this payment reaches.
        FNFirebaseAnalytics.getSingleton().onPurchase(orderResult);
        FNFirebaseAnalytics.getSingleton().onPurchaseSev(orderResult);
    }
}
