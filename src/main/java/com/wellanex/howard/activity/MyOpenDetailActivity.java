/*
 * Shows the detail page of one draw: a list header with an auto-scrolling image pager, the item
 * name, the issue number and either a progress bar with a countdown (no winner yet) or a winner
 * block, and under it a pull-to-refresh list that one of four tabs fills. Picking a tab goes
 * through setSelectType, which resets mPage and calls requestParams; that builds the form for the
 * tab's endpoint and passes it to requestServer. The parsed reply goes into drawDetailInfo,
 * oldDrawInfo or shareOrderInfo and reaches refreshData only if its type still equals orderType.
 * refreshData reads drawDetailInfo for the header on every call, so a tab 1 or 2 reply must have
 * arrived before tab 3 or 4 data can be shown. A local payment-success broadcast sets
 * isNeedRefresh, and onResume then reloads tab 1.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.WillOpenDetailAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DrawDetailInfo;
import com.wellanex.howard.bean.ImgBean;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.OldDrawInfo;
import com.wellanex.howard.bean.ParentBean;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.bean.flow.NewDrawInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.DrawDetailMenuShowListener;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DateUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.StringUtils;
import com.wellanex.howard.utils.TimeTools;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.SaleProgeress;
import com.wellanex.howard.view.myviewpager.DrawImgScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 抽奖详情
 */
public class MyOpenDetailActivity extends BaseActivity {

	/**
	 * The tab strip found in the activity layout (the pinned copy that adapter callbacks show and
	 * hide), with its four underline views view_1 to view_4.
	 */
	private TextView forum_newest_tv;// 最新
	private TextView forum_red_tv;
	private TextView forum_essence_tv;// 历史
	private TextView forum_screen_tv;// 晒单
	private RelativeLayout rlayout_newest, rlayout_red, rlayout_essence,
			rlayout_screen;
	private View view_1, view_2, view_3, view_4;

	/**
	 * The same four tabs again, taken from headView2 inside the list. setVisibile keeps both
	 * strips in the same selected state.
	 */
	private TextView forumNewestTv;// 最新
	private TextView forumRedTv;
	private TextView forumEssenceTv;// 历史
	private TextView forumScreenTv;// 晒单
	private RelativeLayout rlayoutNewest, rlayoutRed, rlayoutEssence,
			rlayoutScreen;
	private View view1, view2, view3, view4;

	private ListView mPullLv;
	private WillOpenDetailAdapter mAdapter;
	private PullToRefreshListView postPullListView;
	private View headView2;

	/**
	 * Pager in the first list header, sized in initHeader and fed image URLs once by refreshData.
	 */
	public DrawImgScroll viewPager;
	private LinearLayout ovalLayout;
	private ImageView go_to_top;
	private LinearLayout parentTypeLayout, postTypeLayout;// 置顶菜单
	private TextView tv_commodity_name, tv_show_name, tv_total_count;
	private SaleProgeress start_progressbar;
	private TextView tv_join_count;// 中奖才显示

	private TextView tv_current_join, tv_open_time,
			tv_win_number, tv_win_user;// 中奖才显示
	private LinearLayout winner_layout;
	private CircleImageView img_winner;

	private PreferenceUtils mPreferenceUtils;
	/**
	 * A single Intent reused by the draw-now click, so its target class and extras carry over from
	 * one click to the next.
	 */
	private Intent intent;
	private LoginInfo loginInfo;

	private TextView tv_count_second;// 秒
	private TextView tv_count_minute;
	private TextView tv_count_hourse;
	private CountDownTimer countDownTimer;
	private RelativeLayout now_drwa_layout;
	private TextView now_draw_tv;
	private TextView center_title_tv, look_next_tv;
	private RelativeLayout look_next_layout;
	private ImageView image_back;

	/**
	 * orderType is the tab whose data is requested and shown. A reply is rendered only while its
	 * request type still equals this value.
	 */
	private int orderType = 1;// 订单列表请求类型
	/**
	 * The last tab the user tapped. Tapping the tab that is already selected does not reload.
	 */
	private int currentType = orderType;
	/**
	 * Both ids come from the launching intent's extras. -1 means initData has not read them yet.
	 */
	private int activityId = -1;// 活动id
	private int commodityId = -1;// 商品id
	/**
	 * Filled only by a successful requestNewActivity reply. The look-next click needs both to be
	 * greater than 0.
	 */
	private int newActivityId = -1;// 最新活动id
	private int newCommodityId = -1;// 最新商品id

