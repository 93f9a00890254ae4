/*
 * Hosts the bonus payment screens in a container built in code: the static launch starts it from
 * the game activity with the order info, onCreate adds FayActFragment, and replaceFragment swaps
 * in later pages on a back stack. Every outcome, whether success, failure or cancel, first takes
 * the stored callback out of FayDeckManager, then on the main thread reports to it and finishes
 * the given activity when there is one. The callback is cleared when taken, so a later outcome for
 * the same payment finds null and only finishes.
 */
package com.fensatec.sdk.overseas.fay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fensatec.FNContext;
import com.fensatec.callback.IFNCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.event.EventManager;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.sdk.overseas.fay.fayact.FayActFragment;
import com.fensatec.sdk.overseas.fay.fayweb.FayWebFragment;

import java.io.Serializable;

/**
 * 奖励支付界面的宿主: 先显示 FayActFragment (选支付方式), 网页支付时换成 FayWebFragment.
 * 支付结果经 onFaySuccess / onFayFailed / onFayCancel 交给 FayDeckManager 保存的支付回调, 每笔只回调一次.
 */
public class FayDeckActivity extends FragmentActivity {
    private static final String TAG = "FayDeckActivity";
    /**
     * Intent and argument key for the serialized FNOrderInfo; FayActFragment receives it under the
     * same key.
     */
    private static final String KEY_ORDER_INFO = "orderInfo";
    private static final String KEY_CONTAINER_ID = "fayDeckContainerId";

    /**
     * 放 Fragment 的容器, id 在代码里生成; 重建时沿用保存的 id, 恢复的 Fragment 才能找到容器.
     */
    private int mContainerId;

    /**
     * 从游戏界面打开支付界面
     */
    public static void launch(FNOrderInfo orderInfo) {
        Activity gameActivity = FNContext.getInstance().getGameActivity();
        FNLog.d(TAG, "launch >> orderInfo:" + orderInfo + " gameActivity:" + gameActivity);
        // Without a game activity nothing is shown; the failure goes straight to the payment
        // callback, and finish ignores the null activity.
        if (gameActivity == null) {
            onFayFailed(null, -1, "No Game Activity");
            return;
        }
        Intent intent = new Intent(gameActivity, FayDeckActivity.class);
        intent.putExtra(KEY_ORDER_INFO, orderInfo);
        gameActivity.startActivity(intent);
    }

    public static void onFaySuccess(Activity activity, final FNOrderResult result) {
        FNLog.d(TAG, "onFaySuccess >> " + result);
        // The callback is taken on the calling thread before posting, so it is cleared even if the
        // posted work runs later.
        final IFNCallback<FNOrderResult> callback = takeFayCallback();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // Finishes after reporting, so the caller gets the outcome before the screen
                // closes; a null or already finishing activity is skipped.
                finish(activity);
            }
        });
    }

    public static void onFayFailed(Activity activity, final int code, final String msg) {
        FNLog.d(TAG, "onFayFailed >> code:" + code + " msg:" + msg);
        final IFNCallback<FNOrderResult> callback = takeFayCallback();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, msg);
                }
                finish(activity);
            }
        });
    }

    public static void onFayCancel(Activity activity) {
        FNLog.d(TAG, "onFayCancel");
        final IFNCallback<FNOrderResult> callback = takeFayCallback();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
                finish(activity);
            }
        });
    }

    /**
     * 换掉当前显示的 Fragment, 可按返回键回退
     */
    public static void replaceFragment(Activity activity, Fragment fragment) {
        // Does nothing for any other activity or for one that is finishing, so late network
        // results cannot add fragments to a closing screen.
        if (!(activity instanceof FayDeckActivity) || activity.isFinishing()) {
            FNLog.w(TAG, "replaceFragment >> no FayDeckActivity:" + activity);
            return;
        }
        FayDeckActivity deckActivity = (FayDeckActivity) activity;
        // 网页地址来自网络回调, 界面可能已保存状态, 所以允许丢失状态提交
        deckActivity.getSupportFragmentManager().beginTransaction()
                .replace(deckActivity.mContainerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * 取出并清掉保存的支付回调, 同一笔支付不会回调两次
     */
    private static IFNCallback<FNOrderResult> takeFayCallback() {
        IFNCallback<FNOrderResult> callback = FayDeckManager.getInstance().getFayCallback();
        // Clearing right after reading makes the callback one-shot; the next take returns null and
        // logs a warning.
        FayDeckManager.getInstance().setFayCallback(null);
        if (callback == null) {
            FNLog.w(TAG, "fay callback is null");
        }
        return callback;
    }

    private static void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline on the main thread so the callback fires before the caller returns; from
        // other threads it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt defaults to 0, and 0 is read as no saved id, so a fresh id is generated on first
        // creation.
        mContainerId = savedInstanceState != null ? savedInstanceState.getInt(KEY_CONTAINER_ID, 0) : 0;
        if (mContainerId == 0) {
            mContainerId = View.generateViewId();
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(mContainerId);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 重建时 FragmentManager 自己恢复 Fragment
        if (savedInstanceState != null) {
            // This early return also keeps BONUS_ACT_VIEW_SHOW from being reported again when the
            // activity is recreated.
            return;
        }

        Serializable orderInfo = getIntent().getSerializableExtra(KEY_ORDER_INFO);
        // A missing or wrongly typed extra fails the payment and finishes this activity through
        // onFayFailed.
        if (!(orderInfo instanceof FNOrderInfo)) {
            FNLog.e(TAG, "onCreate >> invalid orderInfo:" + orderInfo);
            onFayFailed(this, -1, "Invalid Order Info");
            return;
        }
        EventManager.getInstance().onFayEvent(FayDeckManager.Event.BONUS_ACT_VIEW_SHOW,
                FayDeckManager.getInstance().getIabPType(), (FNOrderInfo) orderInfo);

        // The order info reaches the first fragment through its arguments bundle, under the same
        // key.
        Bundle args = new Bundle();
        args.putSerializable(KEY_ORDER_INFO, orderInfo);
        FayActFragment fragment = new FayActFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(mContainerId, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id lets onCreate rebuild the container with the same id that the restored
        // fragments look up.
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }

    /**
     * 网页支付页由 FayWebFragment 自己处理返回键 (查询订单); 选支付方式页 (关闭按钮也走这里) 返回即取消支付.
     * 选择页的 Fragment 返回回调会再调本方法, 所以这里不能交给 super.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(mContainerId);
        if (current instanceof FayWebFragment) {
            super.onBackPressed();
            return;
        }
        FNLog.d(TAG, "onBackPressed >> cancel");
        // onOrderCanceled is called before the cancel callback fires.
        FNOrderResult.getInstance().onOrderCanceled();
        onFayCancel(this);
    }
}
