/*
 * Shows a draggable floating ball over the game activity by inflating a layout that holds a full
 * icon and a small edge tab, then adding it as a content view on the UI thread. Dragging moves the
 * full icon within the screen. Two seconds after release, the icon slides to the nearer side edge,
 * its margins are saved to shared preferences, and the small tab replaces it. Tapping the tab
 * brings the icon back for two seconds. The layout params, screen size, cached icon size and the
 * `onlyClick`/`isMove` flags are shared between the touch listener, the runnables and a background
 * thread. `hide`, `updateShow` and `logout` do nothing until `show` has created the view, and
 * `logout` clears it so that the next `show` inflates it again.
 */
package com.fensatec.libfloatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fensatec.FNApplication;
import com.fensatec.FNContext;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.res.DensityUtil;
import com.fensatec.common.runtime.ScreenAdapter;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.util.FNUtils;

import java.util.HashMap;

/**
 * One shared instance, created by the holder class on the first `getInstance` call, so every field
 * below is shared by all callers.
 */
public class FNFloatBallView {
	private static final String TAG = "FNFloatBallView";
	/**
	 * Set when the tab is tapped and cleared by any move, so the background timer restores the tab
	 * only if no drag followed the tap.
	 */
	private boolean onlyClick = false;
	/**
	 * Screen size in pixels, read from display metrics inside `initView`'s UI post; used as the
	 * drag and snap bounds.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Cached on the first touch down; zero until then.
	 */
	private int iconWidth;
	private int iconHeight;
	/**
	 * Raw coordinates of the last event, used for per-move deltas; `downX` and `downY` keep the
	 * press point for the total distance.
	 */
	private float mPrevX;
	private float mPrevY;
	private float downX;
	private float downY;
	private ImageView icon, smallIcon;
	private RelativeLayout.LayoutParams mIconLayoutParams, mSmallIconLayoutParams;
	private View view;

	private FNFloatBallView() {
		// 不能给开发者使用
	}