	/**
	 * Shared form map. requestParams clears and refills it before every list request.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private List<String> topImgUrls = new ArrayList<String>();// 活动图片

	private List<ParentBean> parentLists = new ArrayList<ParentBean>(); // 订单列表
	private OldDrawInfo oldDrawInfo;
	private DrawDetailInfo drawDetailInfo;
	private ShareOrderInfo shareOrderInfo;

	/**
	 * Next page to request. Tab changes and pull-down reset it to 1, and refreshData raises it
	 * only when a page brought items.
	 */
	private int mPage = 1;
	/**
	 * Holds the finish time from the first rendered reply, so the countdown is started only once
	 * per instance.
	 */
	private String finishTimeStr = "";
	private boolean isNeedRefresh = false; // 是否需要刷新

	/**
	 * Set in onDestroy. The network callbacks check it and skip all UI work after destruction.
	 */
	private boolean isDestroy;
	private LocalBroadcastManager mBroadcastManager;

	@Override
	public void setRootView() {
		setContentView(R.layout.my_open_detail_activity);
	}

	@Override
	public String getPageTitle() {
		// Needs initView to have run first, because center_title_tv is assigned there and set to a
		// fixed title.
		return center_title_tv.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports a page event with the user id, or "0" when no login info is held at this point.
		SubmitService.startSubmitService("点击商品-前往查看", loginInfo == null ? "0" : loginInfo.getUserId());
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// Missing keys give getInt's default of 0, not -1.
		activityId = bundle.getInt("activityId");
		commodityId = bundle.getInt("commodityId");
		mPreferenceUtils = new PreferenceUtils(this);
		// Login state is kept as a serialized object in preferences. null means not logged in, and
		// checkLogin applies the same test.
		loginInfo = (LoginInfo) mPreferenceUtils
				.readObject(Constant.ShareConstant.LOGIN_KEY);
		intent = new Intent();
		// Paired with the unregisterReceiver call in onDestroy.
		registerBroadcast();
		OLog.e(MyOpenDetailActivity.class.getSimpleName(), "activityId=" + activityId + "---commodityId=" + commodityId);
	}

	@Override
	public void initWidget() {
		// initView runs first because setSelectType(1) at the end of initHeader touches the
		// pinned-strip views and starts the first request. The adapter from initPost is only used
		// once that reply is handled.
		initView();
		initHeader();
		initPost();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		center_title_tv.setText("抽奖详情");
		this.postPullListView = (PullToRefreshListView) findViewById(R.id.post_pull_list);
		go_to_top = (ImageView) findViewById(R.id.go_to_top);
		parentTypeLayout = (LinearLayout) findViewById(R.id.type_parent_layout);
		postTypeLayout = (LinearLayout) findViewById(R.id.llayout_post_type);

		forum_newest_tv = (TextView) findViewById(R.id.forum_newest_tv);
		forum_red_tv = (TextView) findViewById(R.id.forum_red_tv);
		forum_essence_tv = (TextView) findViewById(R.id.forum_essence_tv);
		forum_screen_tv = (TextView) findViewById(R.id.forum_screen_tv);
		rlayout_newest = (RelativeLayout) findViewById(R.id.rlayout_newest);
		rlayout_red = (RelativeLayout) findViewById(R.id.rlayout_red);
		rlayout_essence = (RelativeLayout) findViewById(R.id.rlayout_essence);
		rlayout_screen = (RelativeLayout) findViewById(R.id.rlayout_screen);
		view_1 = findViewById(R.id.view_1);
		view_2 = findViewById(R.id.view_2);
		view_3 = findViewById(R.id.view_3);
		view_4 = findViewById(R.id.view_4);
		now_drwa_layout = (RelativeLayout) findViewById(R.id.now_drwa_layout);
		tv_count_hourse = (TextView) findViewById(R.id.tv_count_hourse);
		tv_count_minute = (TextView) findViewById(R.id.tv_count_minute);
		tv_count_second = (TextView) findViewById(R.id.tv_count_second);
		now_draw_tv = (TextView) findViewById(R.id.now_draw_tv);
		look_next_layout = (RelativeLayout) findViewById(R.id.look_next_layout);
		look_next_tv = (TextView) findViewById(R.id.look_next_tv);

		image_back.setOnClickListener(this);
		go_to_top.setOnClickListener(this);
		rlayout_newest.setOnClickListener(this);
		rlayout_red.setOnClickListener(this);
		rlayout_essence.setOnClickListener(this);
		rlayout_screen.setOnClickListener(this);
		now_draw_tv.setOnClickListener(this);
		look_next_tv.setOnClickListener(this);
	}

