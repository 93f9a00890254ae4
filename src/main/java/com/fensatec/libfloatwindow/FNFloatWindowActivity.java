/*
 * Builds a full-screen in-game menu activity whose rows are shown or hidden from app meta-data,
 * the GameCnfV1 and AiHhelpCnf singletons and the bind status held in FNUserinfo. onCreate hides
 * the system bars and binds every view. It then calls initVisible to decide what appears and
 * initEvents to wire taps; both dereference the views onCreate just found. Bind taps go through
 * FNSdk.onBindAccount, whose callback either records success in FNUserinfo and updates the row's
 * label or passes the response to handleBind for a toast. Link rows open external apps or
 * browsers, FAQ rows open FNSdk customer service with a prefilled message, and the logout icon
 * clears login state before closing.
 */
package com.fensatec.libfloatwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.FNSdk;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.AiHhelpCnf;
import com.fensatec.conf.GameCnfV1;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.login.FNLoginManager;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.notifier.FNBindNotifier;
import com.fensatec.protocol.IFNActivity;
import com.fensatec.type.FNLoginType;
import com.fensatec.ui.FNActivityManager;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the IFNActivity handler held by FNActivityManager between onCreate and onDestroy.
 */
public class FNFloatWindowActivity extends Activity implements IFNActivity {
    private final static String TAG = FNFloatWindowActivity.class.getSimpleName();

    private static final String KAKAO_PACKAGE_NAME = "com.kakao.talk";
    /**
     * Package names handed to FNUtils.jumpTargetApp together with the matching GameCnfV1 URL when
     * a follow row is tapped.
     */
    private static final String DISCORD_PACKAGE_NAME = "com.discord";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final String NAVER_PACKAGE_NAME = "com.nhn.android.search";
    /**
     * Hides both status and navigation bars and lays content out beneath them; immersive sticky
     * means a swipe reveals the bars only briefly. The listener in onCreate reapplies this value
     * whenever the system clears the fullscreen bit.
     */
    public static final int SYSTEM_UI_HIDE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Static, so once the site row is tapped the red dot stays hidden for every later instance of
     * this activity until the process ends; initVisible reads it on each creation.
     */
    private static boolean isRedDotClicked = false;

    /**
     * Views bound once in onCreate and read by initVisible, initEvents and the click handlers;
     * none is reassigned afterwards.
     */
    ImageView close;
    TextView noBindGoogle;
    TextView bindedGoogle;
    ConstraintLayout bindFb;
    ConstraintLayout bindKakao;
    TextView noBindFb;
    TextView bindedFb;
    TextView noBindKakao;
    TextView bindedKakao;
    ConstraintLayout bindAccount;
    ConstraintLayout bindGoogle;
    ConstraintLayout logoutContainer;
    ConstraintLayout faq;
    TextView faqAccount;
    TextView faqTopUp;
    TextView faqGuides;
    TextView faqFeedback;
    TextView faqOther;
    ConstraintLayout follow;
    ConstraintLayout fanspage;
    ConstraintLayout fbGroup;
    ConstraintLayout siteBtn;
    ImageView reddot;
    /**
     * These four follow rows may be absent from the layout, in which case findViewById returns
     * null; every use of them is guarded.
     */
    ConstraintLayout mDiscordGroup;
    ConstraintLayout mTwitterGroup;
    ConstraintLayout mNaverGroup;
    ConstraintLayout mKakaoGroup;
    TextView privacy;
    ImageView logout;
    ImageView mask;

