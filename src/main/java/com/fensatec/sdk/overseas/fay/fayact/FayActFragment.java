/*
 * Shows the payment-activity screen for one order and relays the user's choices to a presenter.
 * onViewCreated reads an FNOrderInfo from the arguments, creates the presenter and calls its
 * onViewCreated. initView then fills the first-purchase bonus list, the cumulative event list, the
 * payment-type list, the prices and the buttons from one view config, and builds a confirm dialog
 * in code. The presenter calls back through the view interface to show or hide loading, report
 * success or failure, or open the web payment fragment. Confirm clicks are throttled through a
 * timestamp shared on the FayDeckManager singleton.
 */
package com.fensatec.sdk.overseas.fay.fayact;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensatec.FNContext;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.res.DensityUtil;
import com.fensatec.common.widget.LoadingDialog;
import com.fensatec.liboversea.R;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.sdk.overseas.fay.FayDeckActivity;
import com.fensatec.sdk.overseas.fay.FayDeckContract;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.sdk.overseas.fay.fayact.adapter.FirstBonusAdapter;
import com.fensatec.sdk.overseas.fay.fayact.adapter.PTypeAdapter;
import com.fensatec.sdk.overseas.fay.fayact.adapter.TotalEventAdapter;
import com.fensatec.sdk.overseas.fay.fayweb.FayWebFragment;
import com.fensatec.sdk.overseas.utils.TimeUtil;
import com.fensatec.util.FNUtils;

import java.io.Serializable;

/**
 * @Description: 支付活动界面
 */
public class FayActFragment extends Fragment implements FayDeckContract.FayActView {

    private static final String TAG = FayActFragment.class.getSimpleName();

    /**
     * Built by initIabConfirmDialog on every initView call. When it is null, showIabConfirmDialog
     * goes straight to the presenter. onDestroy dismisses it if it is showing.
     */
    private Dialog iabConfirmDialog;

    /**
     * 根布局
     */
    private View mLayout;

    /**
     * Assigned in onViewCreated and cleared in onDetach, so click listeners check it for null and
     * do nothing once the fragment has detached.
     */
    private FayDeckContract.FayActPresenter mPresenter;
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;

    /**
     * 当前默认选择的支付类型
     */
    private int defaultPayType = 11;