	private void initHeader() {
		mPullLv = postPullListView.getRefreshableView();
		// Both pull directions start out enabled. refreshData narrows this to pull-from-start when
		// a tab has no more pages.
		postPullListView.setMode(PullToRefreshBase.Mode.BOTH);// 下拉刷新，上拉加载更多
		View headView1 = LayoutInflater.from(this).inflate(
				R.layout.draw_detail_head, null);
		headView2 = LayoutInflater.from(this).inflate(
				R.layout.draw_detail_head_bottom, null);
		View footView = LayoutInflater.from(this).inflate(
				R.layout.draw_detail_foot, null);

		// Headers and the footer are added before setAdapter in initPost. Older ListView versions
		// require that order.
		mPullLv.addHeaderView(headView1);
		mPullLv.addHeaderView(headView2);
		mPullLv.addFooterView(footView);

		viewPager = (DrawImgScroll) headView1.findViewById(R.id.myvp);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		int width = DensityUtils.getScreenW(this);
		layoutParams.width = width;
		// Pager height is half the screen width. For example, a width of 1080 px gives a height of
		// 540 px.
		layoutParams.height = (int) (width * 400 / 800f);
		viewPager.setLayoutParams(layoutParams);
		ovalLayout = (LinearLayout) headView1.findViewById(R.id.vb);
		tv_commodity_name = (TextView) headView1
				.findViewById(R.id.tv_commodity_name);
		tv_show_name = (TextView) headView1.findViewById(R.id.tv_show_name);
		tv_total_count = (TextView) headView1.findViewById(R.id.tv_total_count);
		start_progressbar = (SaleProgeress) headView1
				.findViewById(R.id.start_progressbar);
		tv_join_count = (TextView) headView1.findViewById(R.id.tv_join_count);
		winner_layout = (LinearLayout) headView1
				.findViewById(R.id.winner_layout);
		img_winner = (CircleImageView) headView1.findViewById(R.id.img_winner);
		tv_win_user = (TextView) headView1.findViewById(R.id.tv_win_user);
		tv_current_join = (TextView) headView1
				.findViewById(R.id.tv_current_join);
		tv_win_number = (TextView) headView1.findViewById(R.id.tv_win_number);
		tv_open_time = (TextView) headView1.findViewById(R.id.tv_open_time);

		forumNewestTv = (TextView) headView2.findViewById(R.id.forum_newest_tv);
		forumRedTv = (TextView) headView2.findViewById(R.id.forum_red_tv);
		forumEssenceTv = (TextView) headView2
				.findViewById(R.id.forum_essence_tv);
		forumScreenTv = (TextView) headView2.findViewById(R.id.forum_screen_tv);
		rlayoutNewest = (RelativeLayout) headView2
				.findViewById(R.id.rlayout_newest);
		rlayoutRed = (RelativeLayout) headView2.findViewById(R.id.rlayout_red);
		rlayoutEssence = (RelativeLayout) headView2
				.findViewById(R.id.rlayout_essence);
		rlayoutScreen = (RelativeLayout) headView2
				.findViewById(R.id.rlayout_screen);
		view1 = headView2.findViewById(R.id.view_1);
		view2 = headView2.findViewById(R.id.view_2);
		view3 = headView2.findViewById(R.id.view_3);
		view4 = headView2.findViewById(R.id.view_4);

		// The in-list strip uses this listener, and the pinned strip goes through widgetClick.
		// Both apply the same tab rules.
		rlayoutNewest.setOnClickListener(new TypeClickListener());
		rlayoutRed.setOnClickListener(new TypeClickListener());
		rlayoutEssence.setOnClickListener(new TypeClickListener());
		rlayoutScreen.setOnClickListener(new TypeClickListener());

		// currentType already starts at 1, so this call selects the first tab and issues the
		// initial request.
		setSelectType(1);
	}

