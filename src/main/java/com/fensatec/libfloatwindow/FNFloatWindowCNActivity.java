/*
 * Runs the non-oversea account panel opened from the float ball. It shows WeChat and phone bind
 * state, support, a privacy link, a QQ group entry, a public-account picture dialog, logout and
 * account deletion. onCreate looks up the views, initVisible decides what is shown from cached
 * bind state, manifest meta-data and GameConf, and initEvents wires the clicks. Bind clicks call
 * FNSdk.onBindAccount: success updates the FNUserinfo cache and the two labels, and failure goes
 * to handleBind. The activity registers itself with FNActivityManager in onCreate, clears that in
 * onDestroy, and forwards activity results and top-resumed changes to FNLifecycleBroadcast.
 */
package com.fensatec.libfloatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.FNContext;
import com.fensatec.FNQqGroup;
import com.fensatec.FNSdk;
import com.fensatec.IFNHandler;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.res.DensityUtil;
import com.fensatec.common.runtime.ScreenAdapter;
import com.fensatec.conf.GameConf;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.login.FNLoginManager;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNBindNotifier;
import com.fensatec.protocol.IFNActivity;
import com.fensatec.type.FNLoginType;
import com.fensatec.ui.FNActivityManager;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IFNActivity so FNActivityManager can reach this panel through getActivity while it is
 * registered.
 */
public class FNFloatWindowCNActivity extends Activity implements IFNActivity {
    private static final String TAG = FNFloatWindowCNActivity.class.getSimpleName();
    ImageView ivClose;
    ConstraintLayout clBindAccount;
    ConstraintLayout clBindWeixin;
    TextView tvBindedWeixin;
    TextView tvNoBindWeixin;
    ConstraintLayout clBindTel;
    TextView tvBindedTel;
    TextView tvNoBindTel;
    ConstraintLayout clFaq;
    TextView tvFaqContactCs;
    ConstraintLayout clFollow;
    ImageView ivLogout;
    ImageView ivDelAccount;
    TextView tvDelAccount;
    TextView tvPrivacy;
    ConstraintLayout clQqGroup;
    ConstraintLayout clWxPublicAccounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建全屏窗口
        ScreenAdapter.setFullScreen(this);
        setContentView(R.layout.fn_float_window_cn);

        ivClose = findViewById(R.id.fn_fl_close);
        clBindAccount = findViewById(R.id.fn_fl_bind_account);
        clBindWeixin = findViewById(R.id.fn_fl_bind_weixin);
        tvBindedWeixin = findViewById(R.id.fn_fl_weixin_bind);
        tvNoBindWeixin = findViewById(R.id.fn_fl_weixin_nobind);
        clBindTel = findViewById(R.id.fn_fl_bind_tel);
        tvBindedTel = findViewById(R.id.fn_fl_tel_bind);
        tvNoBindTel = findViewById(R.id.fn_fl_tel_nobind);
        clFaq = findViewById(R.id.fn_fl_faq);
        tvFaqContactCs = findViewById(R.id.fn_fl_faq_contact_cs);
        clFollow = findViewById(R.id.fn_fl_follow);
        clQqGroup = findViewById(R.id.fn_qq_group);
        clWxPublicAccounts = findViewById(R.id.fn_wx_public_accounts);
        ivLogout = findViewById(R.id.fn_fl_logout_icon);
        ivDelAccount = findViewById(R.id.fn_fl_del_account_icon);
        tvDelAccount = findViewById(R.id.fn_fl_del_account_tv);
        tvPrivacy = findViewById(R.id.fn_fl_privacy);
        // ORs the underline flag into the existing paint flags so that flags already set stay on.
        tvPrivacy.setPaintFlags(tvPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView version = findViewById(R.id.fn_fl_tv_version);
        version.setText(FNUtils.getVersionInfo());

        initVisible();
        initEvents();
        // Registration comes last, once all views and listeners exist. onDestroy undoes it.
        FNActivityManager.getInstance().setActivityHandler(this);
    }

