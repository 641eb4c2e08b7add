/*
 * Shows a spinning logo while a worker thread loads preferences and the saved account, then
 * chooses the next screen. The thread posts MSG_SHOW_HOME after 1500 ms. The handler marks
 * navigation ready and navigates at once if the fragment is resumed; otherwise onResume does it
 * later. navigateNext opens the guide when it has not been seen, then an ad when one is ready, and
 * otherwise home or login depending on the autologin preference.
 */
package com.melravex.bicycle.view.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.CustomAdView;
import com.melravex.bicycle.view.home.HomeFragment;

/**
 * @Description app启动的logo界面
 */

@SuppressLint("HandlerLeak")
public class SplashFragment extends BaseFragment implements CustomAdView.OnAdClickListener {
	/**
	 * One full turn of the logo takes this many milliseconds and repeats without end.
	 */
	public static final long ANIMATION_DURATION = 800;

	protected final static int NO_ANIMATION = 0;
	protected static final int MSG_SHOW_HOME = 1;

	/**
	 * Set once the delay has passed, so a fragment that was paused at that moment still navigates
	 * when it resumes.
	 */
	private boolean readyToNavigate;
	private boolean guideShown;
	private boolean autoLoginEnabled;

	private View logoView;
	private CustomAdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_logo, container, false);
	}

	@Override
	public void onLoad() {
		loadPreferences();

		logoView = getView().findViewById(R.id.iv_logo_circle);
		adView = (CustomAdView) getView().findViewById(R.id.ad_view);

		adView.setmAdViewClickCallBack(this);

		RotateAnimation rotate = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(ANIMATION_DURATION);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new LinearInterpolator());
		logoView.startAnimation(rotate);

	}

	/**
	 * Created without a looper argument, so it uses the looper of the thread that constructs the
	 * fragment, and the worker thread's delayed message is handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_HOME:
				readyToNavigate = true;
				if (isResumed()) {
					navigateNext();
				}
				logoView.clearAnimation();
				break;
			}
		}
	};

	private void loadPreferences() {
		new Thread() {

			public void run() {
				guideShown = PrefUtil.getBoolean(getActivity(), "app_guide1");
				autoLoginEnabled = PrefUtil.getBoolean(getActivity(), "autologin");
				AccountManager.getInstance().init(getActivity()).load();
				handler.sendEmptyMessageDelayed(MSG_SHOW_HOME, 1500);
			}
		}.start();
	}

	private void navigateNext() {
		if (!guideShown) {
			openFragment(GuideFragment.class.getName(), null, false, NO_ANIMATION,
					R.anim.fade_out);
		} else {
			// When an ad is ready, the logo layout is hidden and the ad shown; onSkip later
			// chooses home or login.
			if (adView.isReady()) {
				View v = getView().findViewById(R.id.rl_logo);
				v.setVisibility(View.INVISIBLE);
				adView.showAd(null);
			} else {
				if (autoLoginEnabled) {
					openFragment(HomeFragment.class.getName(), null, false, NO_ANIMATION, NO_ANIMATION);
				} else {
					openFragment(LoginFragment.class.getName(), null, false, NO_ANIMATION, NO_ANIMATION);
				}
			}
		}
	}

	@Override
	public void onResume() {
		if (readyToNavigate) {
			navigateNext();
		}
		super.onResume();
	}

	@Override
	public void onSkip(Bundle bundle) {

		if (autoLoginEnabled) {
			openFragment(HomeFragment.class.getName(), null, false, NO_ANIMATION, NO_ANIMATION);
		} else {
			openFragment(LoginFragment.class.getName(), null, false, NO_ANIMATION, NO_ANIMATION);
		}
	}

	@Override
	public void onDetailsClick(Bundle bundle) {
		ToastUtil.show(getActivity(), "onShowAdDetails");
	}

	/**
	 * Always consumes the back press, so the splash cannot be left with the back key.
	 */
	@Override
	// 重写这个方法，避免广告显示的时候 返回键会直接退出画面。
	public boolean isBackInterceptedFlag() {
		return true;
	}
}