	private void initPost() {
		// The adapter holds parentLists itself. refreshData changes that list in place and then
		// calls notifyDataSetChanged.
		mAdapter = new WillOpenDetailAdapter(this, parentLists, postPullListView);
		mPullLv.setAdapter(mAdapter);
		mAdapter.setMenuShowListener(new DrawDetailMenuShowListener() {
			@Override
			public void isVisible(int which) {
				// The adapter passes a View visibility constant, and this applies it to both
				// pinned layouts together.
				postTypeLayout.setVisibility(which);
				parentTypeLayout.setVisibility(which);
			}
		});
		mAdapter.setMoveToListener(new DrawDetailMoveTopListener() {
			@Override
			public void isVisible(int which) {
				go_to_top.setVisibility(which);
			}
		});
		postPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.getPullToTimeLable(MyOpenDetailActivity.this));
				// Pull-down restarts at page 1, and refreshData clears the list when mPage is 1.
				// Pull-up keeps the page that was advanced after the last non-empty result.
				mPage = 1;
				requestParams(orderType);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestParams(orderType);
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		int id = v.getId();
		if (id == R.id.image_back) {// 返回
			finish();
		} else if (id == R.id.go_to_top) {// 置顶
			// Jumps to the first list row and hides the pinned tab strip and its parent.
			mPullLv.setSelection(0);
			postTypeLayout.setVisibility(View.GONE);
			parentTypeLayout.setVisibility(View.GONE);
		} else if (id == R.id.rlayout_newest) {// 最新
			if (currentType != 1) {
				currentType = 1;
				setSelectType(currentType);
			}

		} else if (id == R.id.rlayout_red) {
			if (currentType != 2) {
				currentType = 2;
				setSelectType(currentType);
			}

		} else if (id == R.id.rlayout_essence) {// 历史
			if (currentType != 3) {
				currentType = 3;
				setSelectType(currentType);
			}

		} else if (id == R.id.rlayout_screen) {// 晒单
			if (currentType != 4) {
				currentType = 4;
				setSelectType(currentType);
			}

		} else if (id == R.id.now_draw_tv) {// 立即抽奖
			// checkLogin reads preferences again, so a login made in another screen counts here.
			// The draw button is visible only after refreshData has shown a not-yet-drawn
			// drawDetailInfo, so its data is there.
			if (checkLogin()) {
				intent.setClass(this, RightNowDrawActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data",drawDetailInfo.getData().getCommodity());
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, LoginActivity.class);
			}
			startActivity(intent);
		} else if (id == R.id.look_next_tv) {// 查看最新一期
			// These ids stay at -1 unless requestNewActivity found a newer issue. The page is
			// replaced by a fresh instance of itself, not updated in place.
			if (newActivityId > 0 && newCommodityId > 0) {
				Intent intent = new Intent(this, MyOpenDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("activityId", newActivityId);
				bundle.putInt("commodityId", newCommodityId);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.showToast(this, "该商品暂无最新活动，敬请期待~");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// startTime stops the pager timer before starting it again, so resuming never leaves two
		// timers running.
		startTime();
		// Set by the payment broadcast. This forces tab 1 and reloads page 1, and refreshData
		// clears the flag when that page is rendered.
		if (isNeedRefresh) {
			setSelectType(currentType = 1);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopTime();
	}

	protected void registerBroadcast() {
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		final IntentFilter filter = new IntentFilter();
		// Only this action is filtered, and onReceive checks it again before setting the flag.
		filter.addAction("com.wellanex.flow.draw_pay_success");
		mBroadcastManager.registerReceiver(mBroadCast, filter);
	}

	private BroadcastReceiver mBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.wellanex.flow.draw_pay_success".equals(intent.getAction())) {
				isNeedRefresh = true;
			}
		}
	};

	public boolean checkLogin() {
		loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		return loginInfo != null ? true : false;
	}
	
	/**
	* 开始广告滚动
	*/
	public void startTime() {
		if(viewPager != null) {
			// Stopping first keeps repeated calls from stacking timers.
			viewPager.stopTimer();
			viewPager.startTimer();
		}
	}

	/**
	* 停止广告滚动
	*/
	public void stopTime() {
		if(viewPager != null) {
			viewPager.stopTimer();
		}
	}

	/**
	 * 设置选中位置
	 * 
	 * @param type
	 */
	private void setSelectType(int type) {
		// For an unknown type orderType stays unchanged, so the code after the switch reloads page
		// 1 of the previous tab.
		switch (type) {// 设置选中状态
		case 1: {
			setVisibile(true, false, false, false);
			orderType = 1;
			break;
		}
		case 2: {
			setVisibile(false, true, false, false);
			orderType = 2;
			break;
		}
		case 3: {
			setVisibile(false, false, true, false);
			orderType = 3;
			break;
		}
		case 4: {
			setVisibile(false, false, false, true);
			orderType = 4;
			// Only the fourth tab reports an analytics event when it is selected.
			SubmitService.startSubmitService("奖品页-晒单分享", loginInfo == null ? "0" : loginInfo.getUserId());
			break;
		}
		default:
			break;
		}
		mPage = 1;
		requestParams(orderType);
	}