    /**
     * Twitter bind row and its status text; changeBindState rewrites this one text view's text and
     * color instead of swapping a bound/unbound pair as the other providers do.
     */
    ConstraintLayout mBindTwitter;
    TextView mTwitterBindState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layoutInDisplayCutoutMode field exists only from API 28, hence the guard; short
        // edges lets content extend into a notch along the short edges of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 全局设置：全面屏支持 (适配刘海屏)
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Bars are hidden before the content is set; the listener below keeps them hidden.
        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_HIDE);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Revealing the bars clears the fullscreen bit, so a zero here means they are
                // showing and they are hidden again at once.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_HIDE);
                }
            }
        });

        // Every findViewById below depends on this layout; the views without null checks are
        // dereferenced in this method, initVisible or initEvents, so removing one from the layout
        // causes a crash.
        setContentView(R.layout.fn_float_window);
        close = findViewById(R.id.fn_fl_close);
        mask = findViewById(R.id.fn_fl_mask);
        bindAccount = findViewById(R.id.fn_fl_bind_account);
        bindGoogle = findViewById(R.id.fn_fl_bind_google);
        bindedGoogle = findViewById(R.id.fn_fl_google_bind);
        noBindGoogle = findViewById(R.id.fn_fl_google_nobind);
        bindFb = findViewById(R.id.fn_fl_bind_fb);
        bindedFb = findViewById(R.id.fn_fl_fb_bind);
        noBindFb = findViewById(R.id.fn_fl_fb_nobind);
        bindKakao = findViewById(R.id.fn_fl_bind_kakao);
        bindedKakao = findViewById(R.id.fn_fl_kakao_bind);
        noBindKakao = findViewById(R.id.fn_fl_kakao_nobind);

        mBindTwitter = findViewById(R.id.fn_fl_bind_twitter);
        mTwitterBindState = findViewById(R.id.fn_fl_twitter_bind_state);

        faq = findViewById(R.id.fn_fl_faq);
        faqAccount = findViewById(R.id.fn_faq_account);
        faqTopUp = findViewById(R.id.fn_fl_faq_topup);
        faqGuides = findViewById(R.id.fn_fl_faq_guides);
        faqFeedback = findViewById(R.id.fn_fl_faq_feedback);
        faqOther = findViewById(R.id.fn_fl_faq_other);
        follow = findViewById(R.id.fn_fl_follow);
        fanspage = findViewById(R.id.fn_follow_fbfans);
        fbGroup = findViewById(R.id.fn_follow_fbgroup);
        siteBtn = findViewById(R.id.fn_site);
        reddot = findViewById(R.id.fn_fl_dot);

        mDiscordGroup = findViewById(R.id.fn_follow_discord);
        mTwitterGroup = findViewById(R.id.fn_follow_twitter);
        mNaverGroup = findViewById(R.id.fn_follow_naver);
        mKakaoGroup = findViewById(R.id.fn_follow_kakao);

        privacy = findViewById(R.id.fn_fl_privacy);
        // OR keeps the existing paint flags and only adds underlining.
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Read once; empty or missing meta-data hides the link, and the click handler checks again
        // before building the intent.
        final String privacyUrl = FNUtils.getApplicationMetaData("FN_PRIVACY_URL");
        if (!TextUtils.isEmpty(privacyUrl)) {
            privacy.setVisibility(View.VISIBLE);
        } else {
            privacy.setVisibility(View.GONE);
        }
        privacy.setOnClickListener(v -> {
            if (TextUtils.isEmpty(privacyUrl)) {
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
            // startActivity throws when no app can handle the URI; the error is logged and shown
            // as a toast instead of crashing the menu.
            try {
                startActivity(i);
            } catch (Exception ex) {
                Log.e(TAG, "startActivity error", ex);
                ToastUtil.toast(ex.toString());
            }
        });

        logoutContainer = findViewById(R.id.fn_fl_logout);
        logout = findViewById(R.id.fn_fl_logout_icon);
        // The listener sits on the icon, not on logoutContainer; see restart.
        logout.setOnClickListener(v -> restart());

        close.setOnClickListener(v -> finish());
        // An empty listener still marks the mask clickable, so taps on it are absorbed here rather
        // than reaching views behind it.
        mask.setOnClickListener(v -> {
        });
        // Defaults before initVisible: the Facebook pair is overwritten there in every case, the
        // Google pair only when a Google client id is configured.
        noBindGoogle.setVisibility(View.VISIBLE);
        noBindFb.setVisibility(View.VISIBLE);
        initVisible();
        initEvents();
        // Registered last, once the views are wired; onDestroy clears it.
        FNActivityManager.getInstance().setActivityHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler set in onCreate so FNActivityManager stops holding this activity once
        // it is destroyed.
        FNActivityManager.getInstance().emptyActivityHandler();
    }

    /**
     * Called from each bind callback on failure. Example: a response of {"code":"110127"} shows
     * fn_fl_already_binded, any other parsable JSON shows fn_fl_bindfailed, and a non-JSON
     * response is only logged with no toast.
     */
    private void handleBind(@NonNull String result) {
        int id = R.string.fn_fl_bindfailed;
        try {
            JSONObject json = new JSONObject(result);
            if ("110127".equals(json.optString("code", ""))) {
                id = R.string.fn_fl_already_binded;
            }
        } catch (JSONException e) {
            Log.d(TAG, "handleBind: " + e.getMessage());
            return;
        }
        Log.d(TAG, "handleBind: " + id + ", " + id);
        if (id > 0) {
            String toastText = getResources().getString(id);
            // An empty translation for the chosen string suppresses the toast.
            if (TextUtils.isEmpty(toastText)) {
                return;
            }
            ToastUtil.toast(toastText);
        }
    }

    /**
     * Wires taps only; visibility was decided by initVisible, and listeners set on rows it hid
     * never fire because gone views receive no touches.
     */
    private void initEvents() {
        bindGoogle.setOnClickListener(v -> {
            Log.d(TAG, "bindGoogle: ");
            FNSdk.onBindAccount(FNLoginType.LoginTypeGoogle, new FNBindNotifier() {
                @Override
                public void onResponse(boolean bSuccess, String response) {
                    // Success stores the binding under the login type's string key, the same key
                    // initVisible passes to checkBindStatus, then swaps the label pair in place.
                    if (bSuccess) {
                        FNUserinfo.getInstance().setBindStatus(String.valueOf(FNLoginType.LoginTypeGoogle), true);
                        noBindGoogle.setVisibility(View.GONE);
                        bindedGoogle.setVisibility(View.VISIBLE);
                    } else {
                        handleBind(response);
                    }
                }
            });
        });
        bindFb.setOnClickListener(v -> {
            Log.d(TAG, "bindFb: ");
            FNSdk.onBindAccount(FNLoginType.LoginTypeFacebook, new FNBindNotifier() {
                @Override
                public void onResponse(boolean bSuccess, String response) {
                    Log.d(TAG, "onResponse: " + bSuccess + " " + response);
                    if (bSuccess) {
                        FNUserinfo.getInstance().setBindStatus(String.valueOf(FNLoginType.LoginTypeFacebook), true);
                        noBindFb.setVisibility(View.GONE);
                        bindedFb.setVisibility(View.VISIBLE);
                    } else {
                        handleBind(response);
                    }
                }
            });
        });

        bindKakao.setOnClickListener(v -> {
            Log.d(TAG, "bindKakao: ");
            // Same flow as the Google and Facebook rows, with the FNBindNotifier written as a
            // lambda.
            FNSdk.onBindAccount(FNLoginType.LoginTypeKakao, (bSuccess, response) -> {
                Log.d(TAG, "onResponse: " + bSuccess + " " + response);
                if (bSuccess) {
                    FNUserinfo.getInstance().setBindStatus(String.valueOf(FNLoginType.LoginTypeKakao), true);
                    noBindKakao.setVisibility(View.GONE);
                    bindedKakao.setVisibility(View.VISIBLE);
                } else {
                    handleBind(response);
                }
            });
        });

        if (mBindTwitter != null) {
            // Success updates the single status text through changeBindState instead of toggling
            // two views.
            mBindTwitter.setOnClickListener(v -> FNSdk.onBindAccount(FNLoginType.LoginTwitter, (bSuccess, response) -> {
                if (bSuccess) {
                    FNUserinfo.getInstance().setBindStatus(String.valueOf(FNLoginType.LoginTwitter), true);
                    changeBindState(mTwitterBindState, true);
                } else {
                    handleBind(response);
                }
            }));
        }

        fanspage.setOnClickListener(v -> goFbFanPage());
        fbGroup.setOnClickListener(v -> goFbGroup());
        // Each optional follow row hands jumpTargetApp a package name and the GameCnfV1 URL; the
        // URL is read at tap time, not at creation.
        if (mDiscordGroup != null) {
            mDiscordGroup.setOnClickListener(v -> FNUtils.jumpTargetApp(this, DISCORD_PACKAGE_NAME, GameCnfV1.getInstance().getDiscordUrl()));
        }
        if (mTwitterGroup != null) {
            mTwitterGroup.setOnClickListener(v -> FNUtils.jumpTargetApp(this, TWITTER_PACKAGE_NAME, GameCnfV1.getInstance().getTwitterUrl()));
        }
        if (mNaverGroup != null) {
            mNaverGroup.setOnClickListener(v -> FNUtils.jumpTargetApp(this, NAVER_PACKAGE_NAME, GameCnfV1.getInstance().getNaverUrl()));
        }
        if (mKakaoGroup != null) {
            // Unlike the other three rows, this one passes an empty package name alongside the
            // URL.
            mKakaoGroup.setOnClickListener(v -> FNUtils.jumpTargetApp(this, "", GameCnfV1.getInstance().getKakaoUrl()));
        }
        siteBtn.setOnClickListener(v -> goSite());

        // Each FAQ row opens customer service at the AiHhelpCnf entrance for its key, with
        // getLocalizationParams carrying the row's localized text. initVisible gates visibility on
        // the same five keys, so renaming a key means changing it in both places.
        faqAccount.setOnClickListener(v -> FNSdk.ShowCustomerService(AiHhelpCnf.getInstance().getEntrance("account"), getLocalizationParams(R.string.fn_fl_faq_account)));
        faqTopUp.setOnClickListener(v -> FNSdk.ShowCustomerService(AiHhelpCnf.getInstance().getEntrance("pay"), getLocalizationParams(R.string.fn_fl_faq_pay)));
        faqGuides.setOnClickListener(v -> FNSdk.ShowCustomerService(AiHhelpCnf.getInstance().getEntrance("guide"), getLocalizationParams(R.string.fn_fl_faq_strategy)));
        faqFeedback.setOnClickListener(v -> FNSdk.ShowCustomerService(AiHhelpCnf.getInstance().getEntrance("feedback"), getLocalizationParams(R.string.fn_fl_faq_advice)));
        faqOther.setOnClickListener(v -> FNSdk.ShowCustomerService(AiHhelpCnf.getInstance().getEntrance("others"), getLocalizationParams(R.string.fn_fl_faq_other)));
    }

    /**
     * Reads configuration only when called from onCreate; a config change made while the menu is
     * open shows on the next open.
     */
    private void initVisible() {
        // Only the exact string "true" disables; "TRUE" or a missing value leaves the account and
        // logout sections shown.
        final boolean disabled = "true".equals(FNUtils.getApplicationMetaData("FN_FL_ACCOUNT_DISABLED"));
        bindAccount.setVisibility(disabled ? View.GONE : View.VISIBLE);

        logoutContainer.setVisibility(disabled ? View.GONE : View.VISIBLE);

        // Three help modes in priority order: a non-empty AiHhelpCnf app id wins, then the
        // game-code meta-data, otherwise the whole FAQ block is hidden.
        if (!TextUtils.isEmpty(AiHhelpCnf.getInstance().getAppid())) {
            // AIhelp
            FNLog.i(TAG, "initEvents >> AIHelp客诉UI布局");
            boolean account = !TextUtils.isEmpty(AiHhelpCnf.getInstance().getEntrance("account"));
            faqAccount.setVisibility(account ? View.VISIBLE : View.GONE);

            boolean pay = !TextUtils.isEmpty(AiHhelpCnf.getInstance().getEntrance("pay"));
            faqTopUp.setVisibility(pay ? View.VISIBLE : View.GONE);

            boolean guide = !TextUtils.isEmpty(AiHhelpCnf.getInstance().getEntrance("guide"));
            faqGuides.setVisibility(guide ? View.VISIBLE : View.GONE);

            boolean feedback = !TextUtils.isEmpty(AiHhelpCnf.getInstance().getEntrance("feedback"));
            faqFeedback.setVisibility(feedback ? View.VISIBLE : View.GONE);

            boolean others = !TextUtils.isEmpty(AiHhelpCnf.getInstance().getEntrance("others"));
            faqOther.setVisibility(others ? View.VISIBLE : View.GONE);

            // The faq container is hidden only when all five entrances are empty; otherwise its
            // layout visibility is left unchanged.
            if (!account && !pay && !guide && !feedback && !others) {
                faq.setVisibility(View.GONE);
            }

        } else if (!TextUtils.isEmpty(FNUtils.getApplicationMetaData("FN_CUSTOMER_HELP_GAME_CODE"))) {
            // 自研
            FNLog.i(TAG, "initEvents >> 自研客诉UI布局");
            // This mode shows every FAQ row regardless of entrances, while the click handlers
            // still pass AiHhelpCnf.getEntrance values, which may be empty.
            faqAccount.setVisibility(View.VISIBLE);
            faqTopUp.setVisibility(View.VISIBLE);
            faqGuides.setVisibility(View.VISIBLE);
            faqFeedback.setVisibility(View.VISIBLE);
            faqOther.setVisibility(View.VISIBLE);
            faq.setVisibility(View.VISIBLE);
        } else {
            // 无客诉
            FNLog.d(TAG, "initEvents >> 无客诉UI布局");
            faqAccount.setVisibility(View.GONE);
            faqTopUp.setVisibility(View.GONE);
            faqGuides.setVisibility(View.GONE);
            faqFeedback.setVisibility(View.GONE);
            faqOther.setVisibility(View.GONE);
            faq.setVisibility(View.GONE);
        }

        // Each follow row appears only when its config value is non-empty.
        boolean isFbGroupEmpty = TextUtils.isEmpty(GameCnfV1.getInstance().getGroupId());
        fbGroup.setVisibility(isFbGroupEmpty ? View.GONE : View.VISIBLE);

        boolean isFbFansEmpty = TextUtils.isEmpty(GameCnfV1.getInstance().getFanPageId());
        fanspage.setVisibility(isFbFansEmpty ? View.GONE : View.VISIBLE);


        boolean isSiteEmpty = TextUtils.isEmpty(GameCnfV1.getInstance().getHomeUrl());
        siteBtn.setVisibility(isSiteEmpty ? View.GONE : View.VISIBLE);

        // The red dot needs both a site URL and no earlier tap in this process; with a site set
        // and isRedDotClicked false it shows, and after goSite it stays hidden.
        reddot.setVisibility((!isSiteEmpty && !isRedDotClicked) ? View.VISIBLE : View.GONE);

        boolean isDiscordEmpty = TextUtils.isEmpty(GameCnfV1.getInstance().getDiscordUrl());
        if (mDiscordGroup != null) {
            mDiscordGroup.setVisibility(isDiscordEmpty ? View.GONE : View.VISIBLE);
        }
        boolean isTwitterEmpty = TextUtils.isEmpty(GameCnfV1.getInstance().getTwitterUrl());
        if (mTwitterGroup != null) {
            mTwitterGroup.setVisibility(isTwitterEmpty ? View.GONE : View.VISIBLE);
        }

        boolean isNaverEmpty = TextUtils.isEmpty(GameCnfV1.getInstance().getNaverUrl());
        if (mNaverGroup != null) {
            mNaverGroup.setVisibility(isNaverEmpty ? View.GONE : View.VISIBLE);
        }

        boolean isKakaoEmpty = TextUtils.isEmpty(GameCnfV1.getInstance().getKakaoUrl());
        if (mKakaoGroup != null) {
            mKakaoGroup.setVisibility(isKakaoEmpty ? View.GONE : View.VISIBLE);
        }

        // follow is only ever hidden here, when all seven links are empty; a single configured
        // link leaves the layout's own visibility.
        if (isFbGroupEmpty && isFbFansEmpty && isSiteEmpty && isDiscordEmpty && isTwitterEmpty && isNaverEmpty && isKakaoEmpty) {
            follow.setVisibility(View.GONE);
        }

        // Without a Google client id the whole Google row is hidden and its label pair keeps the
        // onCreate defaults.
        boolean googleAble = !TextUtils.isEmpty(FNUtils.getGoogleLoginClientId());
        bindGoogle.setVisibility(googleAble ? View.VISIBLE : View.GONE);
        if (googleAble) {
            boolean hasGoogle = FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeGoogle));
            bindedGoogle.setVisibility(hasGoogle ? View.VISIBLE : View.GONE);
            noBindGoogle.setVisibility(hasGoogle ? View.GONE : View.VISIBLE);
        }

        boolean hasFb = FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeFacebook));
        bindedFb.setVisibility(hasFb ? View.VISIBLE : View.GONE);
        noBindFb.setVisibility(hasFb ? View.GONE : View.VISIBLE);

        // Kakao bind status is set even when the row is hidden just below for lack of an app key.
        boolean hasKakao = FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeKakao));
        bindedKakao.setVisibility(hasKakao ? View.VISIBLE : View.GONE);
        noBindKakao.setVisibility(hasKakao ? View.GONE : View.VISIBLE);

        boolean hasKakaoAppKey = !TextUtils.isEmpty(FNUtils.getApplicationMetaData("FN_KAKAO_APPKEY"));
        if (!hasKakaoAppKey) {
            bindKakao.setVisibility(View.GONE);
        }

        String loginMethod = FNUtils.getApplicationMetaData("FN_LOGIN_METHOD");
        // Case-sensitive substring test: a value such as "GOOGLE,TWITTER" keeps the Twitter bind
        // row, while "twitter" hides it.
        boolean isTwitterExisted = !TextUtils.isEmpty(loginMethod) && loginMethod.contains("TWITTER");
        if (!isTwitterExisted && mBindTwitter != null) {
            mBindTwitter.setVisibility(View.GONE);
        }

        // Runs even when the Twitter row is hidden; changeBindState returns early only if the
        // state view itself is absent.
        changeBindState(mTwitterBindState, FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTwitter)));
    }

    /**
     * Any failure to start the intent is logged and the tap does nothing.
     */
    private void goFbFanPage() {
        try {
            Intent intent = getFbIntent("page", GameCnfV1.getInstance().getFanPageId());
            startActivity(intent);
        } catch (Exception e) {
            FNLog.e(TAG, "goFbFanPage: " + e);
        }
    }

    @NonNull
    private Intent getFbIntent(String method, String pageOrGroupId) {
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://" + method + "/" + pageOrGroupId));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageOrGroupId));
        }
    }

    private void goFbGroup() {
        try {
            Intent intent = getFbIntent("group", GameCnfV1.getInstance().getGroupId());
            startActivity(intent);
        } catch (Exception e) {
            FNLog.e(TAG, "goFbGroup: " + e);
        }
    }

    /**
     * A null tv means the layout lacks the state view. runOnUiThread runs the update at once when
     * already on the UI thread and posts it otherwise, so callers on any thread get the change
     * applied on the UI thread.
     */
    private void changeBindState(final TextView tv, final boolean binded) {
        if (tv == null) {
            return;
        }
        runOnUiThread(() -> {
            if (binded) {
                tv.setText(getString(R.string.fn_fl_binded));
                tv.setTextColor(Color.parseColor("#AAAAAA"));
            } else {
                tv.setText(getString(R.string.fn_fl_not_bind));
                tv.setTextColor(Color.parseColor("#1278d6"));
            }
        });
    }

    /**
     * The static flag is set and the red dot hidden before the URL check, so a tap hides the dot
     * even with no site configured.
     */
    private void goSite() {
        isRedDotClicked = true;
        reddot.setVisibility(View.GONE);
        if (TextUtils.isEmpty(GameCnfV1.getInstance().getHomeUrl())) {
            return;
        }
        try {
            FNRoleinfo data = FNUserinfo.getRoleinfo();
            String homeUrl = GameCnfV1.getInstance().getHomeUrl();
            String appid = FNUtils.getApplicationMetaData("FN_APP_ID");
            String uid = FNUserinfo.getInstance().FnUid;
            String roleid = data.getRoleId();
            String zoneid = data.ZoneId;
            // Values are appended as they are. Example: home URL H with app id A, uid U, role R
            // and zone Z yields H?appid=A&uid=U&roleid=R&zoneid=Z.
            String link = homeUrl
                    + "?appid=" + appid
                    + "&uid=" + uid
                    + "&roleid=" + roleid
                    + "&zoneid=" + zoneid;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(i);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Reached whenever a home URL exists, whether or not the launch succeeded.
        FNDataMissions.addGwReportMission();
    }

    /**
     * Logs out through FNLoginManager, then FNFloatBallView, then closes the menu.
     */
    private void restart() {
        FNLog.i(TAG, "退出登录");
        FNLoginManager.getInstance().logout();
        FNFloatBallView.getInstance().logout();
        finish();
    }

    /**
     * Wraps one localized string as {"direct_send": text} for FNSdk.ShowCustomerService; if put
     * fails, the empty object is still returned.
     */
    private JSONObject getLocalizationParams(int stringRes) {
        JSONObject json = new JSONObject();
        try {
            json.put("direct_send", getString(stringRes));
        } catch (JSONException e) {
            FNLog.e(TAG, e.toString());
        }
        return json;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode + ",resultCode:" + resultCode);
        Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Satisfies IFNActivity by returning this instance.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
