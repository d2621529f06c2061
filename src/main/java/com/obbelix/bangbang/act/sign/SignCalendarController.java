/*
 * Drives the sign-in panel hosted by a SignCreditFragment. initViews binds the views and builds an
 * eight-page month pager. refreshSignConfig and signIn fetch a SignConfigEx from the server and
 * pass it to bindSignConfig. Each successful response is also stored as JSON in preferences under
 * a key suffixed with the current user id, and loadCachedSignConfig reads it back whenever a
 * request fails. Network callbacks check the fragment first and stop once release has cleared it
 * or the page is destroyed.
 */
package com.obbelix.bangbang.act.sign;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.points.DatePagerAdapter;
import com.obbelix.bangbang.act.model.SignConfigEx;
import com.obbelix.bangbang.act.ui.SignCreditFragment;
import com.obbelix.bangbang.act.ui.SignhelpFragment;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.views.CommObbelixPicDialog;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignCalendarController implements View.OnClickListener
{
	private TextView scoreText, finishMarkText, keepDaysText, noSignText, signedText;
	private RelativeLayout contentLayout;

	private SignCreditFragment fragment;

	private Context context;

	private ViewPager pager;
	private TextView dateText;
	private View preMonthView;
	private View nextMonthView;

	/**
	 * Eight month labels, one per pager page, where index 6 is the current month and 7 the next.
	 * initViews builds them and the page listener reads them.
	 */
	private List<String> months;
	private View signSuccessLayout;
	private TextView signScoreText;
	private TextView signTipText;

	/**
	 * The last dialog opened by showDialog, kept so that its button and release can dismiss it.
	 */
	private CommObbelixPicDialog dialog = null;

	public SignCalendarController(Context context, SignCreditFragment fragment)
	{
		this.fragment = fragment;
		this.context = context;
	}

	/**
	 * Plays the success animation on signSuccessLayout. The score texts and visibility are set
	 * when the animation starts. When it ends, the layout is hidden and its animation cleared, so
	 * it shows only while running.
	 */
	private void showSuccessAnimation(final int score)
	{
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.comm_sign_scuess);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				signScoreText.setText(String.valueOf(score));
				signTipText.setText("积分＋" + score);
				signSuccessLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				signSuccessLayout.setVisibility(View.GONE);
				signSuccessLayout.clearAnimation();
			}
		});
		signSuccessLayout.startAnimation(animation);
	}

	private void refreshSignView(SignConfigEx signConfig)
	{
		bindSignConfig(signConfig);
	}

	/**
	 * Does nothing once release has cleared the fragment, because the dialog needs the fragment's
	 * activity. The title goes into the top view and the standard title is hidden. A single button
	 * dismisses the stored dialog, and since the dialog is not cancelable, that button is the only
	 * way to close it.
	 */
	private void showDialog(String title, String msg)
	{
		if (fragment != null)
		{
			dialog = new CommObbelixPicDialog(fragment.getActivity(), null, null, null, true);
			dialog.show();
			dialog.setMessageView(msg);
			dialog.changeTopView(title);
			dialog.setMessageGravity(Gravity.CENTER);
			dialog.hideTitle();
			dialog.showSingleButton(true);
			dialog.setRightButtonText("我知道了");
			dialog.setRightButtonPositive(true);
			dialog.setCancelable(false);
			dialog.setRightListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (SignCalendarController.this.dialog != null)
					{
						SignCalendarController.this.dialog.dismiss(false);
					}
				}
			});
		}
	}

	/**
	 * Stores the config as JSON under last_sign_config plus the current user id, so each user
	 * keeps a separate cache. A null config leaves the old entry in place, and a serialization
	 * failure is only logged.
	 */
	private void cacheSignConfig(SignConfigEx config)
	{
		if (config != null)
		{
			try
			{
				String configString = JSONToBeanHandler.toJsonString(config);
				PrefsMgr.putString("setting", "last_sign_config" + UserManager.getCurUserId(),
						configString);
			}
			catch (JSONFormatExcetion e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the sign-in request to the comm_10010 endpoint. The caller has already disabled the
	 * sign button. On a failed result or an error, the button is enabled again and the cached
	 * config is shown instead.
	 */
	private void signIn()
	{
		ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("comm_10010"), null, new ObbelixResponse<SignConfigEx>()
		{
			public void handleSignResult(SignConfigEx response)
			{
				if (fragment == null || fragment.isPageDestroyed())
				{
					return;
				}
				// On success the new config is cached and bound, hasSigned is set for the page
				// listener, and the integer 1 is posted on the default EventBus. A type of 0 plays
				// the animation with the score read from alert. Any other type shows a dialog with
				// alert as its title and the tip message as its body.
				if (response.isSuccess())
				{
					MobclickAgent.onEvent(context, "search_sign_click");
					UserEventHandler.addEvent(new UserEvent("search_sign_click"));
					cacheSignConfig(response);
					refreshSignView(response);
					hasSigned = true;
					EventBus.getDefault().post(1);
					if (response.getType() == 0)
					{
						showSuccessAnimation(response.getSignScore());
					}
					else
					{
						showDialog(response.getAlert(), response.getFinishMsg());
					}
				}
				else
				{
					noSignText.setEnabled(true);
					refreshSignView(loadCachedSignConfig());
				}
			}

			@Override
			public void onResponse(SignConfigEx response)
			{
				handleSignResult(response);
			}

			@Override
			public void onExcepetion(String error)
			{
				if (fragment == null || fragment.isPageDestroyed())
				{
					return;
				}
				noSignText.setEnabled(true);
				refreshSignView(loadCachedSignConfig());
			}

			@Override
			public void onStart()
			{
			}

			@Override
			public void onFinish()
			{
			}
		});
		ObbelixWebLoader.startHttpLoader(request);
	}

	/**
	 * A null config hides the whole content layout. When status is 1, the signed label and finish
	 * mark show and the sign button becomes INVISIBLE, keeping its space. Otherwise the button
	 * shows and the other two are GONE.
	 */
	private void bindSignConfig(SignConfigEx signConfig)
	{
		if (signConfig != null)
		{
			setContentVisible(true);
			scoreText.setText(signConfig.getScore());
			keepDaysText.setText(signConfig.getMark());
			if (signConfig.getOnoff())
			{
				signedText.setVisibility(View.VISIBLE);
				noSignText.setVisibility(View.INVISIBLE);
				finishMarkText.setVisibility(View.VISIBLE);
				finishMarkText.setText(signConfig.getFinishmark());
			}
			else
			{
				signedText.setVisibility(View.GONE);
				noSignText.setVisibility(View.VISIBLE);
				finishMarkText.setVisibility(View.GONE);
			}
		}
		else
		{
			setContentVisible(false);
		}

	}

	/**
	 * Returns null when nothing is cached for the current user or the stored JSON cannot be
	 * parsed. A null result makes bindSignConfig hide the content.
	 */
	private SignConfigEx loadCachedSignConfig()
	{
		String configString = PrefsMgr.getString("setting", "last_sign_config"
				+ UserManager.getCurUserId(), "");
		if (!TextUtils.isEmpty(configString))
		{
			try
			{
				SignConfigEx configEx = JSONToBeanHandler.fromJsonString(configString, SignConfigEx.class);
				return configEx;
			}
			catch (JSONFormatExcetion e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Dismisses any open dialog and drops the fragment. Callbacks that arrive afterwards see the
	 * null fragment and return without touching views.
	 */
	public void release()
	{
	    if (dialog != null)
	    {
	        dialog.dismiss(false);
	    }
	    dialog = null;
	    fragment = null;
	}

	/**
	 * Must run before any request or click, since those use the views found here. It must also run
	 * while fragment is still set, because the pager adapter needs its child fragment manager.
	 */
	public void initViews(View view)
	{
		scoreText = (TextView) view.findViewById(R.id.act_score_txt);
		finishMarkText = (TextView) view
				.findViewById(R.id.act_continue_day_jianli);
		keepDaysText = (TextView) view.findViewById(R.id.act_continue_day_txt);
		noSignText = (TextView) view.findViewById(R.id.act_no_sign_txt);
		signedText = (TextView) view.findViewById(R.id.act_signed_txt);
		contentLayout = (RelativeLayout) view
				.findViewById(R.id.act_content_rlayout);

		pager = (ViewPager) view.findViewById(R.id.sing_pager);
		dateText = (TextView) view.findViewById(R.id.cal_date);
		noSignText.setOnClickListener(this);
		view.findViewById(R.id.act_sign_intr).setOnClickListener(this);
		preMonthView = view.findViewById(R.id.act_pre_month);
		preMonthView.setOnClickListener(this);
		nextMonthView = view.findViewById(R.id.act_next_month);
		nextMonthView.setOnClickListener(this);
		ViewHelper.setRotationY(nextMonthView, 180);
		signSuccessLayout = view.findViewById(R.id.sign_scuess_layout);
		signScoreText = (TextView) view.findViewById(R.id.sign_scuess_num);
		signTipText = (TextView) view.findViewById(R.id.sign_scuess_tip);

		// Steps back seven months, then adds one before each of the eight labels, so the labels
		// run from six months ago to next month. With now in month 3 of a year, the list holds
		// month 9 of the previous year through month 4, and index 6 is month 3.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -7);

		months = new ArrayList<String>();
		for (int i = 0; i < 8; i++)
		{
			calendar.add(Calendar.MONTH, 1);
			StringBuffer sb = new StringBuffer();
			sb.append(String.valueOf(calendar.get(Calendar.YEAR))).append("年 ")
					.append(String.valueOf(calendar.get(Calendar.MONTH) + 1))
					.append("月");
			months.add(sb.toString());
		}
		DatePagerAdapter adapter = new DatePagerAdapter(
				fragment.getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Dims each arrow to half opacity at its end of the range, index 0 or 7. It also
				// reapplies the mirroring of the next-month view.
				ViewHelper.setAlpha(preMonthView, position == 0 ? 0.5f : 1f);
				ViewHelper.setAlpha(nextMonthView, position == 7 ? 0.5f : 1f);
				ViewHelper.setRotationY(nextMonthView, 180f);
				dateText.setText(months.get(position));
				// Posts 1 when a sign-in has succeeded in this controller and the page is the
				// current or next month, index 6 or 7. It posts 2 in every other case.
				if (hasSigned && position > 5)
				{
					EventBus.getDefault().post(1);
				}
				else
				{
					EventBus.getDefault().post(2);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		// page 6 is the current month
		pager.setCurrentItem(6);
	}

	/**
	 * Starts false and is set only by a successful signIn; it is not restored from the cached
	 * config.
	 */
	private boolean hasSigned;

	public void setContentVisible(boolean isVisible)
	{
		contentLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fetches the current config from comm_10009. A successful, non-null response records the pull
	 * time under last_pull_config_time plus the user id, and is then cached and bound. Any other
	 * outcome binds the cached copy, or hides the content if there is none.
	 */
	public void refreshSignConfig()
	{
		ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("comm_10009"), null, new ObbelixResponse<SignConfigEx>()
		{
			public void handleConfigResult(SignConfigEx response)
			{
				if (fragment == null || fragment.isPageDestroyed())
				{
					return;
				}
				if (response != null && response.isSuccess())
				{
					PrefsMgr.putLong("setting", "last_pull_config_time" + UserManager.getCurUserId(),
							System.currentTimeMillis());
					cacheSignConfig(response);
					refreshSignView(response);
				}
				else
				{
					refreshSignView(loadCachedSignConfig());
				}
			}

			@Override
			public void onResponse(SignConfigEx response)
			{
				handleConfigResult(response);
			}

			@Override
			public void onExcepetion(String error)
			{
				if (fragment == null || fragment.isPageDestroyed())
				{
					return;
				}
				refreshSignView(loadCachedSignConfig());
			}

			@Override
			public void onStart()
			{
			}

			@Override
			public void onFinish()
			{
			}
		});
		ObbelixWebLoader.startHttpLoader(request);
	}

	@Override
	public void onClick(View v)
	{
		// Ignores a click that ViewUtil reports as following too quickly after the previous one.
		if (ViewUtil.isFastDoubleClick())
			return;
		switch (v.getId())
		{
			case R.id.act_no_sign_txt:
				if (!NetWorkUtils.checkNetWork(context))
				{
					APPUtil.showToast(context
							.getString(R.string.convert_centre_no_network_toast));
					return;
				}

				// Disables the sign button so no second request starts. Only the failure paths of
				// signIn enable it again.
				noSignText.setEnabled(false);
				signIn();
				break;
			case R.id.act_pre_month:
				int curIdx = pager.getCurrentItem();
				int preIdx = curIdx - 1;
				// Stops at index 0, so a click on the first page does nothing.
				if (preIdx > -1)
				{
					pager.setCurrentItem(preIdx);
				}
				break;
			case R.id.act_next_month:
				int curidx = pager.getCurrentItem();
				int nextIdx = curidx + 1;
				// Stops at index 7, the last of the eight months.
				if (nextIdx < 8)
				{
					pager.setCurrentItem(nextIdx);
				}
				break;
			case R.id.act_sign_intr:
				fragment.saveScrollPosition();
				fragment.openPage(SignhelpFragment.class.getSimpleName(), null);
				break;
			default:
				break;
		}
	}
}