	/**
	 * Each boolean sets one tab's selected state and its underline in both strips. INVISIBLE keeps
	 * the underline's space, so the tabs do not shift.
	 */
	private void setVisibile(boolean isVisible1, boolean isVisible2,
			boolean isVisible3, boolean isVisible4) {
		forumNewestTv.setSelected(isVisible1);
		forumRedTv.setSelected(isVisible2);
		forumEssenceTv.setSelected(isVisible3);
		forumScreenTv.setSelected(isVisible4);
		if (isVisible1) {
			view1.setVisibility(View.VISIBLE);
		} else {
			view1.setVisibility(View.INVISIBLE);
		}
		if (isVisible2) {
			view2.setVisibility(View.VISIBLE);
		} else {
			view2.setVisibility(View.INVISIBLE);
		}
		if (isVisible3) {
			view3.setVisibility(View.VISIBLE);
		} else {
			view3.setVisibility(View.INVISIBLE);
		}
		if (isVisible4) {
			view4.setVisibility(View.VISIBLE);
		} else {
			view4.setVisibility(View.INVISIBLE);
		}

		forum_newest_tv.setSelected(isVisible1);
		forum_red_tv.setSelected(isVisible2);
		forum_essence_tv.setSelected(isVisible3);
		forum_screen_tv.setSelected(isVisible4);
		if (isVisible1) {
			view_1.setVisibility(View.VISIBLE);
		} else {
			view_1.setVisibility(View.INVISIBLE);
		}
		if (isVisible2) {
			view_2.setVisibility(View.VISIBLE);
		} else {
			view_2.setVisibility(View.INVISIBLE);
		}
		if (isVisible3) {
			view_3.setVisibility(View.VISIBLE);
		} else {
			view_3.setVisibility(View.INVISIBLE);
		}
		if (isVisible4) {
			view_4.setVisibility(View.VISIBLE);
		} else {
			view_4.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The parameter hides the field of the same name. Callers pass the type of the reply being
	 * rendered, which equals orderType at that moment.
	 */
	private void refreshData(int currentType) {
		DrawDetailInfo.DataBean.CommodityBean commodity = drawDetailInfo.getData().getCommodity();
		String preUrl = commodity.getUrlPrefix();
		// Page 1 means a fresh load. Pull-up is enabled again, the pinned strip is hidden, the old
		// rows are dropped and the refresh flag is cleared.
		if (mPage == 1) {
			postPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			parentTypeLayout.setVisibility(View.GONE);
			parentLists.clear();
			mAdapter.setLineShow(true);
			isNeedRefresh = false;
			// The countdown and the header images are set up only once per instance, guarded by an
			// empty finishTimeStr and an empty topImgUrls.
			if (TextUtils.isEmpty(finishTimeStr)) {
				finishTimeStr = commodity.getActivity().getFinishTime();
				// The remaining time in ms drives the countdown. For example, a finish time 10
				// minutes away gives 600000, and a time already past gives a non-positive value,
				// which shows zeros.
				setCountdownTime(TimeTools.strToMillis(finishTimeStr)
						- System.currentTimeMillis());
			}
			if (topImgUrls.size() < 1) {
				// Each non-blank intro image name is joined to the server's URL prefix. Blank ones
				// are skipped, so the pager holds 0 to 3 images.
				if (!StringUtils.isNullWithTrim(commodity.getIntroduceImg1())) {
					topImgUrls.add(preUrl + commodity.getIntroduceImg1());
				}
				if (!StringUtils.isNullWithTrim(commodity.getIntroduceImg2())) {
					topImgUrls.add(preUrl + commodity.getIntroduceImg2());
				}
				if (!StringUtils.isNullWithTrim(commodity.getIntroduceImg3())) {
					topImgUrls.add(preUrl + commodity.getIntroduceImg3());
				}
				// The pager switches images every 7000 ms and builds one dot per image in
				// ovalLayout from the given item layout and drawables.
				viewPager.start(this, topImgUrls, 7000, ovalLayout,
						R.layout.csl_ad_bottom_item, R.id.ad_item_v,
						R.drawable.dot_focused, R.drawable.dot_normal);
			}
		}
		DrawDetailInfo.DataBean.CommodityBean.ActivityBean activity = drawDetailInfo.getData().getCommodity().getActivity();
		tv_commodity_name.setText(activity.getCommodityName());
		tv_show_name.setText("期号:" + activity.getShowName());
		// A winning order means the draw is over. The progress views give way to the winner block
		// and the draw-now bar, and a newer issue is looked up.
		if (drawDetailInfo.getData().getWinOrd() != null) {
			DrawDetailInfo.DataBean.WinOrdBean wiOrdBean = drawDetailInfo.getData().getWinOrd();
			tv_total_count.setVisibility(View.GONE);
			start_progressbar.setVisibility(View.GONE);
			tv_join_count.setVisibility(View.VISIBLE);
			winner_layout.setVisibility(View.VISIBLE);
			tv_join_count.setText("参与抽奖:" + activity.getMaxJoinPeople()
					+ "人次");
			BitmapManager.get().display(img_winner, wiOrdBean.getUser().getImg());
			tv_win_user.setText(wiOrdBean.getUser().getNiceName());
			tv_current_join.setText(wiOrdBean.getBuyNumber() + "人次");
			tv_win_number.setText(activity.getWishingNo());
			tv_open_time.setText(activity.getUpdateTime());
			now_drwa_layout.setVisibility(View.GONE);
			// Runs each time a drawn detail is rendered. The reply may reveal look_next_layout.
			requestNewActivity(activity.getCommodityId());
		} else {
			tv_join_count.setVisibility(View.GONE);
			winner_layout.setVisibility(View.GONE);
			tv_total_count.setVisibility(View.VISIBLE);
			start_progressbar.setVisibility(View.VISIBLE);
			tv_total_count.setText("总需" + activity.getMaxJoinPeople() + "人次/剩余"
					+ activity.getRemaineWishingNo() + "人次");
			// Progress counts places already taken. For example, a maximum of 100 with 30
			// remaining gives progress 70.
			start_progressbar.setMax(activity.getMaxJoinPeople());
			start_progressbar.setProgress(activity.getMaxJoinPeople()
					- activity.getRemaineWishingNo());
			now_drwa_layout.setVisibility(View.VISIBLE);
			// Look-next only appears for a finished draw after requestNewActivity has found a
			// newer issue.
			look_next_layout.setVisibility(View.GONE);
		}

		// Rows are tagged with their type so the adapter can choose their layout. An empty page
		// switches pull-up off, because no later page is expected.
		if (currentType == 1) {
			List<DrawDetailInfo.DataBean.ListBean> lists = drawDetailInfo.getData().getList();
			if (lists != null && lists.size() > 0) {
				for (DrawDetailInfo.DataBean.ListBean listBean : lists) {
					listBean.setType(1);
				}
				mPage++;
				parentLists.addAll(lists);
			} else {
				postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else if (currentType == 2) {
			// Tab 2 is built locally from up to five non-blank detail images of the commodity
			// rather than from paged list data, so pull-up is switched off and row divider lines
			// are hidden.
			if (!StringUtils.isNullWithTrim(commodity.getDetailImg1())) {
				parentLists.add(new ImgBean(preUrl + commodity.getDetailImg1(),
						2));
			}
			if (!StringUtils.isNullWithTrim(commodity.getDetailImg2())) {
				parentLists.add(new ImgBean(preUrl + commodity.getDetailImg2(),
						2));
			}
			if (!StringUtils.isNullWithTrim(commodity.getDetailImg3())) {
				parentLists.add(new ImgBean(preUrl + commodity.getDetailImg3(),
						2));
			}
			if (!StringUtils.isNullWithTrim(commodity.getDetailImg4())) {
				parentLists.add(new ImgBean(preUrl + commodity.getDetailImg4(),
						2));
			}
			if (!StringUtils.isNullWithTrim(commodity.getDetailImg5())) {
				parentLists.add(new ImgBean(preUrl + commodity.getDetailImg5(),
						2));
			}
			postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mAdapter.setLineShow(false);
		} else if (currentType == 3) {
			// Tab 3 rows come from oldDrawInfo, while the header still uses the last
			// drawDetailInfo.
			List<OldDrawInfo.DataBean> oldLists = oldDrawInfo.getData();
			if (oldLists != null && oldLists.size() > 0) {
				for (OldDrawInfo.DataBean bean : oldLists) {
					bean.setType(3);
				}
				mPage++;
				parentLists.addAll(oldLists);
			} else {
				postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else if (currentType == 4) {
			// Tab 4 rows come from shareOrderInfo, and the same page and empty-page rules apply as
			// for tab 1.
			List<ShareOrderInfo.ReturnInfoBean> shareLists = shareOrderInfo.getReturnInfo();
			if (shareLists != null && shareLists.size() > 0) {
				for (ShareOrderInfo.ReturnInfoBean bean : shareLists) {
					bean.setType(4);
				}
				mPage++;
				parentLists.addAll(shareLists);
			} else {
				postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 倒计时未开始抽奖 */
	private void setCountdownTime(long time) {
		// Any running countdown is cancelled first, so only one timer ever updates the three
		// views.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (time > 0) {
			// The timer ticks each second, and TimeTools splits the remaining ms into the hour,
			// minute and second views.
			countDownTimer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					TimeTools.setCountTime(millisUntilFinished,
							tv_count_hourse, tv_count_minute, tv_count_second);
				}

				@Override
				public void onFinish() {
					tv_count_hourse.setText("00");
					tv_count_minute.setText("00");
					tv_count_second.setText("00");
				}
			}.start();
		} else {
			// The finish time is already reached, so the views show zeros and no timer starts.
			tv_count_hourse.setText("00");
			tv_count_minute.setText("00");
			tv_count_second.setText("00");
		}
	}

	/**
	 * 请求参数
	 * 
	 * @param currentType
	 */
	private void requestParams(int currentType) {
		// An unknown type leaves the URL empty and the map cleared, and the request is still
		// passed on.
		String serverUrl = "";
		params.clear();
		switch (currentType) {
		// Tabs 1 and 2 call the same paged endpoint with 10 items per page. They differ only in
		// how refreshData renders the reply.
		case 1:// 最新,还判已开，已开时拉去中奖订单
		case 2:
			serverUrl = "http://www.lottery-app.example/hydbWS/json/hydb/orders_searchDetailList.ws";
			params.put("vo.activityId", activityId + "");
			params.put("vo.commodityId", commodityId + "");
			params.put("page", mPage + "");
			params.put("pageSize", 10 + "");
			break;
		case 3:
			serverUrl = "http://www.lottery-app.example/hydbWS/json/hydb/activity_searchOne.ws";
			params.put("vo.activityId", activityId + "");
			params.put("vo.commodityId", commodityId + "");
			params.put("page", mPage + "");
			params.put("pageSize", 10 + "");
			break;
		case 4:
			// The share-order endpoint takes only the page and the commodity id, with no page size
			// or activity id.
			serverUrl = "http://www.lottery-app.example/app/hydbVisit/getUserLuckDrawList";
			params.put("page", mPage + "");
			params.put("commodityId", commodityId + "");
			break;
		default:
			break;
		}
		requestServer(serverUrl, params, currentType);
	}

	/**
	 * 订单请求服务器
	 * 
	 * @param serverUrl
	 */
	private void requestServer(String serverUrl, Map<String, String> params, final int requestType) {
		// With no network the pull spinner is stopped at once and no progress dialog is shown.
		if (!isNetwork(this)) {
			postPullListView.onRefreshComplete();
			return;
		}
		showProgressDialog("正在加载数据...");
		PostFormBuilder paramsUtil = OkHttpUtils.post().url(serverUrl);
		paramsUtil.params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				OLog.d(MyOpenDetailActivity.class.getSimpleName(),"onError:" + e.getMessage());
				cancelProgressDialog();
				postPullListView.onRefreshComplete();
				ToastUtil.showToast(MyOpenDetailActivity.this, "加载数据失败");
			}

			@Override
			public void onResponse(String response, int id) {
				OLog.d(MyOpenDetailActivity.class.getSimpleName(),"onResponse:" + response);
				// After onDestroy the reply is dropped before any view is touched.
				if (isDestroy) {
					return;
				}
				cancelProgressDialog();
				postPullListView.onRefreshComplete();
				try {
					// The two reply formats differ. Share orders count a numeric code of 100 as
					// success, while the other endpoints count a status string of "0" as success.
					if (requestType == 4) {
						shareOrderInfo = JSON.parseObject(response,ShareOrderInfo.class);
						if (shareOrderInfo == null) {
							ToastUtil.showToast(MyOpenDetailActivity.this,"加载数据失败");
							return;
						}
						if (shareOrderInfo.getCode() == 100) {
							// The user may have switched tabs while this request was in flight.
							// The reply is then stored but not rendered.
							if (requestType == orderType) {
								refreshData(requestType);
							}
						} else {
							ToastUtil.showToast(MyOpenDetailActivity.this,shareOrderInfo.getMsg());
						}
					} else {
						JSONObject testObject = new JSONObject(response);
						String status = testObject.optString("status");
						// A missing status makes optString return "", parseInt then throws, and
						// the catch shows the parse-failure toast. Non-zero statuses other than
						// 97, 99 and 100 pass silently.
						if (Integer.parseInt(status) == 0) {// 加载数据成功
							parseTypeData(response);
						} else if (Integer.parseInt(status) == 97) {
							ToastUtil.showToast(MyOpenDetailActivity.this,"参数异常");
						} else if (Integer.parseInt(status) == 99) {
							ToastUtil.showToast(MyOpenDetailActivity.this,"暂无数据");
						} else if (Integer.parseInt(status) == 100) {
							ToastUtil.showToast(MyOpenDetailActivity.this,"服务异常");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(MyOpenDetailActivity.this, "解析数据失败");
				}
			}

			// Stores the reply in the field for its type. Tabs 1 and 2 replace drawDetailInfo,
			// which the header uses, and tab 3 fills only oldDrawInfo.
			private void parseTypeData(String response) {
				if (requestType == 1
						|| requestType == 2) {
					drawDetailInfo = JSON.parseObject(response,DrawDetailInfo.class);
					if (drawDetailInfo == null) {
						ToastUtil.showToast(MyOpenDetailActivity.this,"加载数据失败");
						return;
					}
				} else if (requestType == 3) {
					oldDrawInfo = JSON.parseObject(response, OldDrawInfo.class);
					if (oldDrawInfo == null) {
						ToastUtil.showToast(MyOpenDetailActivity.this,"加载数据失败");
						return;
					}
				}
				if (requestType == orderType) {
					refreshData(requestType);
				}
			}
		});
	}

	/**
	 * ------------查看下一期---------------
	 */
	private void requestNewActivity(int commodityId) {
		// Page 1 with page size 1 asks only for the newest activity of this commodity.
		OkHttpUtils.post()
				.url("http://www.lottery-app.example/hydbWS/json/hydb/activity_searchNewActivity.ws")
				.addParams("vo.commodityId", commodityId + "")
				.addParams("page", 1 + "")
				.addParams("pageSize", 1 + "")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				OLog.d(MyOpenDetailActivity.class.getSimpleName(),"onError:" + e.getMessage());
			}
					@Override
					public void onResponse(String response, int id) {
						OLog.d(MyOpenDetailActivity.class
								.getSimpleName(), "onResponse:"
								+ response);
						if (isDestroy) {
							return;
						}
						try {
							JSONObject jsonobj = new JSONObject(response);
							String status = jsonobj.optString("status");
							// Status 0 may reveal the look-next bar, status 99 hides it, and every
							// other status or a parse error only logs.
							if (Integer.parseInt(status) == 0) {// 加载数据成功
								parseNewActivityId(response);
							} else if (Integer.parseInt(status) == 99) {// 暂无数据
								look_next_layout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							OLog.d(MyOpenDetailActivity.class
									.getSimpleName(), "onError:"
									+ e.getMessage());
						}
					}

					// Only the first entry is used. The bar becomes visible only when the list is
					// non-empty, and otherwise the ids stay as they were.
					private void parseNewActivityId(String response) {
						NewDrawInfo newInfo = JSON.parseObject(
								response, NewDrawInfo.class);
						if (newInfo != null && newInfo.getData() != null
								&& newInfo.getData().size() > 0) {
							newCommodityId = newInfo.getData().get(0)
									.getCommodityId();
							newActivityId = newInfo.getData().get(0).getId();
							look_next_layout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown, drops the broadcast receiver and sets isDestroy so pending
		// callbacks end early.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (mBroadcastManager != null) {
			mBroadcastManager.unregisterReceiver(mBroadCast);
		}
		isDestroy = true;
		desroryResourse(true);
		mAdapter = null;
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Image memory is released only for the levels isLevelRelease accepts, and the list data
		// is kept.
		if(isLevelRelease(level)) {
			desroryResourse(false);
		}
	}
	
	/**
	 * Walks only the list children currently attached, header views included, and clears their
	 * known image views. The winner avatar is tagged with imgview_cancel only when isBoolean is
	 * true, as in onDestroy, while the other images are tagged every time.
	 */
	public void desroryResourse(boolean isBoolean) {
		if(mPullLv != null) {
			for(int position=0;position<mPullLv.getChildCount();position++) {
				View view = mPullLv.getChildAt(position);
				CircleImageView circleImageView = (CircleImageView)view.findViewById(R.id.img_winner);
				if(circleImageView != null) {
					if(isBoolean)circleImageView.setTag(R.id.imgview_cancel,true);
					circleImageView.setImageBitmap(null);
				}
				circleImageView = (CircleImageView)view.findViewById(R.id.img_user);
				if(circleImageView != null) {
					circleImageView.setTag(R.id.imgview_cancel,true);
					circleImageView.setImageBitmap(null);
				}
				ImageView imageView = (ImageView)view.findViewById(R.id.image);
				if(imageView != null) {
					imageView.setTag(R.id.imgview_cancel,true);
					imageView.setImageBitmap(null);
				}
				imageView = (ImageView)view.findViewById(R.id.img_commodity);
				if(imageView != null) {
					imageView.setTag(R.id.imgview_cancel,true);
					imageView.setImageBitmap(null);
				}
			}
		}
	}

	/**
	 * Handles taps on the in-list tab strip with the same rule as widgetClick: a new tab is
	 * selected and loaded, and a repeated tap is ignored.
	 */
	private class TypeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlayout_newest:
				if (currentType != 1) {
					currentType = 1;
					setSelectType(currentType);
				}
				break;
			case R.id.rlayout_red:
				if (currentType != 2) {
					currentType = 2;
					setSelectType(currentType);
				}
				break;
			case R.id.rlayout_essence:
				if (currentType != 3) {
					currentType = 3;
					setSelectType(currentType);
				}
				break;
			case R.id.rlayout_screen:
				if (currentType != 4) {
					currentType = 4;
					setSelectType(currentType);
				}
				break;
			default:
				break;
			}
		}
	}
}
