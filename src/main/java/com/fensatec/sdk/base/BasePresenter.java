package com.fensatec.sdk.base;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类: 只持有 View 的弱引用, 避免 Presenter 的异步回调把界面留在内存里.
 *
 * @param <V> 界面接口
 */
public class BasePresenter<V> {

    private WeakReference<V> mViewRef;

    public BasePresenter(V view) {
        mViewRef = new WeakReference<>(view);
    }

    /**
     * 当前 View; 已解绑或已被回收时为 null, 调用前先用 isViewAttached() 判断.
     */
    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    /**
     * 解绑 View, 之后 isViewAttached() 返回 false.
     */
    public void onDestroy() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }
}