    /**
     * Sets initial visibility from the cached bind state and the manifest meta-data.
     */
    private void initVisible() {
        // The FAQ row, which holds the contact-support link, is hidden when customer service is
        // not enabled.
        clFaq.setVisibility(FNContext.hasCustomerService ? View.VISIBLE : View.GONE);
        // The bind-state key is the login type's string form. The success callbacks write back
        // under the same key, so both must stay in step.
        boolean isWxBindSuccess = FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeWx));
        tvBindedWeixin.setVisibility(isWxBindSuccess ? View.VISIBLE : View.GONE);
        tvNoBindWeixin.setVisibility(isWxBindSuccess ? View.GONE : View.VISIBLE);
        boolean isTelBindSuccess = FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeTel));
        tvBindedTel.setVisibility(isTelBindSuccess ? View.VISIBLE : View.GONE);
        tvNoBindTel.setVisibility(isTelBindSuccess ? View.GONE : View.VISIBLE);

        String privacyUrl = FNUtils.getApplicationMetaData("FN_PRIVACY_URL");
        tvPrivacy.setVisibility(TextUtils.isEmpty(privacyUrl) ? View.GONE : View.VISIBLE);
        // Stores the URL on the view so the click handler reads it back instead of querying
        // meta-data again. An empty URL means the row is hidden and the click returns early.
        tvPrivacy.setTag(privacyUrl);
        // Only the literal "false" hides the bind section. Any other value, including a missing
        // one, falls through to the GameConf.isCloseBind check.
        if ("false".equals(FNUtils.getApplicationMetaData("FN_FLOAT_WINDOW_BIND_CONTROL"))) {
            clBindAccount.setVisibility(View.GONE);
        } else if (GameConf.isCloseBind) {
            clBindAccount.setVisibility(View.GONE);
        }
        // The follow section is hidden only on the literal "false". Otherwise it keeps its layout
        // visibility.
        if ("false".equals(FNUtils.getApplicationMetaData("FN_FLOAT_WINDOW_FOLLOW_CONTROL"))) {
            clFollow.setVisibility(View.GONE);
        }
        // Delete-account controls are shown only on the literal "true". Otherwise they keep
        // whatever visibility the layout gives them.
        if ("true".equals(FNUtils.getApplicationMetaData("FN_FLOAT_WINDOW_DEL_ACCOUNT_CONTROL"))) {
            ivDelAccount.setVisibility(View.VISIBLE);
            tvDelAccount.setVisibility(View.VISIBLE);
        }
    }

    private void initEvents() {
        clBindWeixin.setOnClickListener((v) -> {
            FNLog.d(TAG, "bindWeixin >>");
            // An already bound type makes the click a no-op, so no second bind request is sent.
            if (FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeWx))) {
                return;
            }
            FNSdk.onBindAccount(FNLoginType.LoginTypeWx, new FNBindNotifier() {
                @Override
                public void onResponse(boolean isSuccess, String response) {
                    FNLog.d(TAG, "bindWeixin onResponse >> isSuccess:" + isSuccess + " response:" + response);
                    if (isSuccess) {
                        // Updating the cache makes later clicks return early and makes initVisible
                        // show this type as bound the next time the panel opens.
                        FNUserinfo.getInstance().setBindStatus(String.valueOf(FNLoginType.LoginTypeWx), true);
                        tvBindedWeixin.setVisibility(View.VISIBLE);
                        tvNoBindWeixin.setVisibility(View.GONE);
                    } else {
                        handleBind(response);
                    }
                }
            });
        });

        clBindTel.setOnClickListener((v) -> {
            FNLog.d(TAG, "bindTel >>");
            if (FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeTel))) {
                return;
            }
            FNSdk.onBindAccount(FNLoginType.LoginTypeTel, new FNBindNotifier() {
                @Override
                public void onResponse(boolean isSuccess, String response) {
                    FNLog.d(TAG, "bindTel onResponse >> isSuccess:" + isSuccess + " response:" + response);
                    if (isSuccess) {
                        FNUserinfo.getInstance().setBindStatus(String.valueOf(FNLoginType.LoginTypeTel), true);
                        tvBindedTel.setVisibility(View.VISIBLE);
                        tvNoBindTel.setVisibility(View.GONE);
                    } else {
                        handleBind(response);
                    }
                }
            });
        });

        clQqGroup.setOnClickListener((v)->{
            // With no group URL configured, the user gets a toast instead of a join attempt.
            if(TextUtils.isEmpty(GameConf.qqGroupUrl)){
                ToastUtil.toast("QQ群暂未开通，请联系客服咨询~");
            }else{
                FNQqGroup.joinQqGroup();
            }
        });

        clWxPublicAccounts.setOnClickListener((v) ->
            showWxPublicAccounts(this)
        );

        tvFaqContactCs.setOnClickListener((v) -> {
            // Passes an empty first argument plus a JSON object whose "direct_send" field carries
            // the localized contact text.
            FNSdk.ShowCustomerService("", getLocalizationParams(R.string.fn_fl_faq_contact_cs));
        });

        tvPrivacy.setOnClickListener((v) -> {
            String privacyUrl = (String) tvPrivacy.getTag();
            if (TextUtils.isEmpty(privacyUrl)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
            // startActivity throws if no app can handle the URL. The catch logs the error and
            // shows its message in a toast, so the panel does not crash.
            try {
                startActivity(intent);
            } catch (Exception e) {
                FNLog.e(TAG, "startActivity error", e);
                ToastUtil.toast(e.toString());
            }
        });

        ivLogout.setOnClickListener((v) -> {
            restart();
        });

        ivDelAccount.setOnClickListener((v) -> {
            showDelAccountTipDialog();
        });

        ivClose.setOnClickListener((v -> {
            finish();
        }));
    }

    /**
     * Confirm sends the delete mission with an empty parameter map. On success the dialog is
     * dismissed, a toast is shown and restart runs 1000 ms later on the UI thread handler. On
     * failure only a toast is shown and the dialog stays open.
     */
    private void showDelAccountTipDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View contentView = getLayoutInflater().inflate(R.layout.fn_bind_tip_dialog, null);
        TextView tvContent = contentView.findViewById(R.id.fn_fw_tv_content);
        tvContent.setText(R.string.fn_fl_logoff_tip);
        Button bt = contentView.findViewById(R.id.fn_fw_bt_confirm);
        bt.setText(R.string.fn_fl_logoff);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FNMissions.addDelAccountMission(new HashMap<>(), new IFNHandler() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        dialog.dismiss();
                        ToastUtil.toast(getResources().getString(R.string.fn_fl_logoff_tip_success));
                        //延迟1s后重启
                        FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restart();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject data) {
                        ToastUtil.toast(getResources().getString(R.string.fn_fl_logoff_tip_fail));
                    }
                });
            }
        });
        // setContentView is called after show because show is where the AlertDialog installs its
        // own layout. Setting it earlier would be overwritten.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(contentView);
        }
    }

    /**
     * Reuses the tip-dialog layout with its default text. The confirm button only dismisses the
     * dialog.
     */
    private void showBindTipDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View contentView = getLayoutInflater().inflate(R.layout.fn_bind_tip_dialog, null);
        Button bt = contentView.findViewById(R.id.fn_fw_bt_confirm);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(contentView);
        }
    }

    /**
     * The toast text starts as the generic bind-failed string. Code "110127" switches it to the
     * already-bound string. Code "110130" opens the tip dialog but leaves the generic text, so a
     * toast follows too. A missing code reads as "" and gives the generic toast. A non-JSON
     * response such as "timeout" throws, is logged, and returns with no toast.
     */
    private void handleBind(String response) {
        FNLog.d(TAG, "handleBind >> response:" + response);
        int strId = R.string.fn_fl_bindfailed;
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            if ("110127".equals(code)) {
                //该类型已经绑定过
                strId = R.string.fn_fl_already_binded;
            } else if ("110130".equals(code)) {
                showBindTipDialog();
            }
        } catch (JSONException e) {
            FNLog.d(TAG, "handleBind: " + e.getMessage());
            return;
        }
        FNLog.d(TAG, "handleBind: " + strId + ", " + strId);
        // The toast is skipped when the resolved string is empty.
        if (strId > 0) {
            final String text = getResources().getString(strId);
            if (TextUtils.isEmpty(text))
                return;
            ToastUtil.toast(text);
        }
    }

    /**
     * Looks up the picture by drawable name at runtime, so an app can leave it out. A non-positive
     * id means it is absent, and the user gets a toast instead of the dialog. The dialog is built
     * in code as a vertical LinearLayout holding a bold title above the square picture.
     */
    public void showWxPublicAccounts(Activity activity) {
        final String name = "fn_float_public_accounts_pic";

        int picId = ResourceUtil.getResourcesIdByName(this, "drawable", name);
        if (picId <= 0) {
            ToastUtil.toast("公众号暂未开通，请联系客服咨询~");
            return;
        }
        // Margins and the picture side are given in dp (8, 20 and 240) and converted through
        // DensityUtil.
        int smallMargin = DensityUtil.dp2px(activity, 8);
        int bigMargin = DensityUtil.dp2px(activity, 20);
        int picWidth = DensityUtil.dp2px(activity, 240);

        Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded white GradientDrawable show its
            // corners instead of the theme's rectangular background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // The corner radius 30 and stroke width 2 are raw pixel values, not dp-converted like the
        // margins.
        bg.setCornerRadius(30);
        bg.setColor(Color.WHITE);
        bg.setStroke(2, Color.GRAY);
        container.setBackground(bg);

        TextView tipTv = new TextView(activity);
        tipTv.setText(R.string.fn_fl_float_public_accounts_tip);
        tipTv.setTextSize(18);
        tipTv.setTypeface(Typeface.DEFAULT_BOLD);
        tipTv.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams tipTvLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tipTvLp.gravity = Gravity.CENTER;
        tipTvLp.topMargin = smallMargin;
        tipTvLp.bottomMargin = bigMargin;
        container.addView(tipTv, tipTvLp);

        ImageView iv = new ImageView(activity);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), picId);
        iv.setImageBitmap(bitmap);

        // The picture is shown as a square, picWidth on each side, centered horizontally.
        LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(picWidth, picWidth);
        ivLP.gravity = Gravity.CENTER;
        container.addView(iv, ivLP);

        container.setPadding(bigMargin, bigMargin, bigMargin, bigMargin);

        dialog.setContentView(container);
        // Back press and a touch outside both dismiss the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Logs out through the login manager and the float ball, then closes the panel. Logout and
     * delete-account success both lead here.
     */
    private void restart() {
        FNLog.i(TAG, "退出登录");
        FNLoginManager.getInstance().logout();
        FNFloatBallView.getInstance().logout();
        // 关闭当前 Activity
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler registered in onCreate.
        FNActivityManager.getInstance().emptyActivityHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FNLog.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Results are forwarded to the lifecycle broadcast before the superclass handles them.
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called only on API 29 and above. It forwards the change with false as the second argument.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        FNLifecycleBroadcast.getInstance().onTopResumedActivityChanged(isTopResumedActivity, false);
    }

    /**
     * 获取本地化参数
     */
    private JSONObject getLocalizationParams(int stringResId) {
        // Returns the object with "direct_send" set to the resolved string. If put throws, the
        // error is logged and the object is returned without that key.
        JSONObject params = new JSONObject();
        try {
            params.put("direct_send", getString(stringResId));
        } catch (JSONException e) {
            FNLog.e(TAG, e.toString());
        }
        return params;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