	public static FNFloatBallView getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final FNFloatBallView INSTANCE = new FNFloatBallView();
	}

	/**
	 * Runs on the background handler thread and holds it for two seconds, then posts the tab back
	 * onto the icon's thread only if `onlyClick` is still true.
	 */
	private void onlyClickRestoreSmallIcon() {
		FNContext.getInstance().getBgThreadHandler().post(new Runnable() {

			@Override
			public void run() {
				onlyClick = true;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				if (onlyClick) {
					icon.post(showSmallIconRunnable);
				}
			}
		});
	}

	private boolean isMove = false;

	/**
	 * Reads the size once; if the icon still measured zero, the next touch down tries again.
	 */
	private void getIconSize() {
		if (iconWidth > 0) {
			return;
		}
		iconWidth = icon.getWidth();
		iconHeight = icon.getHeight();
	}
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The gesture is not tracked while the icon is faded to 0.01 behind the tab.
			if (icon.getAlpha() < 1f) {
				return false;
			}
			boolean consumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getIconSize();
				downX = mPrevX = event.getRawX();
				downY = mPrevY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				onlyClick = false;
				isMove = true;
				float curX = event.getRawX();
				float curY = event.getRawY();
				float diffX = curX - mPrevX;
				float diffY = curY - mPrevY;
				mIconLayoutParams.leftMargin += (int) diffX;
				mIconLayoutParams.topMargin += (int) diffY;
				mPrevX = curX;
				mPrevY = curY;
				// Keeps the left margin within 0 to `mWidth - iconWidth`; for example, a width of
				// 1080 and an icon of 120 give a maximum of 960.
				if (mIconLayoutParams.leftMargin < 0) {
					mIconLayoutParams.leftMargin = 0;
				}

				if (mIconLayoutParams.leftMargin >= mWidth - iconWidth) {
					mIconLayoutParams.leftMargin = mWidth - iconWidth;
				}

				if (mIconLayoutParams.topMargin < 0) {
					mIconLayoutParams.topMargin = 0;
				}

				// The bottom limit subtracts twice the icon height, so one icon height stays free below
				// the ball.
				if (mIconLayoutParams.topMargin > mHeight - iconHeight * 2) {
					mIconLayoutParams.topMargin = mHeight - iconHeight * 2;
				}
				icon.setLayoutParams(mIconLayoutParams);
				break;
			case MotionEvent.ACTION_UP:
				isMove = false;
				// The distance from the press point decides drag versus tap; for example, a
				// release 12 px to the side gives 12, which is at least 10, so the click is
				// swallowed.
				int totalDiffX = (int) (downX - event.getRawX());
				int totalDiffY = (int) (downY - event.getRawY());
				// 拖动过则消费事件，不触发点击
				if (Math.max(Math.abs(totalDiffX), Math.abs(totalDiffY)) >= 10) {
					consumed = true;
				}
				// The snap runs two seconds later; if a new drag is active by then, `isMove` makes
				// it skip.
				view.postDelayed(startBallAnimation, 2000);
				break;
			}
			return consumed;
		}
	};

	private final Runnable startBallAnimation = new Runnable() {
		@Override
		public void run() {
			if (isMove) {
				return;
			}
			// Snaps to the nearer edge. With `mWidth` 1080, an icon of 120 and a left margin of
			// 600, 600 / 960 = 0.625 is above 0.5, so it animates to 960; a margin of 400 gives
			// 0.42 and goes to 0.
			final float curLeftMargin = mIconLayoutParams.leftMargin;
			float leftMargin;
			if (curLeftMargin / (mWidth - iconWidth) > 0.5d) {
				leftMargin = mWidth - iconWidth;
			} else {
				leftMargin = 0;
			}
			ValueAnimator moveAnimator = ValueAnimator.ofFloat(curLeftMargin, leftMargin);
			moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float newCurLeftMargin = (float) animation.getAnimatedValue();
					mIconLayoutParams.leftMargin = (int) newCurLeftMargin;
					icon.setLayoutParams(mIconLayoutParams);
					// The final frame reports the end value, which is exactly 0 or `mWidth -
					// iconWidth`, so the tab appears 100 ms after the slide ends.
					if (newCurLeftMargin == 0 || newCurLeftMargin == mWidth - iconWidth) {
						icon.postDelayed(showSmallIconRunnable, 100);
					}
				}
			});

			moveAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation, boolean isReverse) {
					super.onAnimationEnd(animation, isReverse);
					Context context = FNContext.getInstance().getApplicationContext();
					// These keys are read back by `initView` the next time the view is inflated.
					SharedPreUtil.putInt(context, "floatBallLeftMarginPX", mIconLayoutParams.leftMargin);
					SharedPreUtil.putInt(context, "floatBallTopMarginPX", mIconLayoutParams.topMargin);
				}
			});
			moveAnimator.start();
		}
	};

	private final Runnable showSmallIconRunnable = new Runnable() {
		@Override
		public void run() {
			if (isMove) {
				return;
			}
			// The tab goes to the icon's edge: a zero margin puts it on the left unflipped, and
			// any other margin puts it on the right, mirrored by a 180° Y rotation.
			if (mIconLayoutParams.leftMargin == 0) {
				smallIcon.setRotationY(0);
				mSmallIconLayoutParams.leftMargin = 0;
			} else {
				smallIcon.setRotationY(180);
				mSmallIconLayoutParams.leftMargin = mWidth - smallIcon.getWidth();
			}
			mSmallIconLayoutParams.topMargin = mIconLayoutParams.topMargin;
			smallIcon.setLayoutParams(mSmallIconLayoutParams);
			smallIcon.setAlpha(1f);
			// The icon is faded rather than hidden, so it keeps its place in the layout.
			icon.setAlpha(0.01f);
		}
	};

	private void initView() {
		FNLog.d(TAG, "initView >>");
		// Inflation happens on the calling thread, but attaching the view and reading layout
		// params happen in the UI post, so the params fields stay null until that post runs.
		if (view != null) {
			return;
		}
		Activity activity = FNContext.getInstance().getGameActivity();
		view = LayoutInflater.from(activity).inflate(R.layout.fn_float_ball, null);
		android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		Rect rect = new Rect();
		view.getDrawingRect(rect);
		rect.top = 0;
		rect.bottom = 0;
		view.layout(rect.left, rect.top, rect.right, rect.bottom);

		icon = view.findViewById(R.id.fn_fl_icon);
		smallIcon = view.findViewById(R.id.fn_fl_sicon);
		icon.setVisibility(View.VISIBLE);
		icon.setAlpha(0.01f);
		smallIcon.setVisibility(View.VISIBLE);

		FNContext.getInstance().getUiThreadHandler().post(() -> {
			FNContext.getInstance().getGameActivity().addContentView(view, params);
			DisplayMetrics dm = FNApplication.getAppContext().getResources().getDisplayMetrics();
			mWidth = dm.widthPixels;
			mHeight = dm.heightPixels;

			mIconLayoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			mSmallIconLayoutParams = (RelativeLayout.LayoutParams) smallIcon.getLayoutParams();
			// A placeholder top margin; the post below replaces it once the sizes are known.
			mIconLayoutParams.topMargin = mSmallIconLayoutParams.topMargin = mHeight / 2 - 150;

			// Posted so it runs after layout, when the tab's width and height are non-zero.
			view.post(new Runnable() {
				@Override
				public void run() {
					int height = smallIcon.getHeight();
					int width = smallIcon.getWidth();
					String metaDataStr;
					// Overseas builds center the ball vertically and keep the layout's left
					// margin; other builds put it at the right edge, 8 dp below the notch.
					if (ConfigHelp.isOverseasEnv()) {
						mIconLayoutParams.topMargin = mHeight / 2 - height;
						mSmallIconLayoutParams.topMargin = mIconLayoutParams.topMargin;
					} else {
						mIconLayoutParams.topMargin = mSmallIconLayoutParams.topMargin = ScreenAdapter.getNotchHeight(activity) + DensityUtil.dp2px(activity, 8);
						mIconLayoutParams.leftMargin = mWidth - icon.getWidth();
						mSmallIconLayoutParams.leftMargin = mWidth - width;
						smallIcon.setRotationY(180);
					}
					// The offset applies in both cases, and a non-numeric value makes `parseInt`
					// throw.
					metaDataStr = FNUtils.getApplicationMetaData("FN_OVERSEA_FLOAT_WINDOW_OFFSET");
					if (!TextUtils.isEmpty(metaDataStr)) {
						int topOffset = Integer.parseInt(metaDataStr);
						mIconLayoutParams.topMargin = mIconLayoutParams.topMargin - topOffset;
						mSmallIconLayoutParams.topMargin = mSmallIconLayoutParams.topMargin - topOffset;
					}

					Context context = FNContext.getInstance().getApplicationContext();
					if (SharedPreUtil.containsKey(context, "floatBallLeftMarginPX")) {
						int left = SharedPreUtil.getInt(context, "floatBallLeftMarginPX", 0);
						// Saved left margins come from a finished snap, so they are 0 or the right
						// edge; any positive value places the tab on the right.
						if (left > 0) {
							mIconLayoutParams.leftMargin = left;
							mSmallIconLayoutParams.leftMargin = mWidth - width;
							smallIcon.setRotationY(180);
						} else {
							mIconLayoutParams.leftMargin = 0;
							mSmallIconLayoutParams.leftMargin = 0;
							smallIcon.setRotationY(0);
						}
					}

					if (SharedPreUtil.containsKey(context, "floatBallTopMarginPX")) {
						int top = SharedPreUtil.getInt(context, "floatBallTopMarginPX", 0);
						// A saved top is discarded if it is negative or pushes the tab off-screen;
						// for example, a height of 2400, a tab of 150 and a saved 2300 give 2450 >
						// 2400, so the top becomes 1050.
						if (top < 0 || top + height > mHeight) {
							top = mHeight / 2 - height;
						}
						mIconLayoutParams.topMargin = top;
						mSmallIconLayoutParams.topMargin = top;
					}
					icon.setLayoutParams(mIconLayoutParams);
					smallIcon.setLayoutParams(mSmallIconLayoutParams);
				}
			});

			smallIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A faded tab means the full icon is showing, so the click opens the page;
					// otherwise the first tap only reveals the icon and starts the two-second
					// timer.
					if (smallIcon.getAlpha() < 1f) {
						showFloatWindowActivity();
					} else {
						smallIcon.setAlpha(0.01f);
						icon.setAlpha(1f);
						onlyClickRestoreSmallIcon();
					}
				}
			});

			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFloatWindowActivity();
				}
			});
			icon.setOnTouchListener(onTouchListener);
		});
	}

	/**
	 * 显示view 前提以初始化view
	 */
	public void show() {
		// Creates the view if needed, then reveals it and raises it above its siblings after 200
		// ms.
		initView();
		if (view == null) {
			return;
		}
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (view == null) {
					return;
				}
				view.setVisibility(View.VISIBLE);
				view.bringToFront();
				FNLog.d(TAG, "show >> view.bringToFront");
			}
		}, 200);
	}

	/**
	 * 隐藏windowview
	 */
	public void hide() {
		if (view == null) {
			return;
		}
		// Posted to the view's thread, so it can be called from any thread; the null check repeats
		// because `logout` may clear the view first.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (view == null) {
					return;
				}
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 重新显示windowview
	 */
	public void updateShow() {
		if (view == null) {
			return;
		}
		// Like `show`, but it never creates the view.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (view == null) {
					return;
				}
				view.setVisibility(View.VISIBLE);
				view.bringToFront();
				FNLog.d(TAG, "updateShow >> view.bringToFront");
			}
		}, 200);
	}

	/**
	 * 退出游戏
	 */
	public void logout() {
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				if (view == null) {
					return;
				}
				// After removal, the next `show` inflates again; the cached icon size and the
				// saved margins stay.
				view.setVisibility(View.GONE); // 解除引用View
				((ViewGroup) view.getParent()).removeView(view);
				view = null;
			}
		});
	}

	/**
	 * 进入平台中心的界面
	 */
	public void showFloatWindowActivity() {
		FNLog.d(TAG, "showFloatWindowActivity >>");
		// Opens the platform page with an empty page name and no parameters.
		FloatPlatform.getInstance().openPage("", new HashMap<>());
	}
}