    /**
     * 获取当前默认选择的支付类型
     */
    public int getDefaultPType() {
        // Holds the initial 11 until initView replaces it with the payment-type adapter's selected
        // type.
        return defaultPayType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mLayout = inflater.inflate(R.layout.fn_overseas_fragment_fay_act, container, false);

        if (getActivity() != null) {
            FNLog.i(TAG, "onCreateView >> getOnBackPressedDispatcher.addCallback");
            // The callback is bound to the view lifecycle owner, so it is removed when this view
            // is destroyed. Passing true enables it at once, so it takes back presses ahead of the
            // activity's default handling.
            getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    FNLog.i(TAG, "handleOnBackPressed");
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().onBackPressed();
                }
            });
        }

        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FNLog.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // With no host activity there is nothing to finish, so setup just stops.
        if (getActivity() == null) {
            return;
        }

        Bundle bundle = getArguments();
        // Without arguments, or without an FNOrderInfo under "orderInfo", the screen cannot run,
        // so the host activity is closed.
        if (bundle == null) {
            getActivity().finish();
            return;
        }

        Serializable orderInfo = bundle.getSerializable("orderInfo");
        if (!(orderInfo instanceof FNOrderInfo)) {
            getActivity().finish();
            return;
        }

        // Created here, and created again by showLoading if onDetach has cleared it.
        loadingDialog = new LoadingDialog(getContext());
        FNOrderInfo fnOrderInfo = (FNOrderInfo) orderInfo;
        // The presenter gets this view and the order. Its onViewCreated starts the work that leads
        // to the view callbacks.
        mPresenter = new FayActPresenter(this, fnOrderInfo);
        mPresenter.onViewCreated();

        // Reads defaultPayType after the presenter's onViewCreated returns. It reports the
        // adapter's selection only if initView ran during that call; otherwise it reports the
        // initial 11.
        FNOrderResult.getInstance().onOrderStart(fnOrderInfo, defaultPayType);
    }

    @Override
    public void initView(FayDeckContract.FayActViewConfig viewConfig) {
        final ConstraintLayout clFirst = mLayout.findViewById(R.id.fay_act_cl_first);
        // The first-purchase section is hidden when its list is null or empty. Otherwise its
        // countdown and a horizontal list are set up.
        if (viewConfig.getFirstList() == null || viewConfig.getFirstList().length() == 0) {
            clFirst.setVisibility(View.GONE);
        } else {
            final TextView tvFirstTtl = mLayout.findViewById(R.id.fay_act_tv_first_event_time);
            // 倒计时
            countdownRefreshView(tvFirstTtl, viewConfig.getFirstPayTtl(), true);

            final RecyclerView rvFirst = mLayout.findViewById(R.id.fay_act_rv_first);
            final FirstBonusAdapter adapter = new FirstBonusAdapter(viewConfig.getFirstList());
            rvFirst.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rvFirst.setAdapter(adapter);
            clFirst.setVisibility(View.VISIBLE);
        }

        // The cumulative event section follows the same rule as the first-purchase one: it is
        // hidden when its list is null or empty.
        if (viewConfig.getActList() == null || viewConfig.getActList().length() == 0) {
            mLayout.findViewById(R.id.fay_act_cl_total_event).setVisibility(View.GONE);
        } else {
            final TextView tvTotalTtl = mLayout.findViewById(R.id.fay_act_tv_total_event_time);
            // 倒计时
            countdownRefreshView(tvTotalTtl, viewConfig.getActTtl(), true);

            final RecyclerView rvTotal = mLayout.findViewById(R.id.fay_act_rv_total_event);
            final TotalEventAdapter adapter = new TotalEventAdapter(viewConfig.getActList(), viewConfig.getLocalCurrencyCode());
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvTotal.setLayoutManager(layoutManager);
            rvTotal.setAdapter(adapter);
            // 默认滚动位置
            layoutManager.scrollToPositionWithOffset(adapter.getFirstUnfinishedItemIndex(), 0);
        }

        final TextView tvTotal = mLayout.findViewById(R.id.fay_act_tv_total_tips);
        tvTotal.setText(viewConfig.getTotalText());
        // TextUtils.isEmpty treats null and "" alike, so the tips text is hidden in both cases.
        tvTotal.setVisibility(TextUtils.isEmpty(viewConfig.getTotalText()) ? View.GONE : View.VISIBLE);

        // 支付类型
        final RecyclerView rvPayment = mLayout.findViewById(R.id.fay_act_rv_p_type);
        rvPayment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the payment types and the extras, and the chained setters add its
        // bonus, tag and flag display. setFoldInfo adds the listener for the "more" item.
        final PTypeAdapter pTypeAdapter = new PTypeAdapter(viewConfig.getPayTypeList(), viewConfig.getFirstPayExtra(), viewConfig.getPerPayExtras());
        pTypeAdapter.setBonusRatio(viewConfig.getBonusRatio())
                .setBonus(viewConfig.getBonusText(), viewConfig.getBonusIcon())
                .setBonusTag(viewConfig.getBonusTag())
                .setFirstBonusTagText(viewConfig.getFirstBonusTagText())
                .setFlag(viewConfig.getFlagIcon(), viewConfig.getFlagText()).setFoldInfo(viewConfig.isFold(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPresenter != null) {
                            mPresenter.onMoreClicked();
                        }
                        // getItemCount is read after onMoreClicked, so if that call adds items,
                        // the scroll goes to the new last row.
                        rvPayment.smoothScrollToPosition(pTypeAdapter.getItemCount() - 1);
                    }
                });
        rvPayment.setAdapter(pTypeAdapter);
        // mPresenter is used here without a null check, so initView relies on the presenter
        // assigned in onViewCreated.
        mPresenter.setPTypeAdapter(pTypeAdapter);

        // Stores the adapter's current selection so that getDefaultPType returns it.
        defaultPayType = pTypeAdapter.getSelectedPayType();

        // Only the exact meta-data string "true" counts. A missing key or any other value leaves
        // this false.
        final boolean isUnitySdk = "true".equals(FNUtils.getApplicationMetaData("FN_UNITY_SDK"));
        // UnitySDK 隐藏bonus文案
        mLayout.findViewById(R.id.fay_act_cl_tips).setVisibility(isUnitySdk || !pTypeAdapter.hasBonusItem() ? View.GONE : View.VISIBLE);

        final TextView tvLocal = mLayout.findViewById(R.id.fay_act_tv_local_price);
        final TextView tvUsd = mLayout.findViewById(R.id.fay_act_tv_usd_price);

        tvLocal.setText(viewConfig.getLocalPrice());
        // The local price is always set. The USD price view is hidden when its text is null or
        // empty.
        if (TextUtils.isEmpty(viewConfig.getUsdPrice())) {
            tvUsd.setVisibility(View.GONE);
        } else {
            tvUsd.setText(viewConfig.getUsdPrice());
        }

        final ImageView imgCs = mLayout.findViewById(R.id.fay_act_iv_cs);
        // Visibility follows the global customer-service flag in FNContext.
        imgCs.setVisibility(FNContext.hasCustomerService ? View.VISIBLE : View.GONE);
        imgCs.setOnClickListener(v -> {
            if (mPresenter != null) {
                mPresenter.onCustomerServiceClicked();
            }
        });

        // The close icon goes the same way as a system back press.
        mLayout.findViewById(R.id.fay_act_iv_close).setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            getActivity().onBackPressed();
        });
        mLayout.findViewById(R.id.fay_act_btn_confirm).setOnClickListener(v -> {
            if (mPresenter == null) {
                return;
            }
            // The timestamp lives on the FayDeckManager singleton, so the throttle holds across
            // fragment instances. A click that comes sooner than CLICK_INTERVAL after the last
            // accepted one is dropped. It does not move lastClickTime, so the window keeps
            // counting from the accepted click.
            long confirmTs = System.currentTimeMillis();
            long lastClickTime = FayDeckManager.getInstance().lastClickTime;
            if (confirmTs - lastClickTime < FayDeckManager.CLICK_INTERVAL) {
                FNLog.w("onConfirmClicked clicked too fast");
                return;
            }
            FayDeckManager.getInstance().lastClickTime = confirmTs;
            mPresenter.onConfirmClicked();
        });

        // Builds the dialog now, so showIabConfirmDialog finds it ready. A second initView call
        // replaces the earlier dialog.
        initIabConfirmDialog(mLayout.getContext(),
                viewConfig.getFoldConfirmText(),
                viewConfig.getFoldBtnYes(),
                viewConfig.getFoldBtnNo(),
                viewConfig.getFoldConfirmAmountTire()
        );
    }

    @Override
    public void onDestroy() {
        FNLog.d(TAG, "onDestroy >>");
        // Dismissing dialogs that are still showing before the fragment goes away keeps their
        // windows from outliving the context.
        hideLoading();
        if (iabConfirmDialog != null && iabConfirmDialog.isShowing()) {
            iabConfirmDialog.dismiss();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both fields here turns later listener calls into no-ops. showLoading recreates
        // the loading dialog if it is needed again.
        loadingDialog = null;
        mPresenter = null;
    }

    @Override
    public void showLoading() {
        // Covers the case where onDetach has nulled the dialog, or the view callbacks come before
        // onViewCreated.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        // show runs later on the view's queue. isShowing is checked before posting, not when the
        // post runs.
        mLayout.post(() -> loadingDialog.show());
    }

    @Override
    public void hideLoading() {
        if (loadingDialog == null) {
            return;
        }
        // Hiding does nothing when the dialog is not showing.
        if (!loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onFaySuccess() {
        // 支付成功
        FayDeckActivity.onFaySuccess(getActivity(), FNOrderResult.getInstance());
    }

    @Override
    public void onFayFailed(int errorCode, String errorMsg) {
        // Passes the code and message on unchanged to the host activity's static failure handler.
        FayDeckActivity.onFayFailed(getActivity(), errorCode, errorMsg);
    }

    @Override
    public void startWebView(int payType, String webUrl) {
        // The payment type and URL go to the web fragment under the keys "p_type" and "web_url".
        // FayDeckActivity then swaps that fragment in for this one.
        final Bundle bundle = new Bundle();
        bundle.putInt("p_type", payType);
        bundle.putString("web_url", webUrl);
        final FayWebFragment webFragment = new FayWebFragment();
        webFragment.setArguments(bundle);
        FayDeckActivity.replaceFragment(getActivity(), webFragment);
    }

    @Override
    public void showIabConfirmDialog() {
        // When the dialog was built, it is shown and the user's answer decides the next step.
        // Otherwise payment goes straight on through onFayClicked.
        if (iabConfirmDialog != null) {
            iabConfirmDialog.show();
        } else {
            if (mPresenter != null) {
                mPresenter.onFayClicked();
            }
        }
    }

    public void initIabConfirmDialog(Context context, String title, String btnYes, String btnNo, long amountTire) {
        // All sizes are converted from dp to pixels for this context. The text size goes from 16dp
        // to pixels and back to sp, because setTextSize(float) takes sp units.
        int corner = DensityUtil.dp2px(context, 8f);
        int dialogBtnHeight = DensityUtil.dp2px(context, 36);
        int dialogBtnWidth = DensityUtil.dp2px(context, 100);
        int dialogBtnBottomMargin = DensityUtil.dp2px(context, 20);
        int dialogBtnSideMargin = DensityUtil.dp2px(context, 30);
        int titleMargin = DensityUtil.dp2px(context, 26);
        int dialogWidth = DensityUtil.dp2px(context, 300);
        int textSize = DensityUtil.px2sp(context, DensityUtil.dp2px(context, 16));

        // 根布局
        RelativeLayout rl = new RelativeLayout(context);
        // A full-size outer layout lets the fixed-width card be centred inside it.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(rlParams);

        // Dialog根布局
        RelativeLayout rlRoot = new RelativeLayout(context);
        // The card is 300dp wide, wraps its content in height and is centred in the outer layout.
        RelativeLayout.LayoutParams rlRootParams = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlRootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRoot.setLayoutParams(rlRootParams);
        // 创建圆角背景
        RoundRectShape cornerShape = new RoundRectShape(new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, null, null);
        ShapeDrawable cornerDrawable = new ShapeDrawable(cornerShape);
        cornerDrawable.getPaint().setColor(Color.WHITE);
        rlRoot.setBackground(cornerDrawable);

        // 标题
        TextView tvTitle = new TextView(context);
        // A generated id is needed because both buttons are placed BELOW the title by id.
        int tvTitleId = View.generateViewId();
        tvTitle.setId(tvTitleId);
        RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTitleParams.setMargins(titleMargin, titleMargin, titleMargin, titleMargin);
        tvTitle.setLayoutParams(tvTitleParams);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(title);
        tvTitle.setTextColor(0xff5f5f5f);
        tvTitle.setTextSize(textSize);
        tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);

        // 确定按钮
        TextView btnYesTextView = new TextView(context);
        RelativeLayout.LayoutParams btnYesParams = new RelativeLayout.LayoutParams(
                dialogBtnWidth, dialogBtnHeight
        );
        // The confirm button sits under the title, against the end edge, with a 30dp side margin
        // and a 20dp bottom margin.
        btnYesParams.addRule(RelativeLayout.BELOW, tvTitleId);
        btnYesParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        btnYesParams.setMargins(0, 0, 0, dialogBtnBottomMargin);
        btnYesParams.setMarginEnd(dialogBtnSideMargin);  // 按钮离右边缘30dp
        btnYesTextView.setLayoutParams(btnYesParams);
        RoundRectShape btnYesShape = new RoundRectShape(new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, null, null);
        ShapeDrawable btnYesShapeDrawable = new ShapeDrawable(btnYesShape);
        btnYesShapeDrawable.getPaint().setColor(0xfff00909);
        btnYesTextView.setBackground(btnYesShapeDrawable);
        // An empty or null label falls back to the platform's "yes" string. The "no" button works
        // the same way.
        btnYesTextView.setText(TextUtils.isEmpty(btnYes) ? context.getString(android.R.string.yes) : btnYes);
        btnYesTextView.setTextColor(Color.WHITE);
        btnYesTextView.setTextSize(textSize);
        btnYesTextView.setGravity(Gravity.CENTER);
        // "Yes" only dismisses the dialog and records amountTire. It does not call the presenter,
        // so no payment starts from this button.
        btnYesTextView.setOnClickListener(v -> {
            if (iabConfirmDialog != null && iabConfirmDialog.isShowing()) {
                iabConfirmDialog.dismiss();
            }
            // Stores amountTire under "fayFoldConfirmAmountTire", the same key the "no" button
            // writes.
            SharedPreUtil.putLong(context, "fayFoldConfirmAmountTire", amountTire);
        });

        // 取消按钮
        TextView btnNoTextView = new TextView(context);
        RelativeLayout.LayoutParams btnNoParams = new RelativeLayout.LayoutParams(
                dialogBtnWidth, dialogBtnHeight
        );
        btnNoParams.addRule(RelativeLayout.BELOW, tvTitleId);
        btnNoParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        btnNoParams.setMargins(0, 0, 0, dialogBtnBottomMargin);
        btnNoParams.setMarginStart(dialogBtnSideMargin);
        btnNoTextView.setLayoutParams(btnNoParams);
        RoundRectShape btnNoShape = new RoundRectShape(new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, null, null);
        ShapeDrawable btnNoShapeDrawable = new ShapeDrawable(btnNoShape);
        btnNoShapeDrawable.getPaint().setColor(0xffececec);
        btnNoTextView.setBackground(btnNoShapeDrawable);
        btnNoTextView.setText(TextUtils.isEmpty(btnNo) ? context.getString(android.R.string.no) : btnNo);
        btnNoTextView.setTextColor(Color.BLACK);
        btnNoTextView.setTextSize(textSize);
        btnNoTextView.setGravity(Gravity.CENTER);
        // "No" goes on with payment through onFayClicked, then dismisses and records amountTire.
        // If the presenter is already gone, it returns before any of this, so nothing is stored.
        btnNoTextView.setOnClickListener(v -> {
            if (mPresenter == null) {
                return;
            }
            mPresenter.onFayClicked();
            if (iabConfirmDialog != null && iabConfirmDialog.isShowing()) {
                iabConfirmDialog.dismiss();
            }
            SharedPreUtil.putLong(context, "fayFoldConfirmAmountTire", amountTire);
        });

        rlRoot.addView(tvTitle);
        // The title is added first, then the buttons. The buttons use RelativeLayout rules that
        // place them by the title's id.
        rlRoot.addView(btnNoTextView);
        rlRoot.addView(btnYesTextView);
        rl.addView(rlRoot);

        iabConfirmDialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog);
        iabConfirmDialog.setContentView(rl);
        // Cancelling with back or an outside tap runs neither button listener, so no value is
        // stored and no payment starts.
        iabConfirmDialog.setCancelable(true);
        iabConfirmDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = iabConfirmDialog.getWindow();
        if (dialogWindow != null) {
            // A transparent window background leaves only the white rounded card visible.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 活动时间倒计时效果
     *
     * @param tv       显示倒计时的文本
     * @param ttl      剩余秒数
     * @param isHidden 结束时是否隐藏
     */
    private void countdownRefreshView(TextView tv, long ttl, boolean isHidden) {
        // A null view has nothing to update.
        if (tv == null) {
            return;
        }

        // 倒计时大于30天的不展示
        if (ttl > 0 && ttl < 30 * 24 * 60 * 60) {
            tv.setText(TimeUtil.formatCountdown(getActivity(), ttl));
            // Reposts itself every 1000 ms with ttl - 1 and isHidden false. For example, a start
            // value of 3 shows 3, then 2, then 1. The call with 0 then shows the ended text
            // instead of hiding the view, because only the first call passes isHidden true.
            tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        countdownRefreshView(tv, ttl - 1, false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } else {
            // 事件结束，隐藏/展示文字
            if (isHidden) {
                // Only a first call whose ttl is already out of range hides the view and returns.
                tv.setVisibility(View.GONE);
                return;
            }
            tv.setText(R.string.fn_overseas_fay_act_event_ended);
        }

        // Reached after showing either a countdown value or the ended text, so the view is made
        // visible in both cases.
        tv.setVisibility(View.VISIBLE);
    }
}
