/*
 * Runs a single web payment in a WebView and settles how it ends. onCreate takes the pay type and
 * URL from the fragment arguments. onCreateView builds the WebView and a back-press handler, and
 * onViewCreated either loads the URL or fails the order at once. Each top-level navigation goes
 * through FayWebViewClient into handleUrl. Both the back handler and handleUrl's no-launch path
 * end in queryOrderStatus, which records the outcome in the shared FNOrderResult, tells
 * FayDeckActivity and clears FayDeckManager's isListeningResume flag.
 */
package com.fensatec.sdk.overseas.fay.fayweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.sdk.overseas.fay.FayDeckActivity;
import com.fensatec.sdk.overseas.fay.FayDeckContract;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.sdk.overseas.fay.FayDeckModel;

import java.net.URISyntaxException;

/**
 * 网页支付界面: 加载下单返回的支付地址 (参数 "p_type", "web_url").
 * 页面离开网页 (跳转非 http/https 地址) 或用户返回时, 向服务器查询订单状态并结束支付:
 * 已支付 → 成功; 页面离开但未支付 → 失败; 用户返回但未支付 → 取消.
 */
public class FayWebFragment extends Fragment {
    private static final String TAG = "FayWebFragment";

    private int mPType;
    private String mWebUrl;
    private WebView mWebView;
    /**
     * Only queryOrderStatus is called on this instance, and it takes no order id, so the order it
     * checks is not chosen here.
     */
    private final FayDeckContract.Model mModel = new FayDeckModel();

    /**
     * 查询中, 同一笔订单只查询并结束一次
     */
    private boolean isQuerying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // When there are no arguments, mWebUrl stays null and onViewCreated takes the empty-URL
        // failure path instead of loading.
        if (args != null) {
            mPType = args.getInt("p_type");
            mWebUrl = args.getString("web_url");
        }
        FNLog.d(TAG, "onCreate >> pType:" + mPType + " webUrl:" + mWebUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mWebView = new WebView(inflater.getContext());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new FayWebViewClient());
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 返回键: 查询订单, 未支付按取消处理
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FNLog.i(TAG, "handleOnBackPressed");
                // The callback stays enabled for the life of the view, so a back press never pops
                // this fragment; it only starts the query. Later presses stop at the isQuerying
                // check.
                queryOrderStatus(true);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (TextUtils.isEmpty(mWebUrl)) {
            FNLog.e(TAG, "onViewCreated >> empty web url, pType:" + mPType);
            FNOrderResult.getInstance().onOrderFailed();
            FayDeckActivity.onFayFailed(getActivity(), -1, "Invalid Web Url");
            return;
        }
        mWebView.loadUrl(mWebUrl);
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * http/https 留在 WebView 里加载; 其他地址表示页面离开网页:
     * 有应用能打开 (钱包应用或游戏的回跳地址) 就交给它, 回到游戏时由 FayDeckManager.onActivityNewIntent 查询;
     * 没有应用能打开就是支付页的结束跳转, 直接查询订单.
     */
    private boolean handleUrl(String url) {
        FNLog.d(TAG, "handleUrl >> " + url);
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The scheme test ignores case, so HTTPS loads in place. A URL with no scheme yields a
        // null scheme and goes down the external path like any custom scheme.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }

        Activity activity = getActivity();
        if (activity != null) {
            try {
                Intent intent = "intent".equalsIgnoreCase(scheme)
                        ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    // The flag is set before startActivity, so it is already true by the time the
                    // game returns to the foreground from the other app.
                    FayDeckManager.getInstance().isListeningResume = true;
                    activity.startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException | ActivityNotFoundException e) {
                FNLog.w(TAG, "handleUrl >> " + e);
            }
        }
        queryOrderStatus(false);
        return true;
    }

    /**
     * @param isUserBack 用户按返回: 未支付按取消处理; 否则按失败处理
     */
    private void queryOrderStatus(final boolean isUserBack) {
        // isQuerying is set here and never cleared in this class. Whichever comes first, a back
        // press or an off-web redirect, therefore decides the outcome, and any later trigger is
        // ignored.
        if (isQuerying) {
            FNLog.w(TAG, "queryOrderStatus >> already querying");
            return;
        }
        isQuerying = true;
        // The Activity is read once, before the request, so both callbacks report to the same
        // Activity. It is null if the fragment is not attached at this moment.
        final Activity activity = getActivity();
        FNLog.i(TAG, "queryOrderStatus >> orderId:" + FNOrderResult.getInstance().orderid + " isUserBack:" + isUserBack);
        mModel.queryOrderStatus(new IFNSysCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                FNLog.d(TAG, "queryOrderStatus >> onSuccess");
                FayDeckManager.getInstance().isListeningResume = false;
                FNOrderResult.getInstance().onOrderSuccess();
                FayDeckActivity.onFaySuccess(activity, FNOrderResult.getInstance());
            }

            @Override
            public void onError(int code, String msg) {
                FNLog.e(TAG, "queryOrderStatus >> code:" + code + " msg:" + msg);
                FayDeckManager.getInstance().isListeningResume = false;
                // Example: for an unpaid order where the user pressed back, the result is
                // onOrderCanceled plus onFayCancel. For an unpaid order after the page jumped to
                // an unhandled scheme, the result is onOrderFailed plus onFayFailed with the
                // server's code and message.
                if (isUserBack) {
                    FNOrderResult.getInstance().onOrderCanceled();
                    FayDeckActivity.onFayCancel(activity);
                } else {
                    FNOrderResult.getInstance().onOrderFailed();
                    FayDeckActivity.onFayFailed(activity, code, msg);
                }
            }
        });
    }

    private class FayWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Navigations inside iframes load normally and never end the payment; only top-level
            // navigations are checked.
            if (!request.isForMainFrame()) {
                return false;
            }
            return handleUrl(request.getUrl().toString());
        }
    }
}
